/*
 * Shows the details of one traded item that arrives as a JSON string in the "goodsData" intent
 * extra. onCreate reads the extras and calls getWidget, which binds every view and then calls
 * getData. getData parses the JSON, fills the text views, loads the main picture through
 * ImageLoader and builds one GIF URL per entry of "dynamicimage". Only when all of that parses
 * without an exception does it hand the URLs to getGif, which renders up to three of them side by
 * side in the WebView.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class MydealPetDetailActivity extends BaseActivity {
	private ImageView imgvGoodsPic;
	private ImageView imgvFromTo;
	private TextView txtvGoodsName;
	private WebView webShowPet;
	private TextView txtvGoodsAffiation;
	private TextView txtvGoodsIntegral;
	private TextView txtvGoodsQuarry;
	private TextView txtvGoodsPrice;
	private TextView txtvGoodsFromTo;
	private TextView txtvGoodsTime;
	private TextView txtvGoodsDesc;
	private TextView txtvGoodsQuarryName;
	private TextView txtvGoodsQuarryDesc;
	/**
	 * Raw JSON for the item, read from the intent in onCreate and parsed only in getData.
	 */
	private String goodsData;
	/**
	 * Filled by getData with one URL per ';'-separated segment of "dynamicimage", then read by
	 * getGif.
	 */
	private String[] gifUrls;
	
	private int flag = 0;//类型
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initActivity("详情", R.color.green_blue, R.layout.common_bar_title, R.layout.found_mydeal_detail);
		// The caller must supply this extra, because the log call below dereferences it and throws
		// on null before any view is bound.
		goodsData = getIntent().getStringExtra("goodsData");
		flag = getIntent().getIntExtra("flag", 0);
		HYLog.i("tagg", "mydealdetail"+goodsData.toString());
		// Runs after initActivity, which is given the content layout id, so the views it looks up
		// can be found.
		getWidget();
	}
	
	private void getWidget(){
		imgvGoodsPic = (ImageView) findViewById(R.id.detail_goods_picture_img);
		imgvFromTo = (ImageView) findViewById(R.id.detail_goods_fromto_img);
		txtvGoodsName = (TextView) findViewById(R.id.detail_goods_name_txt);
		webShowPet = (WebView) findViewById(R.id.detail_goods_desrcibe_webview);
		txtvGoodsAffiation = (TextView) findViewById(R.id.detail_goods_affiliation_txt);
		txtvGoodsIntegral = (TextView) findViewById(R.id.detail_goods_integral_txt);
		txtvGoodsQuarry = (TextView) findViewById(R.id.detail_goods_quarry_txt);
		txtvGoodsPrice = (TextView) findViewById(R.id.detail_goods_price_txt);
		txtvGoodsFromTo = (TextView) findViewById(R.id.detail_goods_fromto_txt);
		txtvGoodsTime = (TextView) findViewById(R.id.detail_goods_time_txt);
		txtvGoodsDesc = (TextView) findViewById(R.id.detail_goods_describe_txt);
		txtvGoodsQuarryName = (TextView) findViewById(R.id.detail_describe_name_txt);
		txtvGoodsQuarryDesc = (TextView) findViewById(R.id.detail_describe_detail_txt);
		// Called last so that getData can rely on every view field being assigned.
		getData();
	}
	
	private void getData(){
		try{
			JSONObject jsonObject = new JSONObject(goodsData);
			//获取图片
			String picUrl = XStorage.getRomoteUrl("/images/web")+jsonObject.getString("picpath")+jsonObject.getString("viewImage")+"_b.png";
			ImageLoader.getInstance().displayImage(picUrl, imgvGoodsPic, XStorage.getRoundedImageOption());
			//名称
			txtvGoodsName.setText(jsonObject.getString("goodsName"));
			//分类
			txtvGoodsAffiation.setText(jsonObject.getString("goodsaffilatoin"));
			txtvGoodsIntegral.setText(getResources().getString(R.string.integral)+jsonObject.getString("price")+" "+ getResources().getString(R.string.integralone));
			txtvGoodsQuarry.setText(getResources().getString(R.string.mydeal_quarry_name_txt));
			
			txtvGoodsQuarry.setText(getResources().getString(R.string.mydeal_quarry_name_txt));
			txtvGoodsPrice.setText(getResources().getString(R.string.money)+jsonObject.getString("storePrice")+getResources().getString(R.string.yuan));
			// The strike-through flag is added to the paint's flags and marks storePrice as the
			// crossed-out original price.
			txtvGoodsPrice.getPaint().setFlags(txtvGoodsPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
			// An empty nickName falls back to the account number, so the seller line is never left
			// as an empty string.
			if(jsonObject.getString("nickName").equals("")){
				txtvGoodsFromTo.setText(jsonObject.getString("accountNumber"));
			}else {
				txtvGoodsFromTo.setText(jsonObject.getString("nickName"));
				}
			// Keeps the first 19 characters; a shorter pubTime throws, and the catch below then
			// skips the GIF step.
			txtvGoodsTime.setText(jsonObject.getString("pubTime").substring(0, 19));
			//查询描述
			String oldIntro = jsonObject.getString("oldIntro");
			String newIntro = jsonObject.getString("newIntro");
			// The description prefers newIntro, then oldIntro, then the no_describe resource text.
			if(!newIntro.equals("")&&!newIntro.equals(null)){
				txtvGoodsDesc.setText(newIntro);
			}else if (!oldIntro.equals("")&&!oldIntro.equals(null)) {
				txtvGoodsDesc.setText(oldIntro);
			}else {
				txtvGoodsDesc.setText(getResources().getString(R.string.no_describe));
			}
			txtvGoodsQuarryName.setText(getResources().getString(R.string.mydeal_quarry_name_txt));
			txtvGoodsQuarryDesc.setText(getResources().getString(R.string.mydeal_quarry_desc_txt));
			imgvFromTo.setImageResource(R.drawable.sell_img);
			//动态图
			String string3 = jsonObject.getString("dynamicimage");
			// String.split drops trailing empty strings, so "a;b;" gives two segments, while
			// "a;;b" gives three with an empty middle one.
			String[] split = string3.split(";");
			gifUrls = new String[split.length];
			for (int i = 0; i < split.length; i++) {
				String gifUrl = XStorage.getRomoteUrl("/images/web")+ jsonObject.getString("picpath") + split[i] + "_s.gif";
				// A blank segment reuses the URL already in slot 0 instead of building a URL with
				// no file name.
				if (split[i].length() == 0 || split[i].trim().equals("") || split[i].equals(null)) {
					gifUrls[i] = gifUrls[0];
				}else {
					gifUrls[i] = gifUrl;
				}
			}
			HYLog.i("hy", split.toString());
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
		getGif(gifUrls);
		
	}
	
	@SuppressLint("NewApi")
	private void getGif(String[] gifUrls){
		
		
		StringBuffer sb=new StringBuffer();
		// Each image is styled at 33.33% width so that three images fit in one centered row.
		sb.append("<html><head><style type=\"text/css\">body{margin:auto auto;text-align:center;} img{width:33.33%;} </style></head> <body>");
		// At most the first three URLs are rendered, even when more are passed in.
		for (int i = 0; i < gifUrls.length && i < 3; i++) {
			sb.append("<img src=\"");
			sb.append(gifUrls[i]);
			sb.append("\" />");
		}
		sb.append("</body></html></string>");
		
		String html=sb.toString();
		webShowPet.loadData(html, "text/html", "UTF-8");
	}

}

/*
 * Lets the user put a stored pet or number id up for trade at a new price, with a title and
 * description. setData reads the "petData" JSON extra, fills the header views and keeps goodstype,
 * storageid and goodsid in fields. releaseGoods checks the price and posts those fields to one of
 * two endpoints chosen by goodstype. On success it broadcasts the matching refresh action and
 * closes.
 */
package cn.LormeRia.PetHelper.mine.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import cn.LormeRia.PetHelper.utils.XStorage;

public class ReleaseDealActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView txtvGoodsName;
	private TextView txtvGoodsAffiliatoin;
	private TextView txtvGoodsIntegral;
	private EditText txtvGoodsTitle;
	private EditText txtvGoodsPrice;
	private EditText txtvGoodsDesc;
	private ImageView imgvGoodsHead;
	private ImageView imgvDetail;
	private Button btnRelease;
	private RelativeLayout goodsDetailLayout;
	/**
	 * JSON object string from the "petData" extra; setData parses it.
	 */
	private String petData;
	/**
	 * goodstype from petData: 1 is a pet, 3 a number id; any other value, including the default 0
	 * left when parsing fails, makes releaseGoods send nothing.
	 */
	private int flag = 0;
	private int goodsId = 0;
	private int storageId = 0;
	private String path = "";
	/**
	 * Refresh actions broadcast after a successful release, one for number ids and one for pets.
	 */
	private final String numRefresh = "NUMREFRESH";
	private final String petRefresh = "PETREFRESH";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActivity("发布交易", R.color.green_blue, R.layout.common_bar_title,
				R.layout.mine_storage_release_deal);
		super.onCreate(savedInstanceState);
		petData = getIntent().getStringExtra("petData");
		HYLog.i("tagg", petData.toString());
		getWidget();
	}

	private void getWidget() {

		txtvGoodsName = (TextView) findViewById(R.id.release_goods_name_txt);
		txtvGoodsAffiliatoin = (TextView) findViewById(R.id.release_goods_affiliation_txt);
		txtvGoodsIntegral = (TextView) findViewById(R.id.release_goods_integral_txt);
		txtvGoodsTitle = (EditText) findViewById(R.id.release_title_txt);
		txtvGoodsPrice = (EditText) findViewById(R.id.release_price_txt);
		txtvGoodsDesc = (EditText) findViewById(R.id.release_goods_desc_txt);
		imgvGoodsHead = (ImageView) findViewById(R.id.release_goods_head_img);
		btnRelease = (Button) findViewById(R.id.release_button);
		goodsDetailLayout = (RelativeLayout) findViewById(R.id.release_goods_detail_layout);
		// The detail layout shares onClick with the button, but its id reaches the default branch
		// and does nothing.
		goodsDetailLayout.setOnClickListener(this);
		btnRelease.setOnClickListener(this);
		setData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.release_button:
			releaseGoods();
			break;

		default:
			break;
		}

	}

	private void setData() {
		try {
			JSONObject jsonObject = new JSONObject(petData);
			flag = Integer.parseInt((jsonObject.getString("goodstype")));
			if (flag == 1) {
				// Remote base for "/images/web", then picpath, headimage and the "_m.png" suffix,
				// concatenated with no separator added.
				String imageUrl = XStorage.getRomoteUrl("/images/web")
						+ jsonObject.get("picpath")
						+ jsonObject.getString("headimage") + "_m.png";
				Picasso.with(getBaseContext()).load(imageUrl)
						.into(imgvGoodsHead);
				txtvGoodsName.setText(getResources().getString(R.string.pet)
						+ jsonObject.getString("goodsname"));
				txtvGoodsAffiliatoin.setText(jsonObject
						.getString("goodsaffiliation"));
				txtvGoodsAffiliatoin.setVisibility(View.VISIBLE);

			} else if (flag == 3) {
				txtvGoodsName.setText(getResources().getString(
						R.string.number)
						+ jsonObject.getString("goodsid"));
				imgvGoodsHead.setImageResource(R.drawable.uil_loading);
			}
			txtvGoodsIntegral.setText(getResources().getString(R.string.money)
					+ jsonObject.getString("goodsprice") + " "
					+ getResources().getString(R.string.integralone));
			// These parse after the header is filled, so a missing or non-numeric storageid or
			// goodsid leaves the header shown but that id at its prior value, 0 by default.
			storageId = Integer
					.parseInt(jsonObject.getString("storageid"));
			goodsId = Integer.parseInt(jsonObject.getString("goodsid"));

		} catch (Exception e) {
			// Any failure stops setData at that point; fields set before it keep their values.
			e.printStackTrace();
		}
	}

	private void releaseGoods() {
		// An empty price, or one that does not parse as an int, is rejected here.
		if (txtvGoodsPrice.getText().toString().equals("")) {
			HYToast.show(getBaseContext(), "请填写价格");
		} else {
			int price;
			try {
				price = Integer.parseInt(txtvGoodsPrice.getText().toString());
			} catch (NumberFormatException e) {
				HYToast.show(getBaseContext(), "请填写价格");
				return;
			}
			String title = txtvGoodsTitle.getText().toString();
			String desc = txtvGoodsDesc.getText().toString();
			// Pet trades send goodsId as petid and broadcast the pet refresh action.
			if (flag == 1) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("petid", goodsId);
				map.put("sid", UserInfoModel.getB_sid());
				map.put("storageid", storageId);
				map.put("newprice", price);
				map.put("title", title);
				map.put("intro", desc);
				String jsonDoc = XJson.mapToJsonObject(map);
				// the request body carries the session id, so only the goods id is logged
				HYLog.i("tagg", "release" + goodsId);
				new XHttpClient(ReleaseDealActivity.this, true, "")
						.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
							@Override
							public void mOnResult(int errorCode,
									JSONObject jsonBody) {
								if (errorCode == 0) {
									Intent intent = new Intent(petRefresh);
									ReleaseDealActivity.this.sendBroadcast(intent);
									HYToast.show(getBaseContext(), "发布成功");
									finishActivity();
								}
							}
						}).execute("/client/my/PetTrade.do", jsonDoc);
			}
				else if (flag == 3) {
					// Number-id trades send the same body with goodsId under numberid instead, to
					// a separate endpoint, and broadcast the number refresh action.
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("numberid", goodsId);
					map.put("sid", UserInfoModel.getB_sid());
					map.put("storageid", storageId);
					map.put("newprice", price);
					map.put("title", title);
					map.put("intro", desc);
					String jsonDoc = XJson.mapToJsonObject(map);
					// the request body carries the session id, so only the goods id is logged
					HYLog.i("tagg", "release" + goodsId);
					new XHttpClient(ReleaseDealActivity.this, true, "")
							.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
								@Override
								public void mOnResult(int errorCode,
										JSONObject jsonBody) {
									if (errorCode == 0) {
										Intent intent = new Intent(numRefresh);
										ReleaseDealActivity.this.sendBroadcast(intent);
										HYToast.show(getBaseContext(), "发布成功");
										finishActivity();
									}
								}
							}).execute("/client/my/NumberIdTrade.do", jsonDoc);
			}
		}
	}
}

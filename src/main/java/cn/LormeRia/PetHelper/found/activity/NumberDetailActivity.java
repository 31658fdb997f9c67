/*
 * Shows one number item that arrives as JSON in the "petData" intent extra and lets the user
 * donate it, add it to the cart or buy it. Each action first checks the session id from
 * UserInfoModel and opens LoginActivity when it is empty. Buy and donate share the
 * payPromptMassage confirmation, which picks goodsBuy or donateBuy from dealFlag; donate first
 * collects a recipient and a message in donateGoods. Add-to-cart asks the server through isCanBuy
 * before calling goodsAddCart. A successful purchase or donation sends the "DEALSUCESS" broadcast
 * and shows the server message in promptMassage, which closes the screen.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.mine.activity.common.StorageBoxActivity;
import cn.LormeRia.PetHelper.utils.DisplayUtils;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.widget.myDialogTips;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NumberDetailActivity extends BaseActivity implements View.OnClickListener{
	private TextView txtvNumber; //靓号
	private TextView txtvAuthorName;//卖家名称
	private TextView txtvNumberIntegral;//积分
	private TextView txtvNumberTime;//时间
	private TextView txtvNumberPrice;//原价
	private TextView txtvNumberDesc;//描述
	private LinearLayout donateLayout;
	private LinearLayout addLayout;
	private LinearLayout buyLayout;
	
	/**
	 * Raw JSON for the item, parsed once in getData.
	 */
	private String petData;
	/**
	 * Set by getData from "petId" and sent as itemId or itemIds in the buy and cart requests.
	 */
	private String petId = "";
	private String donateTo = "";//赠送人
	private String donateContent = "";//赠送内容
	/**
	 * 1 means donate and 2 means buy. It is set in onClick before any dialog opens and read by
	 * payPromptMassage and promptMassage to choose the next step.
	 */
	private int dealFlag = 0;
	/**
	 * Filled from the server reply just before promptMassage shows it, and stays as before if the
	 * key is missing.
	 */
	private String successMassage = "";
	/**
	 * Holds "petId,goodsname", for example petId "12" and goodsname "8888" give "12,8888".
	 * donateBuy sends this as itemIds.
	 */
	private String IdAndNum = "";
	/**
	 * Action string of the broadcast sent after a successful purchase or donation.
	 */
	private final String dealsucess = "DEALSUCESS";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActivity(getResources().getString(R.string.number_detail_activity_txt), R.color.green_blue, R.layout.common_bar_title, R.layout.found_number_detail);
		super.onCreate(savedInstanceState);
		petData = getIntent().getStringExtra("petData");
		getWidget();
	}
	
	private void getWidget() {
		txtvNumber = (TextView) findViewById(R.id.number_number_txt);
		txtvAuthorName = (TextView) findViewById(R.id.number_author_name_txt);
		txtvNumberIntegral = (TextView) findViewById(R.id.number_integral_txt);
		txtvNumberTime = (TextView) findViewById(R.id.number_time_txt);
		txtvNumberPrice = (TextView) findViewById(R.id.number_price_txt);
		txtvNumberDesc = (TextView) findViewById(R.id.number_desc_txt);
		
		donateLayout = (LinearLayout) findViewById(R.id.numdetail_goods_donate_layout);
		addLayout = (LinearLayout) findViewById(R.id.numdetail_goods_add_layout);
		buyLayout = (LinearLayout) findViewById(R.id.numdetail_goods_buy_layout);
		donateLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		buyLayout.setOnClickListener(this);
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.numdetail_goods_donate_layout://赠送
			// An empty session id means no login, so this case and the two below send the user to
			// LoginActivity instead of starting a deal.
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent  =new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else {
				// The flag must be set before donateGoods, because the confirmation it leads to
				// reads dealFlag to call donateBuy.
				dealFlag = 1;
				donateGoods();
			}
			break;
		case R.id.numdetail_goods_add_layout://加入购物车
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent  =new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else {
				// Adding to the cart skips the confirmation dialog and goes straight to the server
				// check.
				isCanBuy();
			}
			break;
		case R.id.numdetail_goods_buy_layout:
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent  =new Intent(this,LoginActivity.class);
				startActivity(intent);
			}else {
				// With the flag at 2, confirming the dialog calls goodsBuy.
				dealFlag = 2;
				payPromptMassage();
			}
		default:
			break;
		}
	}
	
	private void getData() {
		try{
			JSONObject jsonObject = new JSONObject(petData);
			petId = jsonObject.getString("petId");
			txtvNumber.setText(jsonObject.getString("goodsname"));
			StringBuffer sb = new StringBuffer();
			sb.append(petId).append(",").append(jsonObject.getString("goodsname"));
			// Copies the whole buffer, so IdAndNum is the full "petId,goodsname" text.
			IdAndNum = sb.substring(0, sb.length());
			txtvNumberIntegral.setText(getResources().getString(R.string.integral)+jsonObject.getString("goodsintegral")+getResources().getString(R.string.integralone));
			txtvNumberPrice.setText(getResources().getString(R.string.money)+jsonObject.getString("goodsprice")+getResources().getString(R.string.yuan));
			txtvAuthorName.setText(jsonObject.getString("sellername"));
			// Keeps the first 19 characters of the time string.
			txtvNumberTime.setText(jsonObject.getString("goodstime").substring(0, 19));
			String oldIntro = jsonObject.getString("oldintroduce");
			String newIntro = jsonObject.getString("newintroduce");
			// Uses newintroduce first, then oldintroduce, then a fixed "no introduction" text.
			if(!newIntro.equals("")&&!newIntro.equals(null)){
				txtvNumberDesc.setText(newIntro);
			}else if (!oldIntro.equals("")&&!oldIntro.equals(null)) {
				txtvNumberDesc.setText(oldIntro);
			}else {
				txtvNumberDesc.setText("暂无介绍");
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void payPromptMassage() {
		final myDialogTips dialog = new myDialogTips(this, getResources().getString(R.string.dialog_cancel), getResources().getString(R.string.dialog_sure));
		// Reads the number and integral text that getData already put on screen, so the prompt
		// repeats exactly what the user sees.
		dialog.setContent(getResources().getString(R.string.dialog_buy_prompt) + txtvNumber.getText().toString() + getResources().getString(R.string.dialog_donate_price) + txtvNumberIntegral.getText().toString());
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
			@Override
			public void onClicked(int which) {
				dialog.myDismiss();
				// Only which == 1 goes on to a request; any other value just closes the dialog.
				if (which == 1) {
					if(dealFlag == 2){
						goodsBuy();
					}else if (dealFlag == 1) {
						donateBuy();
					}
				}
			}
		});
	}
	
	
	//是否可以购买
	private void isCanBuy(){
		// Sends type 2, an empty itemId and a count of 1. Only errorCode 0 continues to
		// goodsAddCart, and other codes end silently here.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signId", UserInfoModel.getB_sid());
		map.put("type", 2);
		map.put("itemId", "");
		map.put("numberCount", 1);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient http = new XHttpClient(NumberDetailActivity.this, false, "");
		http.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				if (errorCode == 0) {
					goodsAddCart();			
				}
			}

		}).execute(new String[]{"/client/found/ifCanBuy.do", jsonDoc});
	}
	
	//直接购买
	protected void goodsBuy() {
		// Sends petId as itemId with number, numberType, type and tradeType fixed for a single
		// direct purchase.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("itemId", petId);
		map.put("signId", UserInfoModel.getB_sid());
		map.put("number", 1);
		map.put("numberType", 1);
		map.put("type", 3);
		map.put("tradeType", 3);
		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", jsonDoc.toString());
		
		XHttpClient http = new XHttpClient(NumberDetailActivity.this, true, "");
		http.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				HYLog.i("tagg", "numberbuy+" + jsonBody.toString());
				if (errorCode == 0) {
					try {
						// The direct-purchase reply is read from "codeMsg", while donateBuy reads
						// "resultMsg".
						successMassage = jsonBody.getString("codeMsg");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Broadcasts before showing the dialog, so receivers learn of the deal even if
					// the user never taps it.
					Intent intent = new Intent(dealsucess);
					sendBroadcast(intent);//发送交易成功广播
					promptMassage();
				}
			}
		}).execute(new String[]{"/client/found/directPurchase.do", jsonDoc});
		
	}

	protected void promptMassage() {
		final myDialogTips dialog = new myDialogTips(this, getResources().getString(R.string.dialog_cancel), getResources().getString(R.string.dialog_sure));
		dialog.setContent(successMassage);
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
			@Override
			public void onClicked(int which) {
				// Either button closes this screen. Only the confirm button after a buy (dealFlag
				// 2) also opens StorageBoxActivity.
				finishActivity();
				dialog.myDismiss();
				if (which == 1) {
					if(dealFlag == 2){
						Intent intent = new Intent(NumberDetailActivity.this, StorageBoxActivity.class);//进入我的仓库
						startActivity(intent);
					}
				}
			}
		});
	}
	//加入购物车
	private void goodsAddCart(){
		// Posts petId as itemIds with the session id under "signID"; on errorCode 0 it shows a
		// toast and closes the screen.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signID", UserInfoModel.getB_sid());
		map.put("from", 3);
		map.put("goodsType", 3);
		map.put("itemIds", petId);
		map.put("numType", 1);
		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "+++++___"+jsonDoc.toString());
		XHttpClient http = new XHttpClient(NumberDetailActivity.this, true, "");
		http.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				HYLog.i("tagg", "+++++___"+errorCode + jsonBody.toString());
				if (errorCode == 0) {
					HYToast.show(getBaseContext(), getResources().getString(R.string.addcart_success));
					finishActivity();//关掉详情
				}
			}
		}).execute(new String[]{"/client/found/addGoodsCar.do", jsonDoc});
	}
	
	private void donateGoods() {
		// The dialog is 90% of the screen width, for example 1080 px gives 972 px.
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this) * 9 / 10;
		View view = LayoutInflater.from(this).inflate(R.layout.found_deal_donate, null);
		TextView txtvTitle = (TextView) view.findViewById(R.id.donate_title_txt);
		final TextView txtvTo = (TextView) view.findViewById(R.id.donate_to_txt);
		final TextView txtvContent = (TextView) view.findViewById(R.id.donate_content_txt);
		TextView txtvPromptCancel = (TextView) view.findViewById(R.id.donate_cancel_txt);
		TextView txtvPromptSure = (TextView) view.findViewById(R.id.donate_sure_txt);
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		txtvPromptSure.setText(getResources().getString(R.string.sure));

		final Dialog dialog = new Dialog(this, R.style.dialog);//创建dialog
		dialog.setContentView(view);//设置样式
		
		// Not cancelable, so only the two buttons can close the dialog.
		dialog.setCancelable(false);//设置不可点击之外关闭
		Window window = dialog.getWindow();//获取窗口
		window.setGravity(Gravity.CENTER);//设置居中
		window.setLayout(DIALOG_WIDTH, LayoutParams.WRAP_CONTENT);//设置里面布局大小
		dialog.show();
		
		//设置取消按钮监听事件
		txtvPromptCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//设置确定按钮监听事件
		txtvPromptSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are stored in fields before payPromptMassage, because donateBuy
				// reads them only after the user confirms.
				donateTo = txtvTo.getText().toString();
				donateContent = txtvContent.getText().toString();
				payPromptMassage();
				dialog.dismiss();
			}
		});
	}
	
	//赠送支付
	private void donateBuy() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Unlike goodsBuy, donation sends the combined "petId,goodsname" text rather than the bare
		// petId.
		map.put("itemIds", IdAndNum);
		map.put("signId", UserInfoModel.getB_sid());
		map.put("number", 1);
		map.put("type", 3);
		map.put("tradeType", 3);
		map.put("numberType", 1);
		// Recipient and message are sent exactly as typed in the donate dialog, empty strings
		// included.
		map.put("friendsid", donateTo);
		map.put("message", donateContent);
		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", jsonDoc.toString());
		XHttpClient http = new XHttpClient(NumberDetailActivity.this, true, "");
		http.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				if(errorCode == 0){
					HYLog.i("tagg", "++"+jsonBody.toString());
					try {
						successMassage = jsonBody.getString("resultMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(dealsucess);
					sendBroadcast(intent);//发送交易成功广播
					promptMassage();
				}
			}
		}).execute(new String[]{"/client/found/goodsBuyAndSend.do", jsonDoc});
		
	}
}

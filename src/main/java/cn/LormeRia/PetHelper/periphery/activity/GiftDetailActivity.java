/*
 * Shows one gift's details and runs its claim and merchant-confirmation flow. onCreate reads the
 * mode flag and ids from the intent, then getWidget binds the views, wires the click handlers and
 * calls getData, plus ifGetGift for a logged-in user in mode 0. Both requests can rewrite the
 * action button and the shared isShopSure and shakedId fields. The button then goes to login, to
 * getFreeGift, or through shopSureDialog to shopSure, depending on those fields. The phone, shop
 * name and coordinates filled in by getData feed the map screen and the call dialog.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.utils.DisplayUtils;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.widget.myDialogTips;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftDetailActivity extends BaseActivity {
	private String titelName = "免费领礼品";
    private ImageView imgvPic;
    private TextView txtvGoodsTitle;
    private TextView txtvGoodsNum;
    private TextView txtvIntroduce;
    private TextView txtvDesc;
    private TextView txtvProvider;
    private LinearLayout locationLayout;
    private LinearLayout callLayout;
    private TextView txtvLocation;
    private TextView txtvCall;
    private TextView btnvGet;
    private TextView txtvShare;
    private TextView txtvGiftDesc;
    /**
     * Mode from the intent. 0 shows a claimable gift looked up by gift id, and 1 is view-only,
     * with the button and gift description hidden. 2 loads by the joined-record id instead of the
     * gift id.
     */
    private int flag = 0;//判断要了解详情还是自己领到的礼物
    private String giftId = ""; //礼品id
    private String actId = "";
    /**
     * Joined-record id. It comes from the intent and is later overwritten by ifGetGift or
     * getFreeGift. The button refuses merchant confirmation while it is empty, and shopSure sends
     * it.
     */
    private String shakedId = "";
    private String shopId = "";
    private String addressX;
    private String addressY;
    private String phone;
    private String shopName;
    /**
     * Once true, the button opens merchant confirmation instead of claiming. Nothing in this class
     * sets it back to false.
     */
    private boolean isShopSure = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity(titelName, R.color.green_blue,
                R.layout.common_bar_title, R.layout.periphery_gift_detail);
		flag = getIntent().getIntExtra("flag", 0);
		giftId = getIntent().getStringExtra("id");
		shakedId = getIntent().getStringExtra("userJoinedId");
		getWidget();

	}
	
	private void getWidget(){
		txtvShare = (TextView)findViewById(R.id.bar_right_txt);
		imgvPic = (ImageView)findViewById(R.id.gift_detail_pic_img);
		int width = DisplayUtils.getScreenWidth(this);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)imgvPic.getLayoutParams();
        // Keeps the picture at 16:9 across the full screen width. For example, a width of 1080
        // gives a height of 1080*9/16 = 607 with integer division.
        params.height = width * 9 / 16;
        params.width = width;
        imgvPic.setLayoutParams(params);
		txtvGoodsTitle = (TextView)findViewById(R.id.gift_detail_title_txt);
		txtvGoodsNum = (TextView)findViewById(R.id.gift_detail_num_txt);
		txtvIntroduce = (TextView)findViewById(R.id.gift_detail_introduce_txt);
		txtvDesc = (TextView)findViewById(R.id.gift_detail_describe_txt);
		txtvProvider = (TextView)findViewById(R.id.gift_detail_provider_txt);
		locationLayout = (LinearLayout)findViewById(R.id.gift_detail_location_layout);
		callLayout= (LinearLayout)findViewById(R.id.gift_detail_call_layout);
		txtvLocation = (TextView)findViewById(R.id.gift_detail_location_txt);
		txtvCall = (TextView)findViewById(R.id.gift_detail_call_txt);
		btnvGet= (TextView)findViewById(R.id.gift_detail_get_txt);
		txtvGiftDesc = (TextView)findViewById(R.id.gift_detail_gift_desc);
		
		//获取地址信息
	    locationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both coordinates stay null until a successful getData response fills them, so
				// clicks before then only show the toast.
				if (TextUtils.isEmpty(addressX) || TextUtils.isEmpty(addressY)) {
					HYToast.show(GiftDetailActivity.this, "获取定位信息失败");
				}else {
					Intent intent = new Intent(GiftDetailActivity.this, AddressDetailActivity.class);
					intent.putExtra("number", shopName+"\n"+phone);
					intent.putExtra("addressX", Double.valueOf(addressX));
					intent.putExtra("addressY", Double.valueOf(addressY));
					startActivity(intent);
				}
			}
		});
		
		//拨打电话
		callLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPhone();
			}
		});
		
		//免费领礼品
		btnvGet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShopSure) { // 商家确认使用
					// shakedId is empty when the intent had no record id and no claim or status
					// response has supplied one yet.
					if (!TextUtils.isEmpty(shakedId)) {
						shopSureDialog();
					} else {
						HYToast.show(GiftDetailActivity.this, "请先领取再确认");
					}

				} else {
					// An empty session id means no logged-in user, so the click only opens login
					// and claims nothing.
					if (UserInfoModel.getB_sid().equals("")) {
						Intent intent = new Intent(GiftDetailActivity.this, LoginActivity.class);
						startActivity(intent);
					} else {
						// Only mode 0 claims. In mode 2 the click does nothing unless isShopSure
						// has been set.
						if (flag == 0) { // 领取免费礼物
							getFreeGift();
						}
					}
				}

			}
		});
		
		//flag=1 时隐藏领取按钮和礼品说明
		if (flag==1) {
			btnvGet.setVisibility(View.GONE);
			txtvGiftDesc.setVisibility(View.GONE);
		}
		getData();
		
		// Only a logged-in user in mode 0 gets this user-specific status check. It can override
		// the button state that getData sets.
		if (flag == 0 && !TextUtils.isEmpty(UserInfoModel.getB_sid())) {
			ifGetGift();
		}
	}
	
	//获取数据
	private void getData(){
		Map<String, Object> map = new HashMap<String, Object>();
		// type 2 looks the gift up by giftId and type 1 by userJoinedId. Any other flag sends an
		// empty request.
		if (flag == 0 || flag == 1) {
			map.put("type", 2);
			map.put("giftId", giftId);
		} else if(flag == 2){
			map.put("type", 1);
			map.put("userJoinedId", shakedId);
		}
		
		String jsonDoc = XJson.mapToJsonObject(map);

		new XHttpClient(this, true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int flag, JSONObject jsonBody) {
				try {
					if (flag == 0) {
						JSONArray jsonArray = jsonBody.getJSONArray("balist");
						// Each entry overwrites the same views and fields, so when the list has
						// several entries the last one wins.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							ImageLoader.getInstance().displayImage(XStorage.getWholeImageUrl(jsonObject.getString("giftBigPic")), imgvPic,XStorage.getNormalImageOption());
							txtvGoodsTitle.setText(jsonObject.getString("giftTitle"));
							txtvGoodsNum.setText(jsonObject.getString("giftCount"));
							txtvIntroduce.setText(jsonObject.getString("giftDescribe"));
							txtvDesc.setText(jsonObject.getString("recWord"));
							txtvProvider.setText(jsonObject.getString("shopName"));
							txtvLocation.setText(jsonObject.getString("businessAddress"));
							txtvCall.setText(jsonObject.getString("phone"));
							phone = jsonObject.getString("phone");
							shopName = jsonObject.getString("shopName");
							addressX = jsonObject.getString("addressY");
							addressY = jsonObject.getString("addressX");
							actId = jsonObject.getString("actId");
							shopId = jsonObject.getString("businessId");
							
							// A status of 3 disables the button as expired. A status of 1 means
							// already claimed, and isBusinessComfir then decides between used and
							// awaiting merchant confirmation. Any other status leaves the gift
							// claimable.
							if (jsonObject.getInt("userLqStatus") == 3) {
								btnvGet.setText("已失效");
								btnvGet.setSelected(true);
								btnvGet.setEnabled(false);
							} else if (jsonObject.getInt("userLqStatus") == 1) {
								if (jsonObject.getInt("isBusinessComfir") == 1) { //商家已经确认使用
									btnvGet.setText("已使用");
									btnvGet.setSelected(true);
									btnvGet.setEnabled(false);
								} else {
									isShopSure = true;
									btnvGet.setText("点击使用");
									btnvGet.setSelected(false);
									btnvGet.setEnabled(true);
								}
							} else{
								btnvGet.setText("点击领取");
								btnvGet.setSelected(false);
								btnvGet.setEnabled(true);
							}
							
							
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).execute("/client/sag/getGiftDeatil.do", jsonDoc);
	}
	
	//查看是否领取过
	private void ifGetGift(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("giftId", giftId);
		map.put("userId", UserInfoModel.getB_sid());

		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "ifgetgift"+jsonDoc.toString()); 

		new XHttpClient(this, false,"").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int flag, JSONObject jsonBody) {
					if (flag == 0) {
						try {
							// The record id is stored first so that confirmation can use it. If
							// this key is missing, getString throws and the status handling below
							// is skipped.
							shakedId = jsonBody.getString("myJoinId");
							
							// Status 4 means used and 3 means expired, and both disable the
							// button. Status 1 means claimed but not yet confirmed, so the next
							// click opens merchant confirmation.
							if (jsonBody.getInt("myGiftStatus")==4) { //用户已经使用了
								btnvGet.setText("已使用");
								btnvGet.setSelected(true);
								btnvGet.setEnabled(false);
								
							} else if (jsonBody.getInt("myGiftStatus")==3) { //已失效
								btnvGet.setText("已失效");
								btnvGet.setSelected(true);
								btnvGet.setEnabled(false);
								
							}  else if (jsonBody.getInt("myGiftStatus")==1) {
								isShopSure = true;
								btnvGet.setText("点击使用");
								btnvGet.setSelected(false);
								btnvGet.setEnabled(true);
								
							} else {
								btnvGet.setText("点击领取");
								btnvGet.setSelected(false);
								btnvGet.setEnabled(true);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}					
						
					}

			}
		}).execute("/client/sag/YesOrNoReceive.do", jsonDoc);
	}
	
	
	//领取免费礼品
	private void getFreeGift(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("giftId", giftId);
		map.put("actId", actId);
		map.put("userId", UserInfoModel.getB_sid());

		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "freegift"+jsonDoc.toString());

		new XHttpClient(this, false,"").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int flag, JSONObject jsonBody) {
					if (flag == 0) {
						// After a successful claim the button switches straight into confirmation
						// mode, without reloading the gift.
						isShopSure = true;
						btnvGet.setText("商家确认");
						btnvGet.setSelected(false);
						btnvGet.setEnabled(true);
						try {
							// If this key is missing, isShopSure is already true but shakedId
							// keeps its earlier value. When that value is empty, the next click
							// only shows the claim-first toast.
							shakedId = jsonBody.getString("userJoinedId");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						// On failure the button keeps its claimable state, so the user can tap it
						// again to retry.
						HYToast.show(GiftDetailActivity.this, "领取失败，请重试。");
					}

			}
		}).execute("/client/sag/recGiftFree.do", jsonDoc);
	}
	
	
	/**
	 * 商家确认使用dialog
	 */
	private void shopSureDialog(){
		// The dialog is 90% of the screen width. For example, a width of 1080 gives 972.
		final int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this) * 9 / 10;
		View view = LayoutInflater.from(this).inflate(R.layout.periphery_gift_shop_sure_dialog, null);
		
		ImageView imgvCancle = (ImageView)view.findViewById(R.id.gift_sure_cancel_img);
		Button btnvSure = (Button)view.findViewById(R.id.btn_shop_sure);
		
		final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(DIALOG_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
        
        imgvCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
        
        btnvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request starts and the dialog closes at once, without waiting for the
				// response. The button only changes if shopSure succeeds.
				shopSure();
				dialog.dismiss();
			}
		});
	}
	
	//打开电话
	private void openPhone(){
		
		final myDialogTips dialog = new myDialogTips(GiftDetailActivity.this, getResources().getString(R.string.dialog_cancel),
				getResources().getString(R.string.dialog_sure));
		String tips = "是否拨打电话:"+phone;
		dialog.setContent(tips);
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
			@Override
			public void onClicked(int index) {
				// Index 1 is taken as the confirm choice and places the call. Every other index
				// only closes the dialog.
				if (1 == index) {
					dialog.myDismiss();
					// ACTION_CALL dials immediately without showing the dialer. Android requires
					// the CALL_PHONE permission for this.
					Intent callIntent = new Intent(
							Intent.ACTION_CALL, Uri
									.parse("tel:" + phone));
					startActivity(callIntent);// 直接拨号
				} else {
					dialog.myDismiss();
				}
			}
		});		
	}
	
	//商家确认使用
	private void shopSure(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("businessId", shopId);
		map.put("actId", actId);
		map.put("userJoinedId", shakedId);
		map.put("giftId", giftId);
		String jsonDoc = XJson.mapToJsonObject(map);

		new XHttpClient(this, false,"").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int flag, JSONObject jsonBody) {
					// Only a successful confirmation marks the gift used and disables the button.
					// A failure leaves the button unchanged and shows nothing.
					if (flag == 0) {
						btnvGet.setText("已使用");
						btnvGet.setSelected(true);
						btnvGet.setEnabled(false);
					}

			}
		}).execute("/client/sag/businessConfirm.do", jsonDoc);
	}
}

/*
 * Shows the detail page of one nearby activity or offer, fetched from the server by the id passed
 * in the intent, and lets the user like it, join it, report it, call the publisher, open its map
 * location, visit the linked shop or share a link. onCreate binds the views in getWidget, which
 * starts the requests for the server's current day and for the detail; the detail callback fills
 * the fields used later by the click handlers (phone, shopid, isJoin, coordinates, prodType). If
 * the detail has a shop id, a second request loads the shop's recommended items into the grid
 * through NewArrivalsAdapter. Five seconds after creation a report is sent to the server and the
 * returned value is added to the app's daily record, unless the screen is destroyed first.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.mine.activity.shop.NewArrivalsAdapter;
import cn.LormeRia.PetHelper.mine.activity.shop.ShopActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.PhoneInfo;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.UserLocation;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.view.BroswerShareView;
import cn.LormeRia.PetHelper.view.DiagramCarouselView;
import cn.LormeRia.PetHelper.widget.myDialogTips;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeripheryDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key under which callers pass the activity id that onCreate reads into the id
	 * field.
	 */
	public static final String ID = "";
	/**
	 * Intent extra key for the large-image list handed to BigPictureActivity.
	 */
	public static final String PIC_DATALIST = "pic_dataList";

	/**
	 * Full-size image entries, in server order; BigPictureActivity receives this list, while the
	 * carousel shows smallDataList built in the same order, so a carousel position indexes both.
	 */
	private List<Map<String, String>> diagramDataList;
	/**
	 * Small-image entries displayed by the carousel, one per entry of diagramDataList.
	 */
	private List<Map<String, String>> smallDataList;
	/**
	 * Backing list shared by reference with the adapter, so adding to it and calling
	 * notifyDataSetChanged refreshes the grid.
	 */
	private List<Map<String, String>> arrivals_listData;

	private NewArrivalsAdapter adapter;

	private TextView bar_right_txt; // 分享按钮
	private LinearLayout locationLayout; // 地址布局
	private LinearLayout callLayout;// 拨打电话布局
	private LinearLayout reportLayout; // 举报布局
	private LinearLayout participationLayout;// 参加布局
	private LinearLayout periphery_detail_send_line; // 用来显示只有“想参加发送者”的布局
	private LinearLayout periphery_detail_shop_layout; // 商铺个人切换
	private LinearLayout periphery_detail_shopgd_line; // 推荐商品布局
	private LinearLayout periphery_detail_shop_line; // 包含更多商品和推荐商品的布局
	private Button periphery_detail_shop_go; //去采购
	private LinearLayout periphery_detail_user_line; // 包含用户布局
	private LinearLayout periphery_detail_bottom_layout;// 底部
	private LinearLayout like_layout; // 点赞布局
	private TextView txtvTime; // 发布时间
	private TextView txtvLike; // 点赞数
	private TextView txtvTitle; // 标题
	private TextView txtvShop; // 商户名称
	private TextView txtvShopType; // 商户认证
	private TextView txtvDistance; // 距离
	private TextView txtvLocation; // 地址
	private TextView txtvDescribe; // 描述
	private TextView txtvNotice; // 声明
	private TextView txtvUsername; // 用户名称
	private TextView txtvUserType; // 用户认证
	private TextView txtvJoin; // 是否参加
	private TextView periphery_detail_send_txt; // 文字
	private TextView periphery_detail_shop_address; // 位置
	
	private ImageView periphery_detail_like_img;// 点赞图片

	private ImageView user_img;
	private ImageView shop_img;
	private ImageView periphery_detail_send_img; // 图片

	/**
	 * Activity id from the intent; sent as prodId in every request of this screen.
	 */
	private String id = ""; // 每个活动id
	/**
	 * Defaults to 1 when the caller gives no isFrom extra; forwarded unchanged to the detail
	 * request.
	 */
	private int isFrom ; // 来源
	private String shopid; // 商铺id
	/**
	 * Like count as returned by the server in goodCount; it is never incremented locally.
	 */
	private int islike = 0; // 点赞数
	private int shopCert; // 商户认证
	private int userCert; // 用户认证
	/**
	 * 0 means not yet joined; sure() sets it to 1 as soon as the user confirms, before the join
	 * request returns.
	 */
	private int isJoin; // 是否已参加
	/**
	 * Starts at 1 so nothing closes the screen until the server reports a status of 0.
	 */
	private int prodStatus=1;// 是否过期
	private String nickName = "";//用户昵称
	/**
	 * Filled from the detail response and passed to AddressDetailActivity; until that response
	 * arrives they hold the default 0.
	 */
	private double addressX ;//经度
	private double addressY ;//纬度
	
	/**
	 * Set after a successful like, blocking further likes only for the lifetime of this screen.
	 */
	private boolean like_type = false; // 判断是否点过赞

	/**
	 * Publisher's phone, used both for the call dialog and to stop users from joining their own
	 * activity.
	 */
	private String phone = ""; // 电话
	/**
	 * Set by getData; the five-second report sends whatever value it holds when the report fires.
	 */
	private String prodType = ""; // 需要传入服务器的参数
	/**
	 * Server's current day from getTodayData, compared with the stored day to decide whether
	 * today's total is accumulated or restarted.
	 */
	private String todayDataString="";
	private GridView periphery_detail_gd;

	private DiagramCarouselView diagramCarouselView;
	
	/**
	 * 初始化数据
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The intent is read after initActivity so the views exist before getWidget binds them.
		super.onCreate(savedInstanceState);
		initActivity("", R.color.green_blue,R.layout.common_bar_title, R.layout.periphery_detail);
		id = getIntent().getStringExtra(ID);
		isFrom = getIntent().getIntExtra("isFrom", 1);
		getWidget();
		// Delays the report by five seconds; onDestroy removes the pending callback, so leaving
		// sooner sends nothing.
		handler.postDelayed(runnable, 5000L);// 五秒后执行一次runnable
	}

	// 新的用户五秒点击上报机制
	private void Upload() {
		// userStatus is always 1 here; prodType is whatever getData has stored by the time this
		// fires.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("prodId", id);
		map.put("userId", UserInfoModel.getB_sid());
		map.put("userStatus", 1);
		map.put("prodType", prodType);
		HYLog.i("", map.toString());
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(PeripheryDetailActivity.this, false, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int state, JSONObject result) {
						if (state == 0) {
							int value = 0;
							try {
								// If the response has no integer value, the exception is printed
								// and value stays 0.
								value = result.getInt("value");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							//判断是否有瓜子数据
							if (app.getValueRecord()) {
								if(UserInfoModel.getB_sid().equals(app.userSignId())){//判断userID是否相同
									// If getTodayData has not answered yet, todayDataString still
									// holds its initial value and the stored day is replaced with
									// it.
									if(app.userData().equals(todayDataString)){
										app.update("todayValue", app.userValue()+value);// 当前瓜子+今日瓜子
									}else{
										app.update("todayData", todayDataString);
										app.update("todayValue", value);// 直接覆盖
									}
								}else{
									app.update("userId", UserInfoModel.getB_sid());//不相等userId覆盖
									app.update("todayValue", value);// 直接覆盖
								}
							}
						}
					}
				}).execute("/client/surrounding/fiveSec.do", jsonDoc);
	}

	/**
	 * Main-thread handler shared by the five-second report and the delayed close in stop().
	 */
	Handler handler = new Handler();
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Upload(); //执行Upload方法
		}
	};

	/**
	 * 获取Layout的控件
	 */
	@SuppressLint("ResourceAsColor")
	private void getWidget() {
		// Created before any request starts so the detail callback can append to them.
		diagramDataList = new ArrayList<Map<String, String>>();
		smallDataList = new ArrayList<Map<String, String>>();
		bar_right_txt = (TextView) findViewById(R.id.bar_right_txt);
		bar_right_txt.setText("");
		bar_right_txt.setVisibility(View.VISIBLE);

		txtvTime = (TextView) findViewById(R.id.periphery_detail_time_txt);
		txtvLike = (TextView) findViewById(R.id.periphery_detail_like_txt);
		txtvTitle = (TextView) findViewById(R.id.periphery_detail_title_txt);
		txtvShop = (TextView) findViewById(R.id.periphery_detail_shop_name);
		txtvShopType = (TextView) findViewById(R.id.periphery_detail_shop_authentication);
		txtvDistance = (TextView) findViewById(R.id.periphery_detail_distance_txt);
		txtvLocation = (TextView) findViewById(R.id.periphery_detail_location_txt);
		txtvDescribe = (TextView) findViewById(R.id.periphery_detail_describe_txt);
		txtvNotice = (TextView) findViewById(R.id.periphery_detail_notice_txt);
		periphery_detail_send_txt = (TextView) findViewById(R.id.periphery_detail_send_txt);
		periphery_detail_shop_address = (TextView) findViewById(R.id.periphery_detail_shop_address);

		periphery_detail_send_img = (ImageView) findViewById(R.id.periphery_detail_send_img);
		periphery_detail_like_img = (ImageView) findViewById(R.id.periphery_detail_like_img);
		txtvUsername = (TextView) findViewById(R.id.periphery_detail_user_name);
		txtvUserType = (TextView) findViewById(R.id.periphery_detail_user_type);
		txtvJoin = (TextView) findViewById(R.id.periphery_detail_join_text);
		callLayout = (LinearLayout) findViewById(R.id.periphery_detail_call_layout);
		reportLayout = (LinearLayout) findViewById(R.id.periphery_detail_report_layout);
		participationLayout = (LinearLayout) findViewById(R.id.periphery_detail_join_layout);
		periphery_detail_send_line = (LinearLayout) findViewById(R.id.periphery_detail_send_line);
		periphery_detail_shop_layout = (LinearLayout) findViewById(R.id.periphery_detail_shop_layout);
		periphery_detail_shopgd_line = (LinearLayout) findViewById(R.id.periphery_detail_shopgd_line);
		periphery_detail_shop_line = (LinearLayout) findViewById(R.id.periphery_detail_shop_line);
		periphery_detail_shop_go = (Button) findViewById(R.id.periphery_detail_shop_go);
		periphery_detail_user_line = (LinearLayout) findViewById(R.id.periphery_detail_user_line);
		like_layout = (LinearLayout) findViewById(R.id.periphery_detail_like_layout);
		locationLayout = (LinearLayout) findViewById(R.id.periphery_detail_location_layout);
		periphery_detail_bottom_layout = (LinearLayout) findViewById(R.id.periphery_detail_bottom_layout);
		diagramCarouselView = (DiagramCarouselView) findViewById(R.id.periphery_detail_diagram_view);
		int width = PhoneInfo.getScreenWidth(PeripheryDetailActivity.this);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) diagramCarouselView.getLayoutParams();
		// Gives the carousel a 16:9 shape from the screen width, e.g. width 1080 gives 1080 * 9 /
		// 16 = 607 in integer arithmetic.
		params.height = width * 9 / 16;
		diagramCarouselView.setLayoutParams(params);
		
		user_img = (ImageView) findViewById(R.id.periphery_detail_user_img);
		shop_img = (ImageView) findViewById(R.id.periphery_detail_shop_img);
		periphery_detail_gd = (GridView) findViewById(R.id.periphery_detail_gd);
        //把适配器放进去
		arrivals_listData = new ArrayList<Map<String, String>>();
		adapter = new NewArrivalsAdapter(PeripheryDetailActivity.this, arrivals_listData);
		periphery_detail_gd.setAdapter(adapter);
		
		// 监听图片轮播
		diagramCarouselView.mSetCdViewListener(new DiagramCarouselView.mOnCdViewListener() {
			@Override
			public void OnClick(int position) { // 触发
				// 点击图片返回点击的图片所在的列表位置
				Intent intent = new Intent(PeripheryDetailActivity.this,BigPictureActivity.class);
				// The large list is serialized to a JSON array string for the extra; position
				// selects the tapped image within it.
				intent.putExtra(PIC_DATALIST,XJson.listToJsArray(diagramDataList)); // 图片列表数据
				intent.putExtra("position", position);
				startActivity(intent);
			}
			@Override
			public void canYScroll(boolean canYScroll) {
			}
		});
		bar_right_txt.setOnClickListener(this);
		periphery_detail_shop_line.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
		callLayout.setOnClickListener(this);
		reportLayout.setOnClickListener(this);
		like_layout.setOnClickListener(this);
		participationLayout.setOnClickListener(this);
		periphery_detail_send_line.setOnClickListener(this);
		periphery_detail_shop_go.setOnClickListener(this);
		periphery_detail_shop_layout.setOnClickListener(this);
		// Both requests are asynchronous, so their callbacks may arrive in either order.
		getTodayData();
		getData();
	}
	//获取今日时间用来比较数据
	private void getTodayData(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("currentpage", 1);
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(this, false, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int state, JSONObject result) {
				if (state == 0) {
					try {
						todayDataString = result.getString("nowTime");
					} catch (Exception e) {
                        e.printStackTrace(); 
					}
				}
			}
		}).execute("/client/wealth/getNowTime.do", jsonDoc);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_right_txt: // 分享
			showShareBox();
			break;
		case R.id.periphery_detail_location_layout: // 跳转到地图
			Intent intent = new Intent(PeripheryDetailActivity.this,
					AddressDetailActivity.class);
			// The map screen receives the publisher name and phone joined by a newline, plus the
			// coordinates from the detail response.
			intent.putExtra("number", nickName +"\n"+ phone);
			intent.putExtra("addressX", addressX);
			intent.putExtra("addressY", addressY);
			startActivity(intent);
			break;
		case R.id.periphery_detail_shop_go:  //去采购
			// Needs a non-empty shopid, which exists only after the detail response names a shop.
			if(!TextUtils.isEmpty(shopid)){
				Intent Intent = new Intent(PeripheryDetailActivity.this, ShopActivity.class);
			    Intent.putExtra("shopid", shopid);
			    startActivity(Intent);
			}
			break;
		case R.id.periphery_detail_shop_layout: // 点击进入商铺
			// No shopid check here; this layout is made visible only in the branch of getData
			// where shopid is non-empty.
			Intent Intent = new Intent(PeripheryDetailActivity.this, ShopActivity.class);
		    Intent.putExtra("shopid", shopid);
		    startActivity(Intent);
			break;
		case R.id.periphery_detail_call_layout: // 点击拨打电话号码
			openPhone();
			break;
		case R.id.periphery_detail_report_layout: // 举报
			// An empty session id means the user is not logged in.
			if (UserInfoModel.getB_sid().equals("")) {
				HYToast.show(getApplicationContext(), "请先登录以后再举报！");
			} else {
				Intent introducemsg = new Intent(PeripheryDetailActivity.this, ReportActivity.class);
				introducemsg.putExtra("prodId", id);
				startActivity(introducemsg);
			}
			break;
		case R.id.periphery_detail_join_layout: // 点击参加
			if (UserInfoModel.getB_sid().equals("")) {
				HYToast.show(getApplicationContext(), "请先登录以后再参与！");
			} else {
				// Comparing the publisher phone with the logged-in user's phone identifies the
				// user's own activity.
				if (phone.equals(UserInfoModel.getB_phone())) {
					HYToast.show(getApplicationContext(), "不能参与自己发布的活动！");
				} else {
					if (isJoin == 0) {
						sure();
					} else {HYToast.show(getApplicationContext(), "你已参与过此活动！");}
				}
			}
			break;
		case R.id.periphery_detail_like_layout: // 点击点赞
			like();
			break;
		}
	}

	// 专门的点赞功能
	private void like() {
		// The like request is sent only once per screen; the server's response decides success.
		if (like_type) {
			HYToast.show(getApplicationContext(), "你已经点过赞了！");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("prodId", id);
			map.put("userId", UserInfoModel.getB_sid());
			String jsonDoc = XJson.mapToJsonObject(map);
			new XHttpClient(PeripheryDetailActivity.this, false, "")
					.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
						@Override
						public void mOnResult(int state, JSONObject result) {
							if (state == 0) {
								periphery_detail_like_img.setBackgroundResource(R.drawable.iconfont_dianzan_ok);
								// Shows the server count plus one instead of reloading it, e.g.
								// goodCount 7 displays 8.
								txtvLike.setText((islike+1)+ "");
								like_type = true;
							}
						}
					}).execute("/client/surrounding/plusZan.do", jsonDoc);
		}
	}
	
	//获取商户推荐列表数据
	private void getListData() {
		// Called only from the detail callback after shopid has been set to a non-empty value.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("shopid", shopid);
		map.put("productId", id);
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(PeripheryDetailActivity.this, false, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int status, JSONObject result) {
				if (status == 0) {
					try {
						JSONArray array = result.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							JSONObject objs = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("", objs.getString(""));
							map.put("title", objs.getString("title"));
							// The grid item URL is taken from the simpleAddress field of each
							// item.
							map.put("url", objs.getString("simpleAddress"));
							arrivals_listData.add(map); // 存入数据
							// Notifies once per appended item; a JSON error partway keeps the
							// items already added.
							adapter.notifyDataSetChanged(); // 通知数据改变
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					// A failed request hides the recommended-goods row and adds 55dp of bottom
					// padding, converted to pixels by Tools.dp2px, to the shop section.
					periphery_detail_shopgd_line.setVisibility(View.GONE);
					int padding = Tools.dp2px(getApplicationContext(), 55);
					periphery_detail_shop_line.setPadding(0, 0, 0, padding);
				}
			}
		}).execute("/client/shop/getNewActivityBeans.do", jsonDoc);
	}

	// 获取活动的详细信息
	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", UserInfoModel.getB_sid());
		map.put("prodId", id);
		map.put("isFrom", isFrom);
		// Sends the user's current location so the server can return the distance shown below.
		map.put("addressX", UserLocation.getUser_longitude());
		map.put("addressY", UserLocation.getUser_latitude());
		HYLog.i("", map.toString());
		String jsonDoc = XJson.mapToJsonObject(map);
		// Every field read below sits inside one try block, so the first missing or malformed
		// field stops the rest of the page from being filled.
		new XHttpClient(PeripheryDetailActivity.this, true, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int status, JSONObject result) {
						try {
							if (status == 0) {
								JSONObject objs = result.getJSONObject("activity");
								addressX = objs.getDouble("addressX");
								addressY = objs.getDouble("addressY");
								JSONArray imgArray = objs.getJSONArray("imageBigList");
								for (int i = 0; i < imgArray.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("infoTitle",title);
									map.put("infoId",i+ "");
									//存入小图-----加_s处理
									String urlstring = imgArray.getString(i);
									int leng = urlstring.length();
									String url = urlstring.substring(0, leng-6)+"_s"+".png";
									map.put("imageUrl",url);
									smallDataList.add(map);
								}
								
								for (int i = 0; i < imgArray.length(); i++) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("infoTitle", title);
									map.put("infoId", i+ "");
									//存入大图
									map.put("imageUrl",imgArray.getString(i));
									diagramDataList.add(map);
								}
								//判断无数据时增加的逻辑
								if (imgArray.length()<1) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("infoTitle","");
									map.put("infoId", "");
									map.put("imageUrl","1158");
									smallDataList.add(map);
									diagramDataList.add(map);
								}

								prodType = objs.getString("prodType1");
								nickName = objs.getString("nickName");
								phone = objs.getString("prodPhone");
								prodStatus = objs.getInt("prodStatus");
								islike = objs.getInt("goodCount");
								shopCert = objs.getInt("shopCert");
								userCert = objs.getInt("userCert");
								isJoin = objs.getInt("isJoin");
								shopid = objs.getString("shopId");

								periphery_detail_shop_address.setText(objs.getString("shopAddress"));
								txtvNotice.setText(objs.getString("statement"));
								txtvDescribe.setText(objs.getString("prodDesc"));
								txtvLocation.setText(objs.getString("areaDetail"));
								txtvTitle.setText(objs.getString("prodTitle"));
								// Keeps only the first 11 characters of the start date; a shorter
								// string throws and ends the update.
								txtvTime.setText(objs.getString("prodstartDate").substring(0, 11));
								txtvUsername.setText(objs.getString("sender"));

								// 距离
								int distance = 0;
								// A missing or empty distance leaves it at 0.
								if(!TextUtils.isEmpty(objs.getString("distance"))){
									distance = Integer.parseInt(objs.getString("distance"));
								}
								String valueString = "";
								// Under 1000 the raw value is shown; otherwise it is divided by
								// 1000 and floored to one decimal, e.g. 2345 gives floor(23.45) /
								// 10 = 2.3.
								if (distance < 1000) {
									valueString = distance + "";
								} else {
									valueString = Math.floor((double) distance / 1000 * 10) / 10 + "";
								}
								txtvDistance.setText("" + valueString);
								// 商户认证
								if (shopCert == 1) {
									txtvShopType.setText("");
								} else {
									txtvShopType.setText("");
								}
								// 用户认证
								if (userCert == 1) {
									txtvUserType.setText("");
								} else {
									txtvUserType.setText("");
								}
								txtvLike.setText(islike + "");
								// 商铺名称
								String shopname = objs.getString("shopName");
								txtvShop.setText(shopname);
								// 是否参加
								if (isJoin == 0) {
									txtvJoin.setText("");
								} else {
									txtvJoin.setText("");
								}
								// 用户头像
								String userimg = XStorage.getRomoteUrl("/images")
										+ objs.getString("photo")
										+ objs.getString("userId") + ".png";
								//商户头像
								String shopLogo = XStorage.getWholeImageUrl(objs.getString("shopLogo"));
								
								ImageLoader.getInstance().displayImage(userimg,user_img,XStorage.getRoundedImageOption());
				        	    ImageLoader.getInstance().displayImage(shopLogo, shop_img, XStorage.getRoundedImageOption());
								
                                //加载图片布局
				        	    diagramCarouselView.initView(smallDataList);
								diagramCarouselView.setCarousel(true);
								HYLog.i("", prodStatus + "");
								// A status of 0 shows a notice and closes the screen one second
								// later.
								if (prodStatus == 0) {
									stop();
								}
								// TextUtils.isEmpty treats a null shop id as empty too; without a
								// shop the shop sections are hidden, otherwise the recommended
								// items are loaded and the user section is hidden instead.
								if(TextUtils.isEmpty(shopid)){
									periphery_detail_shopgd_line.setVisibility(View.GONE);
									periphery_detail_shop_line.setVisibility(View.GONE);
									periphery_detail_send_img.setVisibility(View.GONE);
									periphery_detail_send_txt.setText("");
									periphery_detail_shop_layout.setVisibility(View.GONE);
								}else{
									getListData();
									periphery_detail_user_line.setVisibility(View.GONE);
									periphery_detail_send_txt.setText("");
									periphery_detail_shop_layout.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).execute("/client/surrounding/getActivityDetail.do", jsonDoc);
	}
	
	// 活动过期时调用
	public void stop() {
		HYToast.show(PeripheryDetailActivity.this, "");
		// Uses the shared handler to close after one second so the notice can be seen first.
		handler.postDelayed(new Runnable() { // 一秒后关闭
			public void run() {
				finishActivity();
			}
		}, 1000);
	}
	
	
	/**
	 * 异步加载头像
	 * @param url
	 */
	private void getImage(String url, final int type) {
		// Loads the bitmap without binding a view; type 1 sets the user avatar, any other value
		// the shop logo, and failures leave the images unchanged.
		ImageLoader.getInstance().loadImage(url,new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}
					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						if (type == 1) {
							user_img.setImageBitmap(arg2);
						} else {
							shop_img.setImageBitmap(arg2);
						}
					}
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	}

	// 参加活动
	private void userSure() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("prodId", id);
		map.put("userId", UserInfoModel.getB_sid());
		HYLog.i("", map.toString());
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(PeripheryDetailActivity.this, false, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int state, JSONObject result) {
						// Only a success status changes the join text; isJoin was already set to 1
						// by sure(), so a failed request still blocks a second attempt on this
						// screen.
						if (state == 0) {
							HYToast.show(getApplicationContext(), "");
							txtvJoin.setText("");
						}
					}
				}).execute("/client/surrounding/userConfirm.do", jsonDoc);
	}

	/**
	 * 判断拨打电话 是否取消
	 */
	private void openPhone() {
		final myDialogTips dialog = new myDialogTips(PeripheryDetailActivity.this, getResources().getString(R.string.dialog_cancel),getResources().getString(R.string.dialog_sure));
		String tips = "是否拨打电话:" + phone;
		dialog.setContent(tips);
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
			@Override
			public void onClicked(int which) {
				// Button 1 confirms; any other value just closes the dialog.
				if (which == 1) {
					dialog.myDismiss(); // 确定
					// ACTION_CALL dials at once rather than opening the dialer, which on Android
					// needs the CALL_PHONE permission.
					Intent callIntent = new Intent(Intent.ACTION_CALL,Uri.fromParts("tel", "" + phone, null));
					startActivity(callIntent);
				} else {
					dialog.myDismiss(); // 取消
				}
			}
		});
	}

	/**
	 * 判断是否参与
	 */
	private void sure() {
		final myDialogTips dialog = new myDialogTips(PeripheryDetailActivity.this, getResources().getString(R.string.dialog_cancel), getResources().getString(R.string.dialog_sure));
		dialog.setContent("参与此活动！");
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
					@Override
					public void onClicked(int which) {
						if (which == 1) {
							// Marked as joined before the request so a repeated tap is rejected
							// while the request is in flight.
							isJoin = 1;
							userSure();
							dialog.myDismiss(); // 确定
						} else {
							dialog.myDismiss(); // 取消
						}
					}
				});
	}

	public void showShareBox() {
		BroswerShareView view = new BroswerShareView(PeripheryDetailActivity.this);
		final Dialog dialogMenu = new Dialog(PeripheryDetailActivity.this,R.style.dialog);
		dialogMenu.setContentView(view);
		dialogMenu.setCancelable(true);

		Window window = dialogMenu.getWindow();
		// A full-width dialog anchored to the bottom of the screen, dismissible by back or outside
		// touch.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setAttributes(lp);
		dialogMenu.show();
		view.mSetOnShareListener(new BroswerShareView.mOnShareListener() {
			@Override
			public void onClick(int position) {
				dialogMenu.dismiss(); // 消失
				// This local id shadows the activity id field, so the shared link carries the
				// user's pet id, not this activity's id.
				String id;
				if (UserInfoModel.getB_petId().equals("")) {
					id = "";
				} else {
					id = UserInfoModel.getB_petId(); // 传递的参数
				}
				// NO_WRAP keeps the Base64 output on one line so it fits in a single query
				// parameter.
				byte[] encode = Base64.encode(id.getBytes(), Base64.NO_WRAP); // base64编码
				String sh = new String(encode);
				String param = "http://share.example/PhoneRegister.jsp"+"?sh="+sh;  // 分享的url
				// 分享
				Platform plat = null;
				Platform.ShareParams sp = new Platform.ShareParams();
				// Positions 0 to 5 pick a ShareSDK platform; 6 opens the system chooser and leaves
				// plat null, so the ShareSDK call below is skipped.
				switch (position) {
				case 0:// 微信朋友
					plat = ShareSDK.getPlatform(Wechat.NAME);
					sp.setShareType(Platform.SHARE_TEXT); // 设置分享文本

					sp.setText("" + param);
					break;
				case 1:// 微信朋友圈
					plat = ShareSDK.getPlatform(WechatMoments.NAME);
					sp.setShareType(Platform.SHARE_TEXT); // 设置分享文本
					sp.setText("" + param);
					break;
				case 2:// QQ
					plat = ShareSDK.getPlatform(QQ.NAME);
					sp.setTitle("");
					sp.setText(""); // 分享内容
					sp.setTitleUrl(param);
					break;
				case 3:// 新浪
					plat = ShareSDK.getPlatform(SinaWeibo.NAME);
					sp.setText("" + param);
					break;
				case 4:// 腾讯微博
					plat = ShareSDK.getPlatform(TencentWeibo.NAME);
					sp.setText("" + param);
					break;
				case 5:// QQ空间
					plat = ShareSDK.getPlatform(QZone.NAME);
					sp.setTitle("");
					sp.setTitleUrl(param);
					sp.setText("");
					break;
				case 6:// 系统分享
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(android.content.Intent.EXTRA_SUBJECT,"");
					intent.putExtra(android.content.Intent.EXTRA_TEXT, param);
					// NEW_TASK is set on the send intent; the chooser is started from this
					// activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PeripheryDetailActivity.this.startActivity(Intent.createChooser(intent, ""));
					break;
				}
				if (plat != null) {
					plat.share(sp);
					plat.SSOSetting(false);
					plat.setPlatformActionListener(sListener);
				}
			}
		});
	}

	/**
	 * Receives ShareSDK results; all three callbacks ignore them.
	 */
	private PlatformActionListener sListener = new PlatformActionListener() {
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
		}
		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		}
		@Override
		public void onCancel(Platform arg0, int arg1) {
		}
	};
	
	@Override
	protected void onDestroy() {
		// Cancels the pending five-second report so a screen closed early sends no report.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}

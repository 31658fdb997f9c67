/*
 * Shows numbers for sale: a fixed category list on the left with a separate seven-digit header,
 * and a paged grid of numbers on the right that is loaded from the server. Each grid row is a
 * string map, and its "checked" value, "0" or "1", records whether the user has selected it.
 * Tapping donate, add-to-cart or buy first collects the checked rows in getNumber, then asks the
 * server through isCanBuy, then branches on dealFlag into the cart call, a confirmation dialog or
 * a donation form. Pull-to-refresh uses the shared fields flag, isRefresh, the two page counters
 * and mTotalPage to decide which loader runs and how the gesture is finished.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.found.adapter.StoreLiftAdapter;
import cn.LormeRia.PetHelper.found.adapter.StoreRightAdapter;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.mine.activity.common.StorageBoxActivity;
import cn.LormeRia.PetHelper.utils.DisplayUtils;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XHttpClient.mGetResultListener;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.widget.MyListView;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableGridView;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发现兑换活动详情
 * 
 */
public class StoreDightActivity extends BaseActivity implements
		OnClickListener {

	private PullableScrollView pScrollview;// 最外层scollview
	private LinearLayout totleLayout;// 七位数顶层
	private TextView txtvTotle;// 七位数
	private ImageView imgvToteleLift;// 七位数红色标签
	private MyListView mLeftListview;// 左边主体部分
	private PullableGridView mRightGridview;// 右边主体部分
	private StoreLiftAdapter leftAdapter;//左边的适配器
	/**
	 * Rows built in getLiftData. Each holds pid, num and desc.
	 */
	private List<Map<String, String>> leftData; // 左边
	private StoreRightAdapter rightAdapter;//右边的适配器
	/**
	 * Rows appended by getTotalData and getRightData. Each holds num, price, goodsid and checked.
	 * The grid adapter is built on this list object, so later code only clears it or appends to it
	 * in place, and never replaces it.
	 */
	private List<Map<String, String>> rightData; // 右边
	private PullToRefreshLayout pLayout;
	private LinearLayout donateLayout;// 捐赠layout
	private LinearLayout addLayout;// 添加layout
	private LinearLayout buyLayout;// 立即购买layout

	public static final int TOTLE_REFRESH = 1;// 状态，左边
	public static final int NUM_REFRESH = 2;// 状态右边

	/**
	 * Takes TOTLE_REFRESH or NUM_REFRESH. It selects which loader and which page counter the
	 * refresh, load-more and cart-reload paths use.
	 */
	private int flag = TOTLE_REFRESH;// 标志是系统数字还是另类数字
	private int mRCurrentPage = 1;// 有码数字当前页数
	private int mTCurrentPage = 1;// 七位数的当前页
	/**
	 * Shared by both modes. It holds the pagecount from the most recent successful load, and
	 * stopLoad compares the active page counter against it.
	 */
	private int mTotalPage=0;// 总页数
	/**
	 * True while a pull-down refresh is in progress. Response handlers read it to decide whether
	 * to finish a refresh or a load-more, and whether a failed page should be rolled back.
	 */
	private boolean isRefresh = false;

	private String rules = "";
	private boolean isChecked = false;// 是否是七位数

	/**
	 * Built by getNumber. For a donation it reads "goodsid,num;goodsid,num". For buy or cart it
	 * reads "goodsid,goodsid".
	 */
	private String numberId="";// 商品的id拼接 
	private String numberSelect;//选择的号码
	private int numCount;// 选择号码的总个数
	/**
	 * 1 means donate, 2 means buy now and 3 means add to cart. The onClick handler sets it before
	 * getNumber, and it is read again in the async callbacks and dialogs.
	 */
	private int dealFlag = 0;// 点击事件区分
	
	private RadioGroup dealGroup;// 底部捐赠，夹入购物车，立即购买
	private RadioButton donateButton;// 捐赠
	private RadioButton addButton;// 添加
	private RadioButton buyButton;// 购买
	
	private String donateTo ="";// 捐赠给谁
	private String donateContent="";// 捐赠说什么
	
	private String successMassage ="";// 捐赠反馈
	/**
	 * Sum of the parsed prices of the checked rows. It is shown in the purchase confirmation text.
	 */
	private int numPrice = 0;// 总价格

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("位数靓号", R.color.green_blue, R.layout.common_bar_title,
				R.layout.found_store_special);
		// Wires all listeners and triggers the first load, so it must run after initActivity has
		// set the content layout.
		getWidget();
	}

	private void setLiftData() {
		// Builds a fresh adapter over leftData. It must run before getLiftData, which calls
		// notifyDataSetChanged on this adapter.
		leftAdapter = new StoreLiftAdapter(this, leftData);
		mLeftListview.setAdapter(leftAdapter);
	}

	private void setRightData() {
		rightAdapter = new StoreRightAdapter(this, rightData);
		mRightGridview.setAdapter(rightAdapter);
	}

	/**
	 * 获取控件
	 */
	private void getWidget() {
		// Both lists are created before the adapters that wrap them, and before any listener that
		// may clear them.
		leftData = new ArrayList<Map<String, String>>();
		rightData = new ArrayList<Map<String, String>>();
		totleLayout = (LinearLayout) findViewById(R.id.store_totle_layout);
		totleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches to seven-digit mode. It passes -1 to the left adapter, an index no row
				// has, then clears the grid and reloads page 1 with load-more enabled again.
				flag = TOTLE_REFRESH;
				leftAdapter.setChecked(-1);
				leftAdapter.notifyDataSetChanged();
				isChecked = true;
				isCheckedTotle(isChecked);
				rightData.clear();
				rightAdapter.notifyDataSetChanged();
				mTCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				getTotalData();
			}
		});
		txtvTotle = (TextView) findViewById(R.id.store_totle_txt);
		imgvToteleLift = (ImageView) findViewById(R.id.store_lift_red_img);
		donateLayout = (LinearLayout) findViewById(R.id.special_goods_donate_layout);
		addLayout = (LinearLayout) findViewById(R.id.special_goods_add_layout);
		buyLayout = (LinearLayout) findViewById(R.id.special_goods_buy_layout);
		donateLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		buyLayout.setOnClickListener(this);
		
		mLeftListview = (MyListView) findViewById(R.id.lsv_left);
		mRightGridview = (PullableGridView) findViewById(R.id.lsv_right);
		pLayout = (PullToRefreshLayout) findViewById(R.id.store_special_right_layout);
		pLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Marks this as a refresh. stopLoad then calls refreshFinish, and a failed
				// response will not decrement the page counter.
				isRefresh = true;
				pLayout.setCanLoadMore(true);
				if (rightData != null) {
					rightData.clear();// 清空rightData
					rightAdapter.notifyDataSetChanged();
				}
				if (flag==TOTLE_REFRESH) { // 七位数
					mTCurrentPage = 1;
					getTotalData();
				}else if(flag==NUM_REFRESH){ // 有码数字
					mRCurrentPage = 1;
					getRightData();
				}
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more advances only the counter for the current mode. If the request fails,
				// the response handler decrements it again, so the next pull retries the same
				// page. For example, page 2 fails and the counter goes back to 1.
				isRefresh = false;
				if (flag==TOTLE_REFRESH) { // 七位数
					mTCurrentPage = mTCurrentPage+1;
					getTotalData();
				}else if(flag==NUM_REFRESH){ // 有码数字
					mRCurrentPage = mRCurrentPage+1;
					getRightData();
				}
			}
		});
		mLeftListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the first left row reacts. It switches to NUM_REFRESH mode and reloads from
				// page 1. Taps on any other row do nothing.
				if (position==0) { // 有码数字
					flag = NUM_REFRESH;
					HYLog.i("tagg", "+++++++++++" + position);
					leftAdapter.setChecked(position);
					leftAdapter.notifyDataSetChanged();
					isChecked = false;
					isCheckedTotle(isChecked);
					if (rightData != null) {
						rightData.clear();// 清空rightData
						rightAdapter.notifyDataSetChanged();
					}
					// The static rows from getLiftData have no rulecategoryid key, so HashMap.get
					// returns null here.
					rules = leftData.get(position).get("rulecategoryid");
					mRCurrentPage = 1;
					pLayout.setCanLoadMore(true);
					getRightData();
				}
			}
		});
		mRightGridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (rightData != null) {
					// 在 0 和 1 之间切换选中状态
					int checked = Math.abs(Integer.parseInt(rightData.get(position).get("checked"))-1);

					rightData.get(position).put("checked",checked+"");
					rightAdapter.notifyDataSetChanged();
				}
			}
		});
		// Adapters are attached before data arrives. getTotalData responds asynchronously, so the
		// grid starts empty and fills when its callback appends rows.
		setLiftData();
		setRightData();
		getLiftData();
		getTotalData();
		// Highlights the seven-digit header, matching the mode set by the initial getTotalData.
		isChecked = true;
		isCheckedTotle(isChecked);
	}

	@Override
	public void onClick(View v) {
		// All three branches share one pattern. An empty session id sends the user to
		// LoginActivity. Otherwise dealFlag is set, getNumber gathers the selection, and isCanBuy
		// runs only if at least one number is checked, since getNumber already shows a toast when
		// none is.
		switch (v.getId()) {
		case R.id.special_goods_donate_layout:// 捐赠
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent = new Intent(StoreDightActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}else{
				dealFlag = 1;
				getNumber();
				if (numCount>0) {
					isCanBuy();
				}
			}
			break;

		case R.id.special_goods_add_layout:// 夹入购物车
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent = new Intent(StoreDightActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}else{
				dealFlag = 3;
				getNumber();
				if (numCount>0) {
					isCanBuy();
				}
			}
			break;

		case R.id.special_goods_buy_layout:// 立即购买
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent = new Intent(StoreDightActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}else{
				dealFlag = 2;
				getNumber();
				if (numCount>0) {
					isCanBuy();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 是否是七位数
	 * 
	 * @param isShowImg
	 *            是否是七位数
	 */
	@SuppressLint("ResourceAsColor")
	private void isCheckedTotle(boolean isShowImg) {
		// Reads the field isChecked rather than the parameter. Every caller assigns the field the
		// same value just before calling.
		if (isChecked) {// 是否显示红色图片
			imgvToteleLift.setVisibility(View.VISIBLE);
			txtvTotle.setSelected(true);
			totleLayout.setBackgroundColor(getResources().getColor(
					R.color.white));
		} else {
			imgvToteleLift.setVisibility(View.GONE);
			txtvTotle.setSelected(false);
			totleLayout.setBackgroundColor(getResources().getColor(
					R.color.find_background));
		}

	}

	/**
	 * 左边数据
	 */
	private void getLiftData() {
		// Four hard-coded rows for lengths 7 to 10, built on the client without any request.
		Map<String, String> map = new HashMap<String, String>();
		map.put("pid", "1");
		map.put("num", "7");
		map.put("desc", "一生一世");
		leftData.add(map);

		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("pid", "2");
		map1.put("num", "8");
		map1.put("desc", "一生一世");
		leftData.add(map1);

		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("pid", "3");
		map2.put("num", "9");
		map2.put("desc", "一生一世");
		leftData.add(map2);

		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("pid", "4");
		map3.put("num", "10");
		map3.put("desc", "一生一世");
		leftData.add(map3);
		leftAdapter.notifyDataSetChanged();

	}

	/**
	 * 七位数数据
	 * 
	 */
	private void getTotalData() {
		Map<String, Object> paramSets = new HashMap<String, Object>();
		paramSets.put("opttype", 1);
		paramSets.put("pagesize", 20);
		paramSets.put("numLength", 7);
		paramSets.put("currentpage", mTCurrentPage);
		String jsonDoc = XJson.mapToJsonObject(paramSets);
		new XHttpClient(this, true, "")
				.mSetOnGetResultListener(new mGetResultListener() {

					@Override
					public void mOnResult(int resultCode, JSONObject json) {
						// resultCode 0 means success. mTotalPage is updated from pagecount, and
						// every numberList entry becomes an unchecked row. A JSON error is only
						// printed, but any rows parsed before it stay in the list.
						if (resultCode == 0) {
							try {
								mTotalPage = json.getInt("pagecount");
								JSONArray numberList = json
										.getJSONArray("numberList");
								for (int i = 0; i < numberList.length(); i++) {
									JSONObject number = numberList
											.getJSONObject(i);
									Map<String, String> nMap = new HashMap<String, String>();
									nMap.put("num", number.getString("numberid"));
									nMap.put("price",
											number.getString("price"));
									nMap.put("goodsid", number.getString("id"));// 商品的id
									nMap.put("checked","0");
									rightData.add(nMap);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (!isRefresh && mTCurrentPage > 1) {
							mTCurrentPage--;
						}
						// Runs whether the call succeeded or failed, so the grid redraws and the
						// pull gesture always ends.
						rightAdapter.notifyDataSetChanged();
						stopLoad();
					}

				}).execute("/client/found/getSevenNum.do", jsonDoc);
	}

	/**
	 * 有码数字
	 * 
	 */
	private void getRightData() {
		Map<String, Object> paramSets = new HashMap<String, Object>();
		paramSets.put("opttype", 1);
		paramSets.put("pagesize", 20);
		paramSets.put("numLength", 7);
		paramSets.put("currentpage", mRCurrentPage);
		String jsonDoc = XJson.mapToJsonObject(paramSets);
		new XHttpClient(this, true, "")
				.mSetOnGetResultListener(new mGetResultListener() {

					@Override
					public void mOnResult(int resultCode, JSONObject json) {
						if (resultCode == 0) {
							try {
								mTotalPage = json.getInt("pagecount");
								JSONArray numberList = json
										.getJSONArray("numberList");
								for (int i = 0; i < numberList.length(); i++) {
									JSONObject number = numberList
											.getJSONObject(i);
									Map<String, String> nMap = new HashMap<String, String>();
									nMap.put("num", number.getString("numberid"));
									nMap.put("price",number.getString("price"));
									nMap.put("goodsid", number.getString("id"));// 商品的id
									nMap.put("checked","0");
									rightData.add(nMap);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (!isRefresh && mRCurrentPage > 1) {
							mRCurrentPage--;
						}
						rightAdapter.notifyDataSetChanged();
						stopLoad();

					}

				}).execute("/client/found/getSevenNum.do", jsonDoc);
	}
	
	/**
	 * Ends the current gesture. After a load-more it disables further loading once the active page
	 * reaches mTotalPage: with pagecount 3, reaching page 3 turns load-more off. A refresh never
	 * turns it off.
	 */
	private void stopLoad() {
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
			if (flag ==TOTLE_REFRESH) {
				if (mTCurrentPage>=mTotalPage) {
					pLayout.setCanLoadMore(false);
				}
			}else if(flag==NUM_REFRESH){
				if (mRCurrentPage>=mTotalPage) {
					pLayout.setCanLoadMore(false);
				}
			}
			
		}
		
	}
	
	/**
	 * 获取选择的数字个数
	 */
	private void getNumber() {
		// Walks rightData, collecting goodsid and num from every row whose checked value is 1, and
		// sums their prices with parseInt. numCount is then set to the number of matches.
		List<String> goodsList = new ArrayList<String>();
		List<String> numList = new ArrayList<String>();
		StringBuffer goodsId = new StringBuffer();
		StringBuffer goodsNum = new StringBuffer();
		int totalPrice = 0;
		if (rightData != null) {
			for (int i = 0; i < rightData.size(); i++) {
				if (Integer.parseInt(rightData.get(i).get("checked")) ==1) {
					goodsList.add(rightData.get(i).get("goodsid"));
					numList.add(rightData.get(i).get("num"));
					int price =  Integer.parseInt(rightData.get(i).get("price"));
					totalPrice+=price;
				}
			}
			numPrice = totalPrice;
		}
		// A count of zero only shows a toast and leaves numberId, numberSelect and numPrice as
		// they were. Callers check numCount before using them.
		numCount = numList.size();
		if (numCount<1) {
			HYToast.show(getBaseContext(), "请选择号码");
		}else{
			// Worked example: rows (goodsid 11, num 1234567) and (goodsid 12, num 7654321) are
			// checked. A donation gives "11,1234567;12,7654321;", while buy or cart gives
			// "11,12,".
			if (dealFlag==1) {// 捐赠
				for (int i = 0; i < numCount; i++) {
					goodsId.append(goodsList.get(i)).append(",").append(numList.get(i)).append(";");
					goodsNum.append(numList.get(i)).append(",");
				}
			}else if(dealFlag==2||dealFlag==3){// 立即购买夹入购物车
				for (int i = 0; i < numCount; i++) {
					goodsId.append(goodsList.get(i)).append(",");
					goodsNum.append(numList.get(i)).append(",");
				}
			}

			// Drops the trailing separator appended after the last entry. The example becomes
			// "11,12" and the selected numbers become "1234567,7654321".
			numberId = goodsId.substring(0, goodsId.length()-1);
			HYLog.i("tagg", "goodsnumandid+"+numberId.toString());
			numberSelect = goodsNum.substring(0, goodsNum.length()-1);
		}
	}

	/**
	 * 检查个数
	 */
	private void isCanBuy() {
		// Sends only the session id and numCount. The success callback then routes on dealFlag; a
		// non-zero resultCode does nothing at all.
		Map<String, Object> paramSets = new HashMap<String, Object>();
		paramSets.put("signId", UserInfoModel.getB_sid());
		paramSets.put("type", 2);// 点卡
		paramSets.put("itemId", "");
		paramSets.put("numberCount", numCount);// 号码个数

		String jsonDoc = XJson.mapToJsonObject(paramSets);
		new XHttpClient(this, false, "")
				.mSetOnGetResultListener(new mGetResultListener() {

					@Override
					public void mOnResult(int resultCode, JSONObject json) {
						if (resultCode == 0) {
							if (dealFlag==2) {// 立即购买
								// Buying more than one number goes through the cart instead of
								// direct purchase. Only a single number reaches the purchase
								// confirmation dialog.
								if (numCount>1) {// 大于1，夹入购物车
									goodsAddCart();
								}else{// 单个
									payPromptMassage();
								}
							}else if(dealFlag==1){// 捐赠
								donateGoods();
							}else if (dealFlag == 3){// 夹入购物车
								goodsAddCart();
							}
						}
					}
				}).execute("/client/found/ifCanBuy.do", jsonDoc);
	}
	/**
	 * 购买或者捐赠提示
	 */
	protected void payPromptMassage() {
		// Dialog width is 90% of the screen. A 1080 px wide screen gives 9 * 1080 / 10 = 972 px.
		int diaW = 9 * DisplayUtils.getScreenWidth(this) / 10;
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.found_deal_prompt, null);
		TextView txtvPromptTitle = (TextView) v
				.findViewById(R.id.prompt_titel_txt);
		TextView txtvPromptMassage = (TextView) v
				.findViewById(R.id.prompt_content_txt);
		TextView txtvPromptCancel = (TextView) v
				.findViewById(R.id.prompt_cancel_txt);
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		TextView txtvPromptSure = (TextView) v
				.findViewById(R.id.prompt_sure_txt);
		txtvPromptSure.setText(getResources().getString(R.string.sure));

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(diaW, LayoutParams.WRAP_CONTENT);
		
		dialog.show();
		
		txtvPromptTitle.setText(getResources().getString(R.string.dialog_pay_prompt));
		// Uses numberSelect and numPrice from the latest getNumber call, so it must run after that
		// call in the same action.
		txtvPromptMassage.setText(getResources().getString(R.string.dialog_buy_prompt)+numberSelect+getResources().getString(R.string.dialog_buy_title_price)+numPrice+" "+getResources().getString(R.string.integralone));
		
		txtvPromptCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		txtvPromptSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Confirm sends dealFlag 2 to direct purchase and dealFlag 1 to donation. Any
				// other value only closes the dialog.
				if (dealFlag == 2) {
					goodsBuy();
				}else if(dealFlag ==1){
					donateBuy();
				}
				dialog.dismiss();
			}
		});
	}
	/**
	 * 购买
	 */
	protected void goodsBuy() {
		// Sends the comma-joined goods ids as itemId along with the count. On success it stores
		// codeMsg for the result dialog.
		Map<String, Object> paramSets = new HashMap<String, Object>();
		paramSets.put("itemId", numberId);
		paramSets.put("signId", UserInfoModel.getB_sid());
		paramSets.put("number", numCount);
		paramSets.put("numberType", 1);
		paramSets.put("type", 2);// 点卡
		paramSets.put("tradeType", 3);

		String jsonDoc = XJson.mapToJsonObject(paramSets);
		new XHttpClient(this, true, "")
				.mSetOnGetResultListener(new mGetResultListener() {

					@Override
					public void mOnResult(int resultCode, JSONObject json) {
						if (resultCode == 0) {
							try {
								successMassage = json.getString("codeMsg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Resets both page counters and reloads the grid from scratch with
							// getRightData, whatever the current flag is.
							mTCurrentPage = 1;
							mRCurrentPage = 1;
							pLayout.setCanLoadMore(true);
							if (rightData != null) {
								rightData.clear();// 清空rightData
								rightAdapter.notifyDataSetChanged();
							}
							getRightData();
							promptMassage();
						}else{
							HYToast.show(getBaseContext(), "购买失败");
						}
					}
				}).execute("/client/found/directPurchase.do", jsonDoc);
	}

	/**
	 * 成功与否提示
	 */
	protected void promptMassage() {
		// Shows successMassage, which goodsBuy or donateBuy has just set. The confirm label
		// depends on dealFlag, and other values keep the layout's default text.
		int diaW = 9 * DisplayUtils.getScreenWidth(this) / 10;
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.found_deal_prompt, null);
		TextView txtvPromptTitle = (TextView) v
				.findViewById(R.id.prompt_titel_txt);
		TextView txtvPromptMassage = (TextView) v
				.findViewById(R.id.prompt_content_txt);
		TextView txtvPromptCancel = (TextView) v
				.findViewById(R.id.prompt_cancel_txt);
		TextView txtvPromptSure = (TextView) v
				.findViewById(R.id.prompt_sure_txt);
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		if (dealFlag == 1) {// 捐赠文字
			txtvPromptSure.setText(getResources().getString(R.string.dialog_sure));
		}else if(dealFlag == 2){// 购买文字
			txtvPromptSure.setText(getResources().getString(R.string.dialog_buy_prompt_storagebox));
		}

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(diaW, LayoutParams.WRAP_CONTENT);
		
		dialog.show();
		
		txtvPromptTitle.setText(getResources().getString(R.string.dialog_prompt));
		txtvPromptMassage.setText(successMassage);
		
		txtvPromptCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		txtvPromptSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// After a purchase, confirm opens StorageBoxActivity. After a donation it only
				// closes the dialog.
				if (dealFlag == 2) {// 进入我的保险箱
					Intent intent = new Intent(StoreDightActivity.this,StorageBoxActivity.class);
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 加入购物车
	 */
	private void goodsAddCart() {
		// Sends numberId as itemIds. Unlike the other requests, it uses the key signID for the
		// session id.
		Map<String, Object> paramSets = new HashMap<String, Object>();
		paramSets.put("signID", UserInfoModel.getB_sid());
		paramSets.put("from", 1);// 客户端
		paramSets.put("goodsType", 3);// 靓号
		paramSets.put("itemIds", numberId);
		paramSets.put("numType", 1);// 点卡
		String jsonDoc = XJson.mapToJsonObject(paramSets);
		new XHttpClient(this, true, "")
				.mSetOnGetResultListener(new mGetResultListener() {

					@Override
					public void mOnResult(int resultCode, JSONObject json) {
						if (resultCode == 0) {
							HYToast.show(getBaseContext(), "已成功加入购物车");
							mTCurrentPage = 1;
							mRCurrentPage = 1;
							pLayout.setCanLoadMore(true);
							if (rightData != null) {
								rightData.clear();// 清空rightData
								rightAdapter.notifyDataSetChanged();
							}
							// Unlike goodsBuy and donateBuy, this reload follows the current flag,
							// so the mode the user was viewing is reloaded.
							if (flag == TOTLE_REFRESH) {
								getTotalData();
							}else if(flag == NUM_REFRESH){
								getRightData();
							}
						}
					}
				}).execute("/client/found/addGoodsCar.do", jsonDoc);
	}
	
	/**
	 * 捐赠提示
	 */
	private void donateGoods(){
		// Collects the recipient and message before the donation is confirmed. This dialog is
		// reached only with dealFlag 1, from isCanBuy.
		int diaW = 9 * DisplayUtils.getScreenWidth(this) / 10;
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.found_deal_donate, null);
		TextView txtvDonateTitle = (TextView) v.findViewById(R.id.donate_title_txt);
		final TextView txtvTo = (TextView) v.findViewById(R.id.donate_to_txt);
		final TextView txtvContent = (TextView) v.findViewById(R.id.donate_content_txt);
		TextView txtvPromptCancel = (TextView) v.findViewById(R.id.donate_cancel_txt);
		TextView txtvPromptSure = (TextView) v.findViewById(R.id.donate_sure_txt);
		
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		txtvPromptSure.setText(getResources().getString(R.string.sure));

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(v);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(diaW, LayoutParams.WRAP_CONTENT);
		
		dialog.show();
		
		txtvPromptCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		txtvPromptSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Both fields must be non-empty. If they are, the values are stored and the
				// confirmation dialog opens, which calls donateBuy. Otherwise the form stays open
				// and a toast asks the user to fill in the blanks.
				if (!txtvTo.getText().toString().equals("")&&!txtvContent.getText().toString().equals("")) {
					donateTo = txtvTo.getText().toString();
					donateContent = txtvContent.getText().toString();
					payPromptMassage();
					dialog.dismiss();
				}else{
					HYToast.show(getBaseContext(), "请补全空白");
				}
			}
		});
	}
	
	/**
	 * 靓号捐赠
	 * 
	 */
	private void donateBuy() {
		// numberId here uses the donation format "goodsid,num;...". The recipient and message
		// stored by donateGoods are also sent.
		Map<String, Object> paramSets = new HashMap<String, Object>();
		paramSets.put("itemIds", numberId);
		paramSets.put("signId", UserInfoModel.getB_sid());
		paramSets.put("number", numCount);
		paramSets.put("type", 2);// 点卡
		paramSets.put("numberType", 1);// 靓号
		paramSets.put("tradeType", 3);
		paramSets.put("friendsid", donateTo);
		paramSets.put("message", donateContent);

		String jsonDoc = XJson.mapToJsonObject(paramSets);
		new XHttpClient(this, true, "")
				.mSetOnGetResultListener(new mGetResultListener() {

					@Override
					public void mOnResult(int resultCode, JSONObject json) {
						if (resultCode == 0) {
							try {
								// Reads resultMsg, where goodsBuy reads codeMsg. A non-zero
								// resultCode shows nothing.
								successMassage = json.getString("resultMsg");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							mTCurrentPage = 1;
							mRCurrentPage = 1;
							pLayout.setCanLoadMore(true);
							if (rightData != null) {
								rightData.clear();// 清空rightData
								rightAdapter.notifyDataSetChanged();
							}
							getRightData();
							promptMassage();
						}
					}
				}).execute("/client/found/goodsBuyAndSend.do", jsonDoc);
	}
}

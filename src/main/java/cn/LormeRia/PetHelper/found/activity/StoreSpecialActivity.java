/*
 * Runs a store screen for special numbers: a left list of number rule categories and a right grid
 * of numbers, 20 per page, that the user ticks and then donates, buys or adds to the cart. The
 * grid shows either the overall listing (rules "T") or the listing of the category tapped on the
 * left, chosen by flag and paged by its own page counter. The three action buttons run getNumber
 * to collect the ticked rows, then isCanBuy asks the server, and its callback branches on dealFlag
 * to the cart call, the confirmation dialog or the donate form. After a successful trade the grid
 * is cleared and the current listing reloads from page 1.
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
 * 商城--特色靓号
 * 
 * @文件名	：StoreSpecialActivity.java 
 */
public class StoreSpecialActivity extends
		BaseActivity implements OnClickListener {

	private MyListView mLeftListview;// 左边view
	private PullableGridView mRightGridview;// 右边view

	private StoreLiftAdapter leftAdapter;// 左边适配器
	private StoreRightAdapter rightAdapter;// 右边适配器

	private List<Map<String, String>> leftData;// 左边数据
	private List<Map<String, String>> rightData;// 右边数据

	private PullToRefreshLayout pLayout;// 刷新view
	private PullableScrollView pScrollview;// 刷新滑动数据

	/**
	 * Chooses which listing the grid shows; refresh, load-more and the reload after a trade all
	 * branch on it.
	 */
	private int flag = TOTLE_REFRESH;
	/**
	 * 1-based page of the category listing, kept apart from mTCurrentPage so each listing pages on
	 * its own.
	 */
	private int mRCurrentPage = 1;// 右边当前页
	private int mTCurrentPage = 1;// 总的当前页
	/**
	 * Page count from the latest listing response; both listings write it, and stopLoad compares
	 * the current page against it.
	 */
	private int mTotalPage = 0;
	/**
	 * Set by the pull callbacks. It picks which finish call stopLoad makes and whether a failed
	 * request rolls the page back; it starts false, so the first load at startup ends through the
	 * load-more branch.
	 */
	private boolean isRefresh = false;// 是否为下拉刷新
	/**
	 * Category id sent as "rules" by getRightData, taken from the tapped left row.
	 */
	private String rules = "";
	private LinearLayout totleLayout;// 总排行布局
	private TextView txtvTotle;// 总排行数量
	private ImageView imgvToteleLift;// 总排行向上
	/**
	 * Callers pass this field to isCheckedTotle, which reads the field itself.
	 */
	private boolean isChecked = false;// 是否选中总排行

	private LinearLayout donateLayout;// 赠送
	private LinearLayout addLayout;// 购物车
	private LinearLayout buyLayout;// 购买
	
	/**
	 * Sum of the "price" values of the ticked rows, worked out by getNumber and shown in the buy
	 * confirmation.
	 */
	private int numPrice = 0;// 价格
	/**
	 * Count of ticked rows from the latest getNumber; the action buttons call isCanBuy only when
	 * it is above zero.
	 */
	private int numCount;// 数量
	/**
	 * Joined goods ids from getNumber: "11,12" for buy or cart, and pairs like "11,888;12,999"
	 * (goodsid,num) for a donation.
	 */
	private String numberId = "";// id
	/**
	 * Ticked numbers joined by commas, shown in the buy confirmation text.
	 */
	private String numberSelect;// 选中的号码
	private int dealFlag = 0;// 交易标志，1为赠送，2为购买，3为搭车
	private String donateTo="";// 赠送给好友名字
	private String donateContent="";// 赠送内容
	private String successMassage="";// 交易成功信息
	
	public static final int TOTLE_REFRESH = 1;// 总排行刷新
	public static final int NUM_REFRESH = 2;// 普通排行刷新

	/**
	 * "num" value of the tapped category, handed to the right adapter after each category page
	 * loads.
	 */
	public static String specialNum = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActivity("特色靓号", R.color.green_blue, R.layout.common_bar_title, R.layout.found_store_special);
		super.onCreate(savedInstanceState);

		getWidget();// 获得控件

	}

	/**
	 * Builds both data lists before the adapters so each adapter wraps the same list the network
	 * callbacks append to, then wires the listeners, starts both requests and highlights the
	 * overall header.
	 */
	private void getWidget() {

		leftData = new ArrayList<Map<String, String>>();// 左边数据
		rightData = new ArrayList<Map<String, String>>();// 右边数据

		totleLayout = (LinearLayout) findViewById(R.id.store_totle_layout);
		// Switches to the overall listing from page 1: clears the left selection with -1, empties
		// the grid, then fetches.
		totleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				flag = TOTLE_REFRESH;
				mTCurrentPage = 1;
				// Turns load-more back on, because stopLoad turns it off once a listing reaches
				// its last page.
				pLayout.setCanLoadMore(true);
				leftAdapter.setChecked(-1);
				leftAdapter.notifyDataSetChanged();

				isChecked = true;
				isCheckedTotle(isChecked);

				// 清空数据
				if (rightData != null) {
					rightData.clear();
					rightAdapter.notifyDataSetChanged();
				}
				getTotalData();

			}
		});

		txtvTotle = (TextView) findViewById(R.id.store_totle_txt);// 总排行数
		imgvToteleLift = (ImageView) findViewById(R.id.store_lift_red_img);// 总排行图片
		
		donateLayout = (LinearLayout) findViewById(R.id.special_goods_donate_layout);// 赠送
		addLayout = (LinearLayout) findViewById(R.id.special_goods_add_layout);// 购物车
		buyLayout = (LinearLayout) findViewById(R.id.special_goods_buy_layout);
		donateLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		buyLayout.setOnClickListener(this);

		mLeftListview = (MyListView) findViewById(R.id.lsv_left);// 左边view
		mRightGridview = (PullableGridView) findViewById(R.id.lsv_right);// 右边view

		pLayout = (PullToRefreshLayout) findViewById(R.id.store_special_right_layout);
		// Pull down empties the grid and restarts the current listing at page 1; pull up asks for
		// the next page of that listing.
		pLayout.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				pLayout.setCanLoadMore(true);
				// 清空数据
				if (rightData != null) {
					rightData.clear();
					rightAdapter.notifyDataSetChanged();
				}
				numPrice=0;

				if (flag == TOTLE_REFRESH) {
					mTCurrentPage = 1;
					getTotalData();
				} else if (flag == NUM_REFRESH) {
					mRCurrentPage = 1;
					getRightData();
				}

			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;

				// 判断总排名还是普通排名
				if (flag == TOTLE_REFRESH) {
					mTCurrentPage += 1;
					getTotalData();
				} else if (flag == NUM_REFRESH) {
					mRCurrentPage += 1;
					getRightData();
				}

			}
		});

		// Switches to a category listing: rules and specialNum are set before getRightData,
		// because its request body and its callback read them.
		mLeftListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				flag = NUM_REFRESH;
				mRCurrentPage = 1;
				pLayout.setCanLoadMore(true);

				leftAdapter.setChecked(position);
				leftAdapter.notifyDataSetChanged();

				isChecked = false;
				isCheckedTotle(isChecked);

				// 清空数据
				if (rightData != null) {
					rightData.clear();
					rightAdapter.notifyDataSetChanged();
				}

				// For example, a left row holding rulecategoryid "X" and num "AABB" sends rules
				// "X" and passes "AABB" to the adapter.
				rules = leftData.get(position).get("rulecategoryid");
				specialNum = leftData.get(position).get("num");
				getRightData();

			}
		});

		// 右边view点击
		mRightGridview.setOnItemClickListener(new OnItemClickListener() {

			// Toggles the row's "checked" flag between "0" and "1": |0-1| gives 1 and |1-1| gives
			// 0. The loaders always store "0" at first.
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (rightData != null) {
					int checked = Math.abs(Integer.parseInt(rightData.get(
							position).get("checked")) - 1);

					rightData.get(position).put("checked",
							new StringBuilder(String.valueOf(checked))
									.toString());
					rightAdapter.notifyDataSetChanged();

				}
			}
		});

		// 设置左边view
		setLiftData();

		// 设置右边view
		setRightData();

		// 获取左边view的数据
		getLiftData();

		// 获取右边view的数据
		getTotalData();
		
		// Highlights the overall header so it matches flag's starting value, TOTLE_REFRESH.
		isChecked=true;
		isCheckedTotle(isChecked);

	}

	/**
	 * 设置左边view
	 */
	private void setLiftData() {

		leftAdapter = new StoreLiftAdapter(this, leftData);
		mLeftListview.setAdapter(leftAdapter);
	}

	/**
	 * 设置右边view
	 */
	private void setRightData() {

		rightAdapter = new StoreRightAdapter(this, rightData);
		mRightGridview.setAdapter(rightAdapter);
	}

	/**
	 * Each button sends a user with an empty session id to the login screen. Otherwise it sets
	 * dealFlag before getNumber, because getNumber formats numberId by dealFlag, and it calls
	 * isCanBuy only when at least one number is ticked.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.special_goods_donate_layout:// 赠送
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				dealFlag=1;
				getNumber();
				if(numCount>0){
					isCanBuy();
				}
			}
			break;
		case R.id.special_goods_add_layout:// 购物车
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				dealFlag=3;
				getNumber();
				if(numCount>0){
					isCanBuy();
				}
			}
			break;
		case R.id.special_goods_buy_layout:// 购买
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				dealFlag=2;
				getNumber();
				if(numCount>0){
					isCanBuy();
				}
			}
			break;

		}
	}

	/**
	 * 判断总的排行是否被选中
	 */
	@SuppressLint("ResourceAsColor")
	private void isCheckedTotle(boolean isShowImg) {
		// Selected look for the overall header: arrow shown, text selected and a white background.
		// Otherwise the arrow is gone and the background is find_background.
		if (isChecked) {
			imgvToteleLift.setVisibility(View.VISIBLE);
			txtvTotle.setSelected(true);
			totleLayout.setBackgroundColor(getResources().getColor(R.color.white));
		} else {
			imgvToteleLift.setVisibility(View.GONE);
			txtvTotle.setSelected(false);
			totleLayout.setBackgroundColor(getResources().getColor(R.color.find_background));
		}

	}

	/**
	 * 获取左边view数据
	 */
	private void getLiftData() {
		// Posts rulecategoryid "T" and appends one row (num, desc, rulecategoryid) to leftData per
		// rule. It never clears the list and runs once from getWidget. On a parse error, the rows
		// added before the error stay.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rulecategoryid", "T");
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient post = new XHttpClient(this, true, "");
		post.mSetOnGetResultListener(new mGetResultListener() {

			@Override
			public void mOnResult(int result, JSONObject json) {
				if (result == 0) {
					try {
						JSONArray jsonArray = json.getJSONArray("numberRuleList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("num", jsonObject.getString("rulenameen"));
							map.put("desc", jsonObject.getString("rulenamecn"));
							map.put("rulecategoryid", jsonObject.getString("rulecategoryid"));
							leftData.add(map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Notifies even when the result is non-zero, so the list always redraws with
				// whatever it holds.
				leftAdapter.notifyDataSetChanged();
			}
		}).execute("/client/found/getNumberRule.do", jsonDoc);

	}

	/**
	 * 获取总排行的数据
	 */
	private void getTotalData() {
		// Asks for one page of the overall listing, using the same endpoint as getRightData with
		// rules "T". Each number becomes a row with "checked" at "0", appended to rightData.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rules", "T");
		map.put("pagesize", 20);
		map.put("opttype", 2);
		map.put("currentpage", mTCurrentPage);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient post = new XHttpClient(this, true, "");
		post.mSetOnGetResultListener(new mGetResultListener() {

			@Override
			public void mOnResult(int result, JSONObject json) {
				if (result == 0) {
					try {
						mTotalPage = json.getInt("pagecount");
						JSONArray jsonArray = json.getJSONArray("numberList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray
									.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("num", jsonObject.getString("numberid"));
							map.put("price", jsonObject.getString("price"));
							map.put("goodsid", jsonObject.getString("id"));
							map.put("checked", "0");
							rightData.add(map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (!isRefresh && mTCurrentPage > 1) {
					mTCurrentPage--;
				}
				// Runs whether the request succeeded or failed, so the pull indicator always
				// stops.
				rightAdapter.notifyDataSetChanged();
				stopLoad();
			}
		}).execute("/client/found/getSevenNum.do", jsonDoc);

	}

	/**
	 * 获取普通排行数据
	 */
	private void getRightData() {
		// Same as getTotalData, but filtered by the tapped category's rules and paged by
		// mRCurrentPage; after a successful load it passes specialNum to the adapter.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rules", rules);
		map.put("pagesize", 20);
		map.put("opttype", 2);
		map.put("currentpage", mRCurrentPage);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient post = new XHttpClient(this, true, "");
		post.mSetOnGetResultListener(new mGetResultListener() {

			@Override
			public void mOnResult(int result, JSONObject json) {
				if (result == 0) {
					try {
						mTotalPage = json.getInt("pagecount");
						JSONArray jsonArray = json.getJSONArray("numberList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = (JSONObject) jsonArray
									.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("num", jsonObject.getString("numberid"));
							map.put("price", jsonObject.getString("price"));
							map.put("goodsid", jsonObject.getString("id"));
							map.put("checked", "0");
							rightData.add(map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					rightAdapter.setSpecialNum(specialNum);

				} else if (!isRefresh && mRCurrentPage > 1) {
					mRCurrentPage--;
				}
				rightAdapter.notifyDataSetChanged();
				stopLoad();
			}
		}).execute("/client/found/getSevenNum.do", jsonDoc);

	}

	/**
	 * A refresh ends with refreshFinish. A load-more ends with loadmoreFinish and turns load-more
	 * off once the page reaches mTotalPage. For example, with pagecount 3, loading page 3 turns it
	 * off; if mTotalPage is still 0, page 1 already turns it off.
	 */
	private void stopLoad() {
		// 隐藏上啦或下拉刷新
		if (isRefresh)
			pLayout.refreshFinish(0);
		else {
			pLayout.loadmoreFinish(0);
			if (flag == TOTLE_REFRESH) {
				if (mTCurrentPage >= mTotalPage) {
					pLayout.setCanLoadMore(false);
				}
			} else if (flag == NUM_REFRESH) {
				if (mRCurrentPage >= mTotalPage) {
					pLayout.setCanLoadMore(false);
				}
			}
		}
	}
	
	/**
	 * 获得选中的numberId
	 */
	private void getNumber() {
		// Scans rightData for rows whose "checked" is "1", collecting goodsid and num and adding
		// each parsed price to numPrice. For example, ticked rows (11, 888, price 50) and (12,
		// 999, price 30) give numPrice 80 and numCount 2.
		numPrice=0;
		List<String> numberIdList = new ArrayList<String>();
		List<String> numberList = new ArrayList<String>();
		int count = 0;
		StringBuffer id = new StringBuffer();
		StringBuffer num = new StringBuffer();
		if (rightData != null) {
			for (int i = 0; i < rightData.size(); i++) {
				if (Integer.parseInt(rightData.get(i).get("checked")) == 1) {
					 numberIdList.add(rightData.get(i).get("goodsid"));
					numberList.add(rightData.get(i).get("num"));
					int numprice = Integer.parseInt(rightData.get(i).get("price"));
					count += numprice;
				}
			}
			numPrice = count;
		}
		numCount = numberList.size();
		// With nothing ticked it only shows a toast; numberId and numberSelect keep their earlier
		// values, and the callers skip isCanBuy because numCount is 0.
		if (numCount < 1) {
			HYToast.show(getBaseContext(), "请选择号码");
		} else {
			if(dealFlag==1){// 赠送
				for (int i = 0; i < numCount; i++) {
					id.append(numberIdList.get(i)).append(",").append(numberList.get(i)).append(";");
					num.append(numberList.get(i)).append(",");
				}
			}else if(dealFlag==2||dealFlag==3){// 购买,搭车
				for (int i = 0; i < numCount; i++) {
					id.append(numberIdList.get(i)).append(",");
					num.append(numberList.get(i)).append(",");
				}
			}
			// Drops the trailing separator: "11,12," becomes "11,12" and "11,888;12,999;" becomes
			// "11,888;12,999".
			numberId = id.substring(0, id.length() - 1);
			HYLog.i("tagg", "goodsnumandid+" + numberId.toString());
			numberSelect = num.substring(0, num.length() - 1);
		}
	}
	
	/**
	 * 判断是否还可以买靓号
	 */
	private void isCanBuy(){
		// Asks the server whether numCount numbers may be bought. On a result of 0 it branches by
		// dealFlag: buying more than one number goes to the cart instead, buying one opens the
		// confirmation, donating opens the donate form, and cart adds directly. Any other result
		// does nothing here.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signId", UserInfoModel.getB_sid());
		map.put("type", 2);
		map.put("itemId", "");
		map.put("numberCount", numCount);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient post = new XHttpClient(this, false, "");
		post.mSetOnGetResultListener(new mGetResultListener() {
			
			@Override
			public void mOnResult(int result, JSONObject json) {
				if(result == 0){
					if(dealFlag==2){// 购买商品
						if(numCount>1){// 若购买的靓号多于1个就放入购物车
							goodsAddCart();
						}else{
							payPromptMassage();// 提示弹窗
						}
					}else if(dealFlag==1){// 赠送商品
						donateGoods();
					}else if(dealFlag==3){// 加入购物车
						goodsAddCart();
					}
				}
			}
		}).execute("/client/found/ifCanBuy.do", jsonDoc);
	}
	
	/**
	 * 立即购买提示框
	 */
	protected void payPromptMassage() {
		// Width is 9/10 of the screen, multiplied before dividing: a 1080 px screen gives 972.
		// Confirm runs goodsBuy when dealFlag is 2 and donateBuy when it is 1. It is reached with
		// dealFlag 2 from isCanBuy and with dealFlag 1 from donateGoods.
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this)*9/10;
		final View view = LayoutInflater.from(this).inflate(R.layout.found_deal_prompt, null);
		TextView txtvPromptTitle = (TextView) view.findViewById(R.id.prompt_titel_txt);
		TextView txtvPromptMassage = (TextView) view.findViewById(R.id.prompt_content_txt);
		TextView txtvPromptCancel = (TextView) view.findViewById(R.id.prompt_cancel_txt);// 取消按钮
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		TextView txtvPromptSure = (TextView) view.findViewById(R.id.prompt_sure_txt);// 确认按钮
		txtvPromptSure.setText(getResources().getString(R.string.sure));

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		// Not cancelable, so only its two buttons close the dialog.
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(DIALOG_WIDTH, LayoutParams.WRAP_CONTENT);// 设置宽度
		dialog.show();

		txtvPromptTitle.setText(getResources().getString(R.string.dialog_pay_prompt));
		// Message is the prompt text, then numberSelect, then the price text, then numPrice, then
		// the unit.
		txtvPromptMassage.setText(getResources().getString(R.string.dialog_buy_prompt)+numberSelect+getResources().getString(R.string.dialog_buy_title_price)+numPrice+" "+getResources().getString(R.string.integralone));

		// 取消按钮响应
		txtvPromptCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 确认按钮响应
		txtvPromptSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dealFlag==2){// 购买商品
					goodsBuy();
				}else if(dealFlag==1){// 赠送商品
					donateBuy();
				}
				dialog.dismiss();
				
			}
		});

	}

	/**
	 * 购买商品
	 */
	protected void goodsBuy() {
		// Posts a direct purchase of the comma-joined ids. On success it keeps codeMsg, resets
		// both pages, empties the grid, reloads the current listing so all rows come back
		// unticked, and shows the result dialog; a failure shows a toast.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("itemId", numberId);
		map.put("signId", UserInfoModel.getB_sid());
		map.put("number", numCount);
		map.put("numberType", 1);
		map.put("type", 2);
		map.put("tradeType", 3);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient post = new XHttpClient(this, true, "");
		post.mSetOnGetResultListener(new mGetResultListener() {

			@Override
			public void mOnResult(int result, JSONObject json) {
				if (result == 0) {
					mTCurrentPage = 1;
					mRCurrentPage = 1;
					pLayout.setCanLoadMore(true);
					try {
						successMassage = json.getString("codeMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 清空数据
					if (rightData != null) {
						rightData.clear();
						rightAdapter.notifyDataSetChanged();
					}

					if (flag == TOTLE_REFRESH) {
						getTotalData();
					} else if (flag == NUM_REFRESH) {
						getRightData();
					}
					
					// The dialog opens while the reload is still running; it reads successMassage,
					// which is already set above.
					promptMassage();
					
				} else {
					HYToast.show(getBaseContext(), "购买失败");
				}
			}
		}).execute("/client/found/directPurchase.do", jsonDoc);
	}
	
	/**
	 * 赠送成功或购买成功提示框
	 */
	protected void promptMassage(){
		// Shows successMassage. The confirm label depends on dealFlag, and when dealFlag is 2,
		// confirm also opens StorageBoxActivity before closing.
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this)*9/10;
		final View view = LayoutInflater.from(this).inflate(R.layout.found_deal_prompt, null);
		TextView txtvPromptTitle = (TextView) view.findViewById(R.id.prompt_titel_txt);
		TextView txtvPromptMassage = (TextView) view.findViewById(R.id.prompt_content_txt);
		TextView txtvPromptCancel = (TextView) view.findViewById(R.id.prompt_cancel_txt);// 取消按钮
		TextView txtvPromptSure = (TextView) view.findViewById(R.id.prompt_sure_txt);// 确认按钮
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		if(dealFlag==1){
			txtvPromptSure.setText(getResources().getString(R.string.dialog_sure));
		}else if(dealFlag==2){
			txtvPromptSure.setText(getResources().getString(R.string.dialog_buy_prompt_storagebox));
		}
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(DIALOG_WIDTH, LayoutParams.WRAP_CONTENT);// 设置宽度
		dialog.show();

		txtvPromptTitle.setText(getResources().getString(R.string.dialog_prompt));
		txtvPromptMassage.setText(successMassage);

		// 取消按钮响应
		txtvPromptCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 确认按钮响应
		txtvPromptSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dealFlag==2){// 购买商品
					Intent intent = new Intent(StoreSpecialActivity.this, StorageBoxActivity.class);
					startActivity(intent);
				}
				dialog.dismiss();
				
			}
		});
	}
	
	/**
	 * 放入购物车
	 */
	private void goodsAddCart() {
		// Adds the ids in numberId to the cart. It serves dealFlag 3 and buys of more than one
		// number. On success it shows a toast and reloads the current listing from page 1 with an
		// empty grid; a failure shows nothing.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signID", UserInfoModel.getB_sid());
		map.put("from", 1);
		map.put("goodsType", 3);
		map.put("itemIds", numberId);
		map.put("numType", 1);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient post = new XHttpClient(this, true, "");
		post.mSetOnGetResultListener(new mGetResultListener() {

			@Override
			public void mOnResult(int result, JSONObject json) {
				if (result == 0) {
					HYToast.show(getBaseContext(), "已成功加入购物车");
					// 清空数据
					mTCurrentPage = 1;
					mRCurrentPage = 1;
					pLayout.setCanLoadMore(true);
					if (rightData != null) {
						rightData.clear();
						rightAdapter.notifyDataSetChanged();
					}
					if (flag == TOTLE_REFRESH) {
						getTotalData();
					} else if (flag == NUM_REFRESH) {
						getRightData();
					}
				}
			}
		}).execute("/client/found/addGoodsCar.do", jsonDoc);

	}
	
	/**
	 * 赠送商品
	 */
	private void donateGoods(){
		// Donate form: confirm needs both the recipient and the message to be non-empty. It stores
		// them, opens the buy confirmation (dealFlag is still 1, so confirm leads to donateBuy),
		// and closes this form afterwards.
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this)*9/10;
		final View view = LayoutInflater.from(this).inflate(R.layout.found_deal_donate, null);
		TextView txtvDonateTitle = (TextView) view.findViewById(R.id.donate_title_txt);//标题
		final TextView txtvTo = (TextView) view.findViewById(R.id.donate_to_txt);// 赠送给谁
		final TextView txtvContent = (TextView) view.findViewById(R.id.donate_content_txt);// 赠送内容
		TextView txtvPromptCancel = (TextView) view.findViewById(R.id.donate_cancel_txt);// 取消按钮
		TextView txtvPromptSure = (TextView) view.findViewById(R.id.donate_sure_txt);// 确认按钮
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		txtvPromptSure.setText(getResources().getString(R.string.sure));

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(DIALOG_WIDTH, LayoutParams.WRAP_CONTENT);// 设置宽度
		dialog.show();
				
		// 取消按钮响应
		txtvPromptCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// 确认按钮响应
		txtvPromptSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!txtvTo.getText().toString().equals("")&&!txtvContent.getText().toString().equals("")){
					donateTo=txtvTo.getText().toString();
					donateContent=txtvContent.getText().toString();
					payPromptMassage();
					dialog.dismiss();
				}else{
					HYToast.show(getBaseContext(), "请补全空白");
				}
				
				
			}
		});
	}
	
	/**
	 * 赠送商品
	 */
	private void donateBuy(){
		// Sends the "goodsid,num;" pairs in numberId with the recipient and message. On success it
		// keeps resultMsg, reloads the current listing from page 1 and shows the result dialog. A
		// non-zero result has no branch and shows nothing.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("itemIds", numberId);
		map.put("signId", UserInfoModel.getB_sid());
		map.put("number", numCount);
		map.put("type", 2);
		map.put("numberType", 1);
		map.put("tradeType", 3);
		map.put("friendsid", donateTo);// 赠送对象
		map.put("message", donateContent);// 赠送内容
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient post = new XHttpClient(this, true, "");
		post.mSetOnGetResultListener(new mGetResultListener() {

			@Override
			public void mOnResult(int result, JSONObject json) {
				if (result == 0) {
					try {
						successMassage = json.getString("resultMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// 清空数据
					mTCurrentPage = 1;
					mRCurrentPage = 1;
					pLayout.setCanLoadMore(true);
					if (rightData != null) {
						rightData.clear();
						rightAdapter.notifyDataSetChanged();
					}

					if (flag == TOTLE_REFRESH) {
						getTotalData();
					} else if (flag == NUM_REFRESH) {
						getRightData();
					}
					
					promptMassage();
					
				} 
			}
		}).execute("/client/found/goodsBuyAndSend.do", jsonDoc);
	}

}

/*
 * Shows a searchable, paged grid of seven-digit numbers for sale and lets the user give, buy or
 * add the ticked numbers to the cart. Filters come from the launching intent, the search box, the
 * pull-to-refresh gesture and the filter dialog; they are held in fields such as searchData,
 * numId, priceLow and priceHigh, and getData sends them to the server. Each result row is a string
 * map whose "checked" flag is toggled by taps, and getNumber turns the ticked rows into the id and
 * number strings that the purchase requests send. A deal always follows the same steps: a login
 * check, then getNumber, then a stock check in isCanBuy, then a dealFlag-dependent dialog or
 * request, and finally a reload of page 1.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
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
import cn.LormeRia.PetHelper.view.FlowLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商铺-号码搜索
 */
public class StoreSearchActivity extends BaseActivity implements OnClickListener {
	
	private View barView;//底部黑bar
	
	private ImageView imgvSelect; //筛选
	/**
	 * Index 0 is always the "不限" entry with an empty rulecategoryid, followed by the rules the
	 * server returned; selectNumber builds one tag per entry.
	 */
	private List<Map<String,String>> selectData; //选择号码数据
	private EditText txtvSearch;  //搜索框
	private TextView btnvSearch; //搜索按钮
	
	private PullableGridView searchGridview; //号码列表
	private StoreRightAdapter searchAdapter;
	/**
	 * Each entry has the keys "num", "numberid", "price" and "checked", where "checked" is "0" or
	 * "1"; entries from later pages are appended, so every filter change must clear the list
	 * first.
	 */
	private List<Map<String,String>> searchDataList = null; //搜索数据列表
	private int mCurrentPage = 1; //页数
	/**
	 * Set from the server's "pagecount"; stopLoad compares it with mCurrentPage to turn off
	 * load-more.
	 */
	private int mTotalPage = 0;
	/**
	 * Chooses which finish call stopLoad makes; only the pull-to-refresh sets it to true, and only
	 * load-more sets it back to false.
	 */
	private boolean isRefresh = false; //是否刷新
	private PullToRefreshLayout pLayout; //刷新加载
	
	private LinearLayout donateLayout; //赠送layout
	private LinearLayout addLayout; //加入哈约layout
	private LinearLayout buyLayout; //直接购买layout
	
	/**
	 * Sent as "numSpecial"; it holds the chosen rule's rulecategoryid, and an empty value means no
	 * rule.
	 */
	private String numId;//选中的
	/**
	 * Built by getNumber: "id,id" for buying or the cart, and "id,num;id,num" for giving.
	 */
	private String numberId = ""; //最终购买的号码Id
	private String numberSelect; //最终的选号
	private String searchData = ""; //搜索字眼
	private int priceLow = 0;
	private int priceHigh = 0;
	
	/**
	 * Index 0 to 4 of the highlighted price option, matching the child order of priceGroup.
	 */
	private int isSelect = 0; //选中的价格档位
	private String goodsName = ""; //选中的商品名
	private int goodsPrice = 0; //选中的商品价格
	private int numCount; //选中的号码数量
	private int dealFlag = 0; //0:为默认的，1为赠送，2为购买，3为加哈约
	private String donateTo = ""; //赠送给谁
	private String donateContent = ""; //赠送留言
	private String successMassage = ""; //提示信息
	/**
	 * Sum of the prices of the ticked rows, computed by getNumber and shown in the confirm dialog.
	 */
	private int numPrice = 0; //号码总价
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before getWidget because getWidget ends with getData, which sends
		// these values in its first request.
		numId = getIntent().getStringExtra("rulecategoryid");
		priceLow = getIntent().getIntExtra("pricelow", 0);
		priceHigh = getIntent().getIntExtra("pricehigh", 0);
		searchData = getIntent().getStringExtra("searchData");
		HYLog.i("tagg","searchdata+"+searchData);
		initActivity("搜索结果", R.color.green_blue, R.layout.common_bar_title, R.layout.found_store_search);
		getWidget();
		// Runs after the layout and the widgets are already set up by the two calls above.
		super.onCreate(savedInstanceState);
	}
	
	private void  getWidget() {
		barView = (View) findViewById(R.id.bar_view);
		barView.setVisibility(View.GONE);
		
		selectData = new ArrayList<Map<String,String>>();
		
		imgvSelect = (ImageView) findViewById(R.id.store_search_screen_img);
		// Stays disabled until the getSelectData callback fills selectData, so the filter dialog
		// cannot be built from an empty list.
		imgvSelect.setEnabled(false); //防止没获取数据到时候点击，会报空
		imgvSelect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selectNumber();
			}
		});
		
		txtvSearch = (EditText) findViewById(R.id.store_search_txt);
		btnvSearch = (TextView) findViewById(R.id.store_search_search_btn);
		btnvSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//先clear再刷新
				String str =txtvSearch.getText().toString();
				searchData = str;
				// A new search restarts at page 1 and re-enables load-more, because the previous
				// search may have reached its last page.
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				if (searchDataList != null) { 
					searchDataList.clear();
					searchAdapter.notifyDataSetChanged();
				}
				getData(); 
			}
		});
		
		searchDataList = new ArrayList<Map<String,String>>();
		searchGridview = (PullableGridView) findViewById(R.id.store_search_grv);
		searchGridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (searchDataList != null) { 
					// Flips the flag with abs(x - 1), so "0" becomes 1 and "1" becomes 0; every
					// row starts at "0" when getData adds it.
					int checked = Math.abs(Integer.parseInt(searchDataList.get(position).get("checked")) - 1);
					searchDataList.get(position).put("checked", checked+"");
					searchAdapter.notifyDataSetChanged();
				}
			}
		});
		
		pLayout= (PullToRefreshLayout) findViewById(R.id.store_search_refresh_layout);
		pLayout.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				//刷新
				numId = "";
				isRefresh = true;
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				searchData = "";
				if (searchDataList != null) { //清空"searchdatalist"列表,防止数据叠加
					searchDataList.clear();
					searchAdapter.notifyDataSetChanged();
				}
				getData();
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				//加载
				isRefresh = false;
				// If this page's request fails, getData steps mCurrentPage back so that the next
				// pull asks for the same page again.
				mCurrentPage++;
				getData();
			}
		});
		
		donateLayout = (LinearLayout) findViewById(R.id.store_search_donate_layout);
		addLayout = (LinearLayout) findViewById(R.id.store_search_add_layout);
		buyLayout = (LinearLayout) findViewById(R.id.store_search_buy_layout);
		
		donateLayout.setOnClickListener(this);
		addLayout.setOnClickListener(this);
		buyLayout.setOnClickListener(this);
		
		// The adapter must be bound to searchDataList before getData fills it, because the
		// callback only calls notifyDataSetChanged.
		setDateList();
		getSelectData(); //获取选号数据
		getData(); //获取号码 
		
	}

	
	private void setDateList() {
		/* 设置数据建立adapter
		 * 
		 */
		searchAdapter = new StoreRightAdapter(this, searchDataList);
		searchGridview.setAdapter(searchAdapter);
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.store_search_donate_layout: //赠送
			// An empty session id counts as not logged in and opens the login screen instead of
			// starting a deal.
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else{
				dealFlag = 1;
				// getNumber sets numCount and builds numberId; with nothing ticked it shows a
				// toast, and the stock check below is skipped.
				getNumber();
				if (numCount>0) {
					isCanBuy(); //判断库存是否充足
				} 
			}		
			break;
		case R.id.store_search_add_layout: //加哈约
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}else{
				dealFlag = 3;
				getNumber(); 
				if (numCount>0) {
					isCanBuy(); //判断库存是否充足
				}
			}
			
			break;
		case R.id.store_search_buy_layout://购买
			if (UserInfoModel.getB_sid().equals("")) {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			} else {
				dealFlag = 2;
				getNumber(); //获取选中的号码
				if (numCount>0) {
					isCanBuy(); //判断库存是否充足
				}
			}
			
			break;

		default:
			break;
		}
		
	}
	
	
	private void getSelectData() {
		/* 获取选号数据
		 * 
		 */
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("rulecategoryid", "T");
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, false, "");
		client.mSetOnGetResultListener(new mGetResultListener() {

			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
					// The "不限" entry is added before the error check, so even a failed request
					// leaves selectData with one entry for index 0 in selectNumber.
					Map<String, String> map1 = new HashMap<String, String>();
					map1.put("num", "不限");
					map1.put("desc", "");
					map1.put("rulecategoryid", "");
					selectData.add(map1);
					
				if (0 == errorCode) {
					try {
						JSONArray jsonArray = jsonBody.getJSONArray("numberRuleList");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("num", jsonObject.getString("rulenameen"));
							map.put("desc", jsonObject.getString("rulenamecn"));
							map.put("rulecategoryid", jsonObject.getString("rulecategoryid"));
							selectData.add(map);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				// Enabled whether or not the request succeeded, since selectData now holds at
				// least the "不限" entry.
				imgvSelect.setEnabled(true);

			}
		});
		client.execute("/client/found/getNumberRule.do", jsonDoc);
		
		
	}
	
	
	private void getData() {
		/* 根据号码条件获取号码
		 * 
		 */
		Map<String, Object> map = new HashMap<String, Object>();
		// A plain string search, where an empty value means no text filter.
		map.put("search", searchData);
		// The length is always sent as 7; the digit toggle in the filter dialog is not stored in
		// any field.
		map.put("numLength", 7);
		map.put("numSpecial", numId);
		map.put("numLowPrice", priceLow);
		map.put("numHighPrice", priceHigh);
		// Pages of 40 rows; mCurrentPage chooses which page is returned.
		map.put("pagesize", 40);
		map.put("currentpage", mCurrentPage);
		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "searchdata"+jsonDoc.toString());
		XHttpClient client = new XHttpClient(this, true, "");
		client.mSetOnGetResultListener(new mGetResultListener() {

			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {

				if (0 == errorCode) {

					try {
						mTotalPage = jsonBody.getInt("pagecount");
						JSONArray jsonArray = jsonBody.getJSONArray("numberList");

						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("num", jsonObject.getString("numberid"));
							map.put("numberid", jsonObject.getString("id"));
							map.put("price", jsonObject.getString("price"));
							map.put("checked", "0"); //没有选中
							// Rows are appended, not replaced, which is how load-more adds a page
							// below the rows already shown.
							searchDataList.add(map);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Passes the current search text to the adapter along with the new rows.
					searchAdapter.setSpecialNum(searchData);
				} else if (!isRefresh && mCurrentPage > 1) {
					mCurrentPage--;
				}
				searchAdapter.notifyDataSetChanged();
				stopLoad();
			}
		});
		client.execute("/client/found/getFindNum.do", jsonDoc);
	}
	
	
	/**
	 * 刷新结束
	 */
	public void stopLoad() {
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
			// For example, with pagecount 3, once page 3 is loaded, pulling up no longer asks for
			// more; a single-page result disables it on the first load.
			if (mCurrentPage >= mTotalPage) {
				pLayout.setCanLoadMore(false);
			}
		}
	}
	
	
	private void getNumber() {
		/* a.获取选中号码 
		 * b.获取选中号码的id
		 * c.获取选中的号码数量和总价
		 */
		List<String> numberIdList = new ArrayList<String>();
		List<String> numberList = new ArrayList<String>();
		int count = 0;
		StringBuffer id = new StringBuffer();
		StringBuffer num = new StringBuffer();
		if (searchDataList != null) {
			for (int i = 0; i < searchDataList.size(); i++) {
				// Only rows whose "checked" flag is 1 count; their prices are summed, so prices
				// "100" and "250" give numPrice 350.
				if (Integer.parseInt(searchDataList.get(i).get("checked"))==1){
					numberIdList.add(searchDataList.get(i).get("numberid"));
					numberList.add(searchDataList.get(i).get("num"));
					int numprice = Integer.parseInt(searchDataList.get(i).get("price"));
					count += numprice;
				}
				
			}
			numPrice = count;
		}
		// Set even when nothing is ticked, so callers can test numCount > 0 to decide whether to
		// go on.
		numCount = numberList.size();
		if (numCount < 1) {
			// numberId and numberSelect keep the values from the previous call here.
			HYToast.show(getBaseContext(), "请选择号码");
		} else {
			if(dealFlag==1){
				// For giving, each id is paired with its number, so ids a and b with numbers 1 and
				// 2 produce "a,1;b,2;".
				for (int i = 0; i < numCount; i++) { //赠送号码和id穿插
					id.append(numberIdList.get(i)).append(",").append(numberList.get(i)).append(";");
					num.append(numberList.get(i)).append(",");
				}
			} else if (dealFlag == 2 || dealFlag==3){
				for (int i = 0; i < numCount; i++) { 
					id.append(numberIdList.get(i)).append(",");
					num.append(numberList.get(i)).append(",");
				}
			} 
			
			// Removes the trailing separator: "a,1;b,2;" becomes "a,1;b,2" and "a,b," becomes
			// "a,b".
			numberId = id.substring(0, id.length() - 1);
			HYLog.i("tagg", "goodsnumandid+"+numberId.toString());
			numberSelect = num.substring(0, num.length() - 1);
		}
		
	}
	
	private void isCanBuy() {
		/*判断是否可以进行支付功能
		 * 
		 */
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signId", UserInfoModel.getB_sid());
		map.put("type", 2);
		map.put("itemId","");
		// Only the count of numbers is checked here; the ids are sent later by the deal request.
		map.put("numberCount", numCount);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, false, "");
		client.mSetOnGetResultListener(new mGetResultListener() {

			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				if (0 == errorCode) {
					// Buying one number goes through the confirm dialog and a direct purchase,
					// while buying several goes to the cart; giving opens the recipient dialog,
					// and adding always goes to the cart. A failed check does nothing.
					if(dealFlag==2){
						if (numCount>1){ //为多个号码的时候添加购物车
							goodsAddCart();
						} else {
							payPromptMassage(); //一个号码直接用直接购买
						} 
					} else if (dealFlag ==1) {
						donateGoods();
					} else if (dealFlag ==3){
						goodsAddCart();
					}
				}

			}
		});
		client.execute("/client/found/ifCanBuy.do", jsonDoc);
		
	}
	
	protected void payPromptMassage() {
		/* 提示是否进行购买的弹框
		 * 
		 */
		
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this) * 9 / 10;
		View view = LayoutInflater.from(this).inflate(R.layout.found_deal_prompt, null);
		TextView txtvPromptTitle = (TextView) view.findViewById(R.id.prompt_titel_txt);
		TextView txtvPromptMassage = (TextView) view.findViewById(R.id.prompt_content_txt);
		TextView txtvPromptCancel = (TextView) view.findViewById(R.id.prompt_cancel_txt);
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		TextView txtvPromptSure = (TextView) view.findViewById(R.id.prompt_sure_txt);
		txtvPromptSure.setText(getResources().getString(R.string.sure));

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(DIALOG_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);

		dialog.show();

		txtvPromptTitle.setText(getResources().getString(R.string.dialog_pay_prompt));
		// The message combines the comma-joined numbers from getNumber with the total numPrice.
		txtvPromptMassage.setText(getResources().getString(R.string.dialog_buy_prompt)+numberSelect
			+getResources().getString(R.string.dialog_buy_title_price)+numPrice+" "+getResources().getString(R.string.integralone));
		txtvPromptCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		txtvPromptSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reached with dealFlag 2 from isCanBuy, or with dealFlag 1 after donateGoods has
				// stored the recipient and the message.
				if (dealFlag==2) {
					goodsBuy();
				} else if (dealFlag==1) {
					donateBuy();
				}
				dialog.dismiss();
			}
		});
		
	}
	
	protected void goodsBuy() {
		/* 直接购买商品
		 * tradetype:3 
		 */
		Map<String, Object> map = new HashMap<String, Object>();
		// The comma-joined id list, which in this path holds a single id because several numbers
		// go to the cart instead.
		map.put("itemId",numberId );
		map.put("signId", UserInfoModel.getB_sid()); 
		map.put("number", numCount);
		map.put("numberType", 1);
		map.put("type", 2);
		map.put("tradeType",3);
		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "freebuy"+jsonDoc.toString());
		XHttpClient client = new XHttpClient(this,true,"");
		client.mSetOnGetResultListener(new mGetResultListener() {
			
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				if (0==errorCode) {
					try {
						// If "codeMsg" is missing, successMassage keeps its previous text and the
						// dialog below shows that text.
						successMassage = jsonBody.getString("codeMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The bought numbers must disappear from the grid, so the list is cleared and
					// page 1 is fetched again with the current filters.
					mCurrentPage = 1;
					pLayout.setCanLoadMore(true);
					if (searchDataList != null) {
						searchDataList.clear();
						searchAdapter.notifyDataSetChanged();
					}
					getData();
					promptMassage();
				} 
			}
		});
		client.execute("/client/found/directPurchase.do", jsonDoc);
	}
	
	
	protected void promptMassage() {
		/* 弹出成功信息提示框
		 * 
		 */
		
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this) * 9 / 10;
		View view = LayoutInflater.from(this).inflate(R.layout.found_deal_prompt, null);
		
		TextView txtvPromptTitle = (TextView) view.findViewById(R.id.prompt_titel_txt);
		TextView txtvPromptMassage = (TextView) view.findViewById(R.id.prompt_content_txt);
		TextView txtvPromptCancel = (TextView) view.findViewById(R.id.prompt_cancel_txt);
		TextView txtvPromptSure = (TextView) view.findViewById(R.id.prompt_sure_txt);
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		// The confirm label depends on the deal; only a direct purchase offers the storage box.
		if(dealFlag==1){
			txtvPromptSure.setText(getResources().getString(R.string.dialog_sure));
		} else if (dealFlag==2){
			txtvPromptSure.setText(getResources().getString(R.string.dialog_buy_prompt_storagebox)); //直接购买可以查看仓库
		}
		

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(DIALOG_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);

		dialog.show();

		txtvPromptTitle.setText(getResources().getString(R.string.dialog_prompt));
		txtvPromptMassage.setText(successMassage);
		txtvPromptCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		txtvPromptSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(dealFlag==2){
					Intent intent = new Intent(StoreSearchActivity.this, StorageBoxActivity.class);
					startActivity(intent);
				}
				
				dialog.dismiss();
			}
		});
	}
	
	

	private void goodsAddCart() {
		/*商品加入购物车
		 * 
		 */
		Map<String, Object> map = new HashMap<String, Object>();
		// The key is spelled "signID" here, while the other requests use "signId"; it is sent as
		// written.
		map.put("signID", UserInfoModel.getB_sid());
		map.put("from", 1);
		map.put("goodsType", 3);
		// Comma-joined ids built by getNumber with dealFlag 2 or 3.
		map.put("itemIds", numberId);
		map.put("numType",1); //号码购买
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, true, "");
		client.mSetOnGetResultListener(new mGetResultListener() {
			
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				if (0==errorCode) { //添加成功
					HYToast.show(getBaseContext(), "已成功加入购物车");
					mCurrentPage = 1;
					pLayout.setCanLoadMore(true);
					if (searchDataList != null) {
						searchDataList.clear();
						searchAdapter.notifyDataSetChanged();
					}
					getData();
				}
				
			}
		});
		client.execute("/client/found/addGoodsCar.do", jsonDoc);
		
	}
	
	private void donateGoods() {
		/* 填写赠送对象和留言的弹框
		 */
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this) * 9 / 10;
		View view = LayoutInflater.from(this).inflate(R.layout.found_deal_donate, null);
		TextView txtvDonateTitle = (TextView) view.findViewById(R.id.donate_title_txt);
		
		final TextView txtvTo = (TextView) view.findViewById(R.id.donate_to_txt);
		final TextView txtvContent = (TextView) view.findViewById(R.id.donate_content_txt);
		TextView txtvPromptCancel = (TextView) view.findViewById(R.id.donate_cancel_txt);
		txtvPromptCancel.setText(getResources().getString(R.string.dialog_cancel));
		TextView txtvPromptSure = (TextView) view.findViewById(R.id.donate_sure_txt);
		txtvPromptSure.setText(getResources().getString(R.string.sure));

		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setLayout(DIALOG_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);

		dialog.show();

		txtvPromptCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		txtvPromptSure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both the recipient and the message must be filled before the final confirm
				// dialog opens; otherwise the dialog stays open.
				if (!txtvTo.getText().toString().equals("") && !txtvContent.getText().toString().equals("")) {
					donateTo = txtvTo.getText().toString(); //赠送人id
					donateContent = txtvContent.getText().toString(); //留言内容
					// Opens the shared confirm dialog, whose sure button calls donateBuy because
					// dealFlag is 1.
					payPromptMassage();
					dialog.dismiss();
				} else {
					HYToast.show(getBaseContext(), "请补全空白");
				}

			}
		});

	}
	
	private void donateBuy() {
		/* 赠送给别人
		 * tradetype:3
		 */
		
		Map<String, Object> map = new HashMap<String, Object>();
		// Here numberId has the "id,num;id,num" form that getNumber builds for giving.
		map.put("itemIds", numberId);
		map.put("signId", UserInfoModel.getB_sid());
		map.put("number", numCount);
		map.put("type", 2);
		map.put("numberType", 1);
		map.put("tradeType", 3);
		map.put("friendsid", donateTo);
		map.put("message", donateContent);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, true, "");
		client.mSetOnGetResultListener(new mGetResultListener() {
			
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				if (0 == errorCode) {
					try {
						// This endpoint reports its text under "resultMsg", while goodsBuy reads
						// "codeMsg".
						successMassage = jsonBody.getString("resultMsg");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mCurrentPage = 1;
					pLayout.setCanLoadMore(true);
					if (searchDataList != null) {
						searchDataList.clear();
						searchAdapter.notifyDataSetChanged();
					}
					getData();
					promptMassage();
				}
				
			}
		});
		client.execute("/client/found/goodsBuyAndSend.do", jsonDoc);
		
	}

	
	

	@SuppressLint("NewApi")
	private void selectNumber() {
		/* 弹出选号框
		 * 
		 */
		int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this) * 9 / 10;
		
		View view = LayoutInflater.from(this).inflate(R.layout.found_store_selectnumber, null);
		
		//选位数
		final TextView txtvDightUnlimit = (TextView) view.findViewById(R.id.select_dight_unlimit_txt);
		final TextView txtvDightSeven = (TextView) view.findViewById(R.id.select_dight_seven_txt);
		// The dialog is rebuilt on every open, so seven digits, the first rule and the first price
		// are highlighted each time, whatever the current fields hold.
		txtvDightSeven.setSelected(true);
		
		txtvDightUnlimit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtvDightUnlimit.setSelected(true);
				txtvDightSeven.setSelected(false);
			}
		});
		
		txtvDightSeven.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				txtvDightUnlimit.setSelected(false);
				txtvDightSeven.setSelected(true);
			}
		});
		
		final FlowLayout numberGroup = (FlowLayout) view.findViewById(R.id.select_number_child_layout); //数字选择
		final FlowLayout priceGroup = (FlowLayout) view.findViewById(R.id.select_price_child_layout); //价格选择
		
		LayoutInflater mInflater = LayoutInflater.from(this);
		for(int i =0; i < selectData.size(); i++){
			//动态添加子标签
			final TextView tv = (TextView) mInflater.inflate(R.layout.found_flowlayout_textview, numberGroup, false);
			if (selectData.get(i).get("rulecategoryid").equals("")) {
				tv.setText(selectData.get(i).get("num"));
			} else {
				tv.setText(selectData.get(i).get("num")+"("+selectData.get(i).get("desc")+")");
			}
			
			// The tag is the index into selectData, which matches the child index in numberGroup
			// as long as the group has no other children.
			tv.setTag(i);
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					for (int j = 0; j < selectData.size(); j++){
						//如果tag的标签和选中标签一致，变色
						if(j == (Integer)tv.getTag()){
							numberGroup.getChildAt(j).setSelected(true);
						}else {
							numberGroup.getChildAt(j).setSelected(false);
						}
					}
					// Choosing a rule also puts its "num" text into searchData; choosing "不限"
					// clears numId but leaves searchData unchanged.
					numId = selectData.get((Integer)tv.getTag()).get("rulecategoryid");
					//如果选中的id不为空，搜索框得到该值
					if (!TextUtils.isEmpty(numId)) {
						searchData = selectData.get((Integer)tv.getTag()).get("num");
					}

				}
			});
			numberGroup.addView(tv);
		}
		
		// Child 0 is the "不限" tag, which always exists because getSelectData adds it first.
		numberGroup.getChildAt(0).setSelected(true);
		
		priceGroup.getChildAt(0).setSelected(true);
		
		//选价格
		final TextView priceUnlimit = (TextView) view.findViewById(R.id.select_price_unlimit_txt);
		final TextView OneToFive = (TextView) view.findViewById(R.id.select_price_five_txt);
		final TextView FiveToTen = (TextView) view.findViewById(R.id.select_price_ten_txt);
		final TextView TenToFifty = (TextView) view.findViewById(R.id.select_price_fifty_txt);
		final TextView FiftyToHundred = (TextView) view.findViewById(R.id.select_price_hundred_txt);
		
		priceUnlimit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				priceLow = 0;
				// The "no limit" option still sends an upper bound of 1000000, the same value the
				// reset button uses.
				priceHigh = 1000000;
				isSelect = 0;    //点击该选项修改值
				
				// The loop assumes priceGroup has exactly five children, in the same order as the
				// isSelect indexes 0 to 4.
				for (int i = 0; i < 5; i++) {
					if (i == isSelect) {
						priceGroup.getChildAt(i).setSelected(true);
					} else {
						priceGroup.getChildAt(i).setSelected(false);
					}
				}

			}
		});
		
		OneToFive.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				priceLow = 0;
				priceHigh = 5000;
				isSelect = 1;
				for (int i = 0; i < 5; i++) {
					if (i == isSelect) {
						priceGroup.getChildAt(i).setSelected(true);
					} else {
						priceGroup.getChildAt(i).setSelected(false);
					}
				}
			}
		});
		
		FiveToTen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				priceLow = 5000;
				priceHigh = 10000;
				isSelect = 2;
				for (int i = 0; i < 5; i++) {
					if (i == isSelect) {
						priceGroup.getChildAt(i).setSelected(true);
					} else {
						priceGroup.getChildAt(i).setSelected(false);
					}
				}
			}
		});
		
		TenToFifty.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				priceLow = 10000;
				priceHigh = 50000;
				isSelect = 3;
				for (int i = 0; i < 5; i++) {
					if (i == isSelect) {
						priceGroup.getChildAt(i).setSelected(true);
					} else {
						priceGroup.getChildAt(i).setSelected(false);
					}
				}
			}
		});
		
		FiftyToHundred.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				priceLow = 50000;
				priceHigh = 100000;
				isSelect = 4;
				for (int i = 0; i < 5; i++) {
					if (i == isSelect) {
						priceGroup.getChildAt(i).setSelected(true);
					} else {
						priceGroup.getChildAt(i).setSelected(false);
					}
				}
			}
		});
		
		
		
		final TextView reSet = (TextView) view.findViewById(R.id.select_reset_btn);
		final TextView sure = (TextView) view.findViewById(R.id.select_sure_btn);
		
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setLayout(DIALOG_WIDTH, LinearLayout.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER);

		dialog.show();

		// Applies whatever the dialog stored in the fields by reloading from page 1; the search
		// box text is not read again here.
		sure.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (searchDataList != null) { //修改筛选条件后先清空列表,防止数据叠加
					searchDataList.clear();
					searchAdapter.notifyDataSetChanged();
				}
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				getData();
				dialog.dismiss();
			}
		});
	
		
		reSet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reset clears the box and the filter fields but does not fetch new results until
				// "sure" is pressed.
				txtvSearch.setText(""); //搜索框先清空文字
				txtvDightUnlimit.setSelected(true);
				txtvDightSeven.setSelected(false);
				for (int j = 0; j < selectData.size(); j++) {
					if (j == 0) {
						numberGroup.getChildAt(j).setSelected(true);
					} else {
						numberGroup.getChildAt(j).setSelected(false);
					}
				}
				for (int i = 0; i < 5; i++) {
					if (i == 0) {
						priceGroup.getChildAt(i).setSelected(true);
					} else {
						priceGroup.getChildAt(i).setSelected(false);
					}
				}
				searchData = "";
				numId = "";
				priceLow = 0;
				priceHigh = 1000000;
				
			}
		});
		
	}
	
}

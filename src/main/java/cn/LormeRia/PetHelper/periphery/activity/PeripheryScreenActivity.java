/*
 * Shows a paged, filterable list of nearby service listings, with a carousel of adverts above it.
 * Starting filter values arrive in the launching Intent. Taps on the classify picker, the distance
 * spinner, the hot/new toggles and the pull-to-refresh gestures all write the shared filter and
 * paging fields, then call getData. getData posts those fields to the server and appends each
 * returned row to listData, which the list adapter shares. stopLoad ends whichever gesture is
 * running and turns off load-more once the last page has arrived. getDiagram fills the carousel's
 * own list separately, and carousel taps open a target chosen by each advert's type.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.found.activity.ManorActivity;
import cn.LormeRia.PetHelper.found.activity.StoreActivity;
import cn.LormeRia.PetHelper.periphery.adapter.PeripheryClassifyAdapter;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.UserLocation;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.view.CarouselDiagramView;
import cn.LormeRia.PetHelper.view.ChoseClassifyView;
import cn.LormeRia.PetHelper.view.MyListViewForScrollView;
import cn.LormeRia.PetHelper.view.SpinnerView;
import cn.LormeRia.PetHelper.widget.UseRuleWebViewActivity;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边服务--筛选界面
 */
public class PeripheryScreenActivity extends BaseActivity implements
		View.OnClickListener {
	private double addressx, addressy;
	// 分类筛选、范围筛选
	private LinearLayout layoutClassify, layoutPeriphery;
	// 热门、最新
	private LinearLayout layoutHot, layoutNew;
	// 经营状态、标题内容、活动展示
	private TextView txtvNoEvent, txtvClassify, txtvPeriphery, txtvHot, txtvNew,
			txtvScreenTitle;
	// 轮播图控件
	private CarouselDiagramView viewDiagramView;
	// 活动内容
	private MyListViewForScrollView screenList;
	/**
	 * Row maps built by getData, keyed url, title, location, id, prodType1 and typeDesc1. The
	 * adapter is given this same list, so it is cleared in place and never replaced.
	 */
	private List<Map<String, String>> listData;
	private PeripheryClassifyAdapter screenAdapter;
	// 是否显示一级分类界面、是否显示距离界面、筛选
	private ChoseClassifyView viewClassify;
	private SpinnerView viewDistance;
	private List<Map<String, String>> classifyList;
	private ImageView imgvBcak;
	// 缓存、编辑器
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	// 刷新、加载框架
	private PullToRefreshLayout pLayout;
	// 是否为刷新
	private boolean isRefresh = false;
	// 标题
	private String screenTitle = "";
	/**
	 * Request values for the distance filter, matched by index to the labels of the
	 * periphery_distance array shown in the spinner.
	 */
	private String[] distances = null;
	private int flag = 0;
	// 当前页
	private int mCurrentPage = 1;
	// 总页数
	private int mTotalPage = 0;
	// 二级分类ID
	private String protype = "";
	// 一级分类ID
	private String protypef = "";
	// 距离
	private String distance = "";
	// 排序方式
	private int ordertype = 0;
	// 距离筛选
	private int distanceSelect = 0;
	// 热门、最新选中标识
	private boolean selectHot = false;
	private boolean selectNew = false;
	/**
	 * Advert maps keyed flag, id, advertLink, infoTitle and imageUrl. Carousel tap positions index
	 * into this list.
	 */
	private List<Map<String, String>> diagramDataList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes ahead of
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.periphery_screen);
		Tools.upDataClassify(this);
		flag = getIntent().getIntExtra("flag", 0);
		// These extras can be null when the launcher omits them. A null protypef or distance is
		// then put into the request map as it stands.
		protypef = getIntent().getStringExtra("classifyId");
		distance = getIntent().getStringExtra("distance");
		screenTitle = getIntent().getStringExtra("classifyName");
		getWidget();
	}

	private void getWidget() {
		// Both lists must exist before setListData hands listData to the adapter and before any
		// callback clears it.
		listData = new ArrayList<Map<String, String>>();
		classifyList = new ArrayList<Map<String, String>>();

		imgvBcak = (ImageView) findViewById(R.id.screen_back);
		imgvBcak.setOnClickListener(this);
		txtvScreenTitle = (TextView) findViewById(R.id.screen_title_txt);
		txtvScreenTitle.setText(screenTitle);
		sharedPreferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		txtvNoEvent = (TextView) findViewById(R.id.screen_no_event_txt);
		pLayout = (PullToRefreshLayout) findViewById(R.id.screen_refresh_layout);
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			// 刷新
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// isRefresh makes stopLoad end the refresh animation instead of the load-more one.
				// It also stops a failed response from rolling back the page number.
				isRefresh = true;
				mCurrentPage = 1;
				// Load-more may have been turned off by stopLoad on an earlier last page, so a
				// fresh query turns it back on.
				pLayout.setCanLoadMore(true);
				listData.clear();
				screenAdapter.notifyDataSetChanged();
				screenList.removeAllViews();
				getData();
			}

			// 加载
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				// The page is advanced before the request is sent. If the request fails, the
				// getData callback steps it back, so a later pull asks for the same page again.
				mCurrentPage++;
				getData();
			}
		});

		layoutClassify = (LinearLayout) findViewById(R.id.screen_classify_layout);
		layoutPeriphery = (LinearLayout) findViewById(R.id.screen_periphery_layout);
		layoutHot = (LinearLayout) findViewById(R.id.screen_hot_layout);
		layoutNew = (LinearLayout) findViewById(R.id.screen_new_layout);
		txtvClassify = (TextView) findViewById(R.id.screen_classify_txt);
		// A missing id or the id "0" keeps the layout's default label. Only a real first-level
		// category shows the passed name.
		if (protypef != null && !protypef.equals("0")) {
			txtvClassify.setText(screenTitle);
		}
		txtvPeriphery = (TextView) findViewById(R.id.screen_periphery_txt);

		screenList = (MyListViewForScrollView) findViewById(R.id.screen_listview_view);
		screenList.setOnItemClickListener(new MyListViewForScrollView.MyOnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View view, int position,
									Object value) {
				Intent intent = new Intent(PeripheryScreenActivity.this,
						PeripheryDetailActivity.class);
				// The position indexes listData directly, so the rows shown must stay in step with
				// listData. The id is the row's prodid.
				intent.putExtra(PeripheryDetailActivity.ID, listData.get(position).get("id"));
				startActivity(intent);
			}
		});

		viewDistance = (SpinnerView) findViewById(R.id.screen_distance_view);
		viewClassify = (ChoseClassifyView) findViewById(R.id.screen_classify_classify_view);
		viewClassify
				.mSetOnItemClickListener(new ChoseClassifyView.onItemClickListener() {
					@Override
					public void onClick(String levelOneClassify,
										String levelTwoClassify, String name) {
						// Choosing a category replaces both category ids and the title. It then
						// resets to page 1 and reloads, like the other filter changes.
						protypef = levelOneClassify;
						protype = levelTwoClassify;
						screenTitle = name;
						txtvClassify.setText(screenTitle);
						txtvScreenTitle
								.setText(screenTitle);
						if (listData != null) {
							listData.clear();
							screenAdapter.notifyDataSetChanged();
						}
						mCurrentPage = 1;
						pLayout.setCanLoadMore(true);
						screenList.removeAllViews();
						getData();
					}
				});
		viewDiagramView = (CarouselDiagramView) findViewById(R.id.screen_carouse_view);
		viewDiagramView.mSetOnClickListener(new CarouselDiagramView.mOnClickListener() {

			@Override
			public void canYScroll(boolean canScroll) {
			}

			@Override
			public void OnClick(int pos) {
				Intent intent = new Intent();
				// The advert's advertType string picks the target: 0 opens a listing's details, 1
				// opens a link page, and 2 opens one of three fixed screens chosen by the advert's
				// id.
				int sign = Integer.parseInt(diagramDataList.get(pos).get("flag")) ;
				// 商家详情
				if (sign == 0)
				{
					intent.setClass(PeripheryScreenActivity.this, PeripheryDetailActivity.class);
					intent.putExtra(PeripheryDetailActivity.ID, diagramDataList.get(pos).get("id"));
				}
				// 活动详情
				else if (sign == 1)
				{
					intent.setClass(PeripheryScreenActivity.this, DiagramActivity.class);
					intent.putExtra("link", diagramDataList.get(pos).get("advertLink"));
				}
				// 跳页面
				else if (sign == 2)
				{
					if (Integer.parseInt(diagramDataList.get(pos).get("id")) == 1)
					{
						intent.setClass(PeripheryScreenActivity.this, ManorActivity.class);
					}
					else if (Integer.parseInt(diagramDataList.get(pos).get("id")) == 2)
					{
						intent.setClass(PeripheryScreenActivity.this, StoreActivity.class);
					}
					else if (Integer.parseInt(diagramDataList.get(pos).get("id")) == 3)
					{
						intent.putExtra("urlLoad", XStorage.getRomoteUrl("/client/job/getJobNames.do"));
						intent.putExtra("titleName", "招贤纳士");
						intent.setClass(PeripheryScreenActivity.this, UseRuleWebViewActivity.class);
					}
				}
				// Unknown types, and type 2 with an id other than 1, 2 or 3, leave the Intent with
				// no target class. The tap is then ignored.
				if (intent.getComponent() == null) {
					return;
				}
				startActivity(intent);
			}
		});
		layoutClassify.setOnClickListener(this);
		layoutPeriphery.setOnClickListener(this);
		txtvHot = (TextView) findViewById(R.id.screen_hot_txt);
		txtvNew = (TextView) findViewById(R.id.screen_new_txt);
		layoutHot.setOnClickListener(this);
		layoutNew.setOnClickListener(this);

		// The adapter must be attached before the first getData callback, and the distance arrays
		// loaded before the spinner can report a choice.
		setListData();
		setDistance();
		getData();
		getDiagram();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.screen_back:
				onBackPressed();
				break;
			// 分类筛选
			case R.id.screen_classify_layout:
				// 8 is the value of View.GONE. The empty-result label is hidden while a picker is
				// open.
				txtvNoEvent.setVisibility(8);
				viewClassify.mSetVisiable(true);
				viewDistance.mSetVisiable(false);
				break;
			// 范围筛选
			case R.id.screen_periphery_layout:
				txtvNoEvent.setVisibility(8);
				viewClassify.mSetVisiable(false);
				viewDistance.mSetVisiable(true);
				break;
			// 热门、最新
			case R.id.screen_hot_layout:
				viewClassify.mSetVisiable(false);
				viewDistance.mSetVisiable(false);
				// Hot and new are exclusive toggles that share ordertype: 0 means no ordering, 1
				// means hot, 2 means new. For example, with hot on, tapping new sets ordertype to
				// 2 and clears hot's flag and highlight. Tapping new again sets ordertype back to
				// 0.
				if (selectHot) {
					selectHot = false;
					ordertype = 0;
					txtvHot.setSelected(false);
				} else {
					selectHot = true;
					ordertype = 1;
					txtvHot.setSelected(true);
				}
				selectNew = false;
				txtvNew.setSelected(false);

				if (listData != null) {
					listData.clear();
					screenAdapter.notifyDataSetChanged();
				}
				// Any change of ordering restarts from page 1 with load-more on, so the new order
				// is not mixed with rows already loaded.
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				screenList.removeAllViews();
				getData();

				break;
			case R.id.screen_new_layout:
				viewClassify.mSetVisiable(false);
				viewDistance.mSetVisiable(false);
				if (selectNew) {
					selectNew = false;
					ordertype = 0;
					txtvNew.setSelected(false);
				} else {
					selectNew = true;
					ordertype = 2;
					txtvNew.setSelected(true);
				}
				selectHot = false;
				txtvHot.setSelected(false);

				if (listData != null) {
					listData.clear();
					screenAdapter.notifyDataSetChanged();
				}
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				screenList.removeAllViews();
				getData();

				break;
		}
	}

	/**
	 * 设置活动列表数据
	 */
	private void setListData() {
		// The adapter keeps a reference to listData, so rows appended by getData show up after the
		// list is told to redraw.
		screenAdapter = new PeripheryClassifyAdapter(this, listData, 1, "", "");
		screenList.setAdapter(screenAdapter);
		screenAdapter.notifyDataSetChanged();
	}

	/**
	 * 距离下拉框设置
	 */
	private void setDistance() {
		final String[] orders = getResources().getStringArray(
				R.array.periphery_distance);
		distances = getResources().getStringArray(R.array.periphery_distance_num);
		// distanceSelect starts at 0, so the first label is selected at first and the distance
		// from the Intent is kept until the user picks another entry.
		viewDistance.build(orders, distanceSelect);
		viewDistance.mSetOnClickListener(new SpinnerView.mOnClickListener() {
			@Override
			public void onClick(int position) {
				// Picking the entry that is already selected does nothing, which avoids a needless
				// reload.
				if (distanceSelect != position) {
					distance = distances[position];
					distanceSelect = position;
					txtvPeriphery.setText(orders[position]);
					if (listData != null) {
						listData.clear();
						screenAdapter.notifyDataSetChanged();
					}
					mCurrentPage = 1;
					pLayout.setCanLoadMore(true);
					screenList.removeAllViews();
					getData();
				}
			}
		});
	}

	/**
	 * 获取活动列表数据
	 */
	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("protype", protype);
		map.put("protypef", protypef);
		map.put("currentpage", mCurrentPage);
		// Each request asks for 20 rows of the page in mCurrentPage. Coordinates and city come
		// from UserLocation, not from the unused addressx and addressy fields.
		map.put("pagesize", 20);
		map.put("areaCity", UserLocation.getUser_city());
		map.put("addressx", UserLocation.getUser_longitude());
		map.put("addressy", UserLocation.getUser_latitude());
		map.put("ordertype", ordertype);
		map.put("distance", distance);

		String content = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "data" + content.toString());
		XHttpClient client = new XHttpClient(this, true, "");

		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int errorCode, JSONObject obj) {
				if (errorCode == 0) {
					try {
						JSONArray result = obj.getJSONArray("list");
						// pagecount is read before the rows, so even a parse failure in a later
						// row leaves mTotalPage set for stopLoad. Rows parsed before such a
						// failure stay in listData.
						mTotalPage = obj.getInt("pagecount");

						for (int i = 0; i < result.length(); i++) {
							JSONObject job = result.getJSONObject(i);
							Map<String, String> map = new HashMap<>();
							map.put("url", job.getString("simpleaddress"));
							map.put("title", job.getString("prodname"));
							map.put("location", job.getString("address"));
							map.put("id", job.getString("prodid"));
							map.put("prodType1", job.getString("protype"));
							map.put("typeDesc1", job.getString("protypefdesc"));
							listData.add(map);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (!isRefresh && mCurrentPage > 1) {
					mCurrentPage--;
				}
				// The list is redrawn and the gesture is ended whether the request succeeded or
				// failed.
				screenList.notifyChange();
				stopLoad();
			}
		});
		client.execute(new String[] { "/client/surrounding/getActivityScreenBeans.do", content });
	}
	/**
	 * 获取轮播图信息
	 */
	private void getDiagram()
	{
		// The list object is reused, not replaced, so the carousel and the tap handler keep
		// pointing at the same list across reloads.
		if(diagramDataList == null)
		{
			diagramDataList = new ArrayList<Map<String,String>>();
		}
		else
		{
			diagramDataList.clear();
		}
		Map<String, Object> mapDataDiagram = new HashMap<>();
		mapDataDiagram.put("areaCity", UserLocation.getUser_city());
		// The request sends position 8 together with the user's city.
		mapDataDiagram.put("position", 8);
		String content = XJson.mapToJsonObject(mapDataDiagram);
		XHttpClient client = new XHttpClient(this, false, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int status, JSONObject jsonBody) {
				if (status == 0)
				{
					try {
						JSONArray jsArray = jsonBody.getJSONArray("lAdverts");
						for (int i = 0; i < jsArray.length(); i++) {
							JSONObject jsObject = jsArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("flag", jsObject.getString("advertType"));
							map.put("id", jsObject.getString("prodId"));
							map.put("advertLink", jsObject.getString("advertLink"));
							map.put("infoTitle", jsObject.getString("title"));
							map.put("imageUrl", jsObject.getString("advertPic"));
							diagramDataList.add(map);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					viewDiagramView.start(diagramDataList);
					// Automatic cycling is turned on only when there are at least two adverts. A
					// single advert stays still.
					if(diagramDataList.size() > 1)
					{
						viewDiagramView.setCarousel(true);
					}
				}
			}
		});
		client.execute(new String[] { "/client/surrounding/getAdvert.do", content});
	}
	/**
	 * 刷新、加载停止
	 */
	public void stopLoad() {
		// The first getData call from getWidget runs with isRefresh false, so it ends through
		// loadmoreFinish.
		if (isRefresh) {
			// 刷新
			pLayout.refreshFinish(0);
		} else {
			// 加载
			pLayout.loadmoreFinish(0);
		}
		// Load-more is turned off once the current page reaches the server's page count. For
		// example, with pagecount 3 it turns off after page 3 loads. When pagecount is 0, page 1
		// already counts as the last page.
		if (mCurrentPage >= mTotalPage) {
			pLayout.setCanLoadMore(false);
		}
	}
}

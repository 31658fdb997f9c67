/*
 * Builds the nearby-services home screen. onViewCreated wires click handlers for the category
 * icons, filter tabs, city label and search bar. It then fires several requests to the same advert
 * endpoint (carousel, favorable strip, category entries) and a paged activity-list request. The
 * fields mCurrentPage, mTotalPage, isRefresh and tag are shared between the pull-to-refresh
 * callbacks, getListData and stopLoad to coordinate paging. Category taps read classyList by fixed
 * index, so they only work once that request has filled it. Picking a city through
 * onActivityResult stores the city and reloads the ads and the list, and scrolling fades the top
 * bar in.
 */
package cn.LormeRia.PetHelper.periphery.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.found.activity.ManorActivity;
import cn.LormeRia.PetHelper.found.activity.StoreActivity;
import cn.LormeRia.PetHelper.periphery.activity.ChoseCityActivity;
import cn.LormeRia.PetHelper.periphery.activity.DiagramActivity;
import cn.LormeRia.PetHelper.periphery.activity.InitActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryClassifySearchActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryDetailActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryScreenActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryScreenConditionActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripherySearchActivity;
import cn.LormeRia.PetHelper.periphery.activity.PreferentialActivity;
import cn.LormeRia.PetHelper.periphery.activity.RedPacketAcitvity;
import cn.LormeRia.PetHelper.periphery.activity.SurpriseShakeActivity;
import cn.LormeRia.PetHelper.periphery.adapter.PeripheryAdapter;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.UserLocation;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XHttpClient.mGetResultListener;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.view.CarouselDiagramView;
import cn.LormeRia.PetHelper.view.CarouselDiagramView.mOnClickListener;
import cn.LormeRia.PetHelper.view.MyListViewForScrollView;
import cn.LormeRia.PetHelper.widget.UseRuleWebViewActivity;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout.OnRefreshListener;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableScrollView;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableScrollView.OnScrollListener;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 周边主页
 */
@SuppressLint("ResourceAsColor")
public class PeripheryFragment extends Fragment implements
		OnClickListener, OnScrollListener {
	// 轮播图视图
	private CarouselDiagramView imgvDiagram;
	/**
	 * Opens PeripheryScreenConditionActivity from onClick, passing the current city.
	 */
	private ImageView imgvScreen;
	private ImageView imgvOne;
	private ImageView imgvTwo;
	private ImageView imgvThree;
	private ImageView imgvFour;
	/**
	 * Empty-state label, shown by getListData only when a request fails and no rows are loaded
	 * yet.
	 */
	private TextView txtvNoEvent;
	/**
	 * Set to the host activity in onCreate and used for analytics calls and for views built in
	 * getFavorable.
	 */
	public  Context mContext;
	private LinearLayout locationLayout;
	// 轮播图数据
	private List<Map<String, String>> diagramDataList = null;
	// 优惠图数据
	private List<Map<String, String>> favorableListData;
	/**
	 * Created once in setListview and bound to listviewDataList, so that list object must be
	 * cleared rather than replaced.
	 */
	private PeripheryAdapter listviewAdapter = null;
	/**
	 * City sent with every request. It starts empty, is filled from UserLocation in getCityName,
	 * and is replaced by the city picker result in onActivityResult.
	 */
	private String mGpsCityName = "";
	// 搜索布局
	private LinearLayout periphery_title_search_layout;
	// 地点 筛选
	private TextView txtvLocation;
	/**
	 * Container that getFavorable empties and refills with one tappable title per favorable
	 * advert.
	 */
	private LinearLayout favorableLayout;
	/**
	 * Title bar found in onViewCreated and not used elsewhere in this class.
	 */
	private RelativeLayout titleLayout;
	/**
	 * Top bar whose alpha follows the scroll position in onScroll, from 0 at the top of the page
	 * to 1 at the distance held in top.
	 */
	private RelativeLayout periphery_top_layout;

	/**
	 * Tells stopLoad whether to finish the refresh header or the load-more footer, and keeps a
	 * failed page-1 request from decrementing mCurrentPage.
	 */
	private boolean isRefresh = false;
	// 统计页面的名字
	private final String mPageName = "PeripheryFragment";

	/**
	 * The first fourteen are category tiles that map to fixed indexes in classyList. The rest open
	 * red-packet, shake, placeholder or extra category screens.
	 */
	private ImageView periphery_clothes,periphery_food,periphery_phone,
					periphery_shopping,periphery_healthy,periphery_car,
					periphery_secondhand,periphery_recruit,periphery_entertainment,
					periphery_education,periphery_hotel,periphery_property,
					periphery_trip,periphery_all,periphery_red_bag,periphery_shake,
					periphery_git,periphery_campus,periphery_life,periphery_wulin;
	/**
	 * Holds the five filter tabs as children 0 to 4, in the same order changeUI selects them by
	 * index.
	 */
	private LinearLayout periphery_vp_linearlayout;
	private TextView periphery_vp_all,periphery_vp_food,periphery_vp_clothes,
					periphery_vp_daily,periphery_vp_periphery;
	/**
	 * Reports scroll offsets to onScroll. Its pull-down gesture is switched on and off by the
	 * carousel's canYScroll callback.
	 */
	private PullableScrollView pScrollview;
	/**
	 * Pixel distance (100dp) over which the top bar fades in. For example, 300px on a 3x-density
	 * screen.
	 */
	private int top;
	/**
	 * Pull-to-refresh wrapper whose callbacks drive the paging through mCurrentPage and
	 * getListData.
	 */
	private PullToRefreshLayout pLayout;
	/**
	 * Activity list. Its item click reads prodId from listviewDataList at the clicked position.
	 */
	private MyListViewForScrollView selectionListview;
	/**
	 * Backing list shared with the adapter. getListData appends each page to it, and refresh, tab
	 * change and city change clear it first.
	 */
	private List<Map<String, String>> listviewDataList;
	//当前第几页
	private int mCurrentPage = 1;
	//共计多少页
	private int mTotalPage = 0;
	/**
	 * Sent as prodType with each list request. It is 0 for the first tab and is changed by the tab
	 * clicks in onClick.
	 */
	private int tag = 0 ;
	//分类列表
	private List<Map<String, String>> classyList;
	//摇一摇/红包列表
	private List<Map<String, String>> bag_shake;

	/**
	 * Sets up analytics and keeps the host context. Automatic activity timing is turned off so
	 * onResume and onPause can report this fragment by mPageName instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		// Puts the analytics SDK into debug mode for every launch.
		MobclickAgent.setDebugMode(true);
		// 关闭Activity自动页面统计，由Fragment手动统计
		MobclickAgent.openActivityDurationTrack(false);
		// Asks the analytics SDK to fetch its online parameters for this context.
		MobclickAgent.updateOnlineConfig(mContext);
	}

	/**
	 * Inflates the page layout without attaching it, as a fragment must.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// For API 19 and later, sets a translucent status bar on the host activity's window, which
		// affects the whole activity and not just this fragment.
		if (Build.VERSION.SDK_INT > 18) {
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// Passes false for attachToRoot because the fragment manager attaches the returned view
		// itself.
		return inflater.inflate(R.layout.fragment_periphery, container, false);
	}

	/**
	 * Finds and wires every view, then starts the first round of requests. Listeners and the
	 * adapter are set up before getListData, so responses always find their targets.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Converts 100dp to pixels once, for use by onScroll.
		top = Tools.dp2px(getActivity(), 100);
		// Created before setListview so the adapter is bound to this list object.
		listviewDataList = new ArrayList<Map<String,String>>();
		titleLayout = (RelativeLayout) view
				.findViewById(R.id.periphery_title_layout);
		locationLayout = (LinearLayout) view
				.findViewById(R.id.periphery_location_layout);
		 periphery_top_layout = (RelativeLayout) view
				.findViewById(R.id.periphery_top_layout);
		// The top bar starts fully transparent and only appears as the page scrolls.
		periphery_top_layout.setAlpha((float) 0.0);
		periphery_title_search_layout = (LinearLayout) view
				.findViewById(R.id.periphery_title_search_layout);
		txtvLocation = (TextView) view
				.findViewById(R.id.periphery_location_txt);
		txtvLocation.setOnClickListener(this);
		periphery_title_search_layout.setOnClickListener(this);
		imgvScreen = (ImageView) view.findViewById(R.id.periphery_screen_img);
		imgvScreen.setOnClickListener(this);
		imgvDiagram = (CarouselDiagramView) view
				.findViewById(R.id.periphery_diagram_view);
		// Handles carousel taps and the carousel's control over the page's pull-down gesture.
		imgvDiagram.mSetOnClickListener(new mOnClickListener() {
			@Override
			public void canYScroll(boolean isFlag) {
				// Passes the carousel's flag straight to the scroll view, so pulling the page down
				// is allowed only when the carousel says so.
				pScrollview.setCanPullDown(isFlag);
			}
			
			@Override
			public void OnClick(int position) {
				Intent intent = new Intent();
				// flag holds the advertType stored by getDiagram. parseInt throws
				// NumberFormatException if the server sends a non-numeric value.
				int sign = Integer.parseInt(diagramDataList.get(position).get("flag"));
				switch (sign) {
				// flag 0 opens the detail screen for the advert's prodId.
				case 0:	//跳转到周边活动(優惠)详情
					intent.setClass(getActivity(), PeripheryDetailActivity.class);
					intent.putExtra(PeripheryDetailActivity.ID, diagramDataList.get(position).get("id"));
					break;
					
				// flag 1 opens DiagramActivity with the advert's link.
				case 1:	//跳转到外链
					intent.setClass(getActivity(), DiagramActivity.class);
					intent.putExtra("link", diagramDataList.get(position).get("advertLink"));
					break;
					
				case 2://跳转到内链,(庄园,商城,招贤纳士)
					// With flag 2, the id (the advert's prodId) selects 1, 2 or 3. Any other id
					// leaves the intent without a target class.
					if (Integer.parseInt(diagramDataList.get(position).get("id"))==1)
						intent.setClass(getActivity(), ManorActivity.class);
					else if (Integer.parseInt(diagramDataList.get(position).get("id"))==2) 
						intent.setClass(getActivity(), StoreActivity.class);
					else if (Integer.parseInt(diagramDataList.get(position).get("id"))==3) {
						//跳转到招贤纳士
						intent.putExtra("urlLoad", XStorage.getRomoteUrl("/client/job/getJobNames.do"));
						intent.putExtra("titleName","招贤纳士");
						intent.setClass(getActivity(), UseRuleWebViewActivity.class);
					}
					break;
				default:
					break;
				}
				
				// An intent with no class set (an unknown flag, or flag 2 with an id outside 1 to
				// 3) stops here, so startActivity is never called with an empty intent.
				if (intent.getComponent() == null) {
					return;
				}
				startActivity(intent);
			}
		});
		
		// Finds the fourteen category tiles, which all route to onClick.
		periphery_clothes = (ImageView) view.findViewById(R.id.periphery_clothes);
		periphery_food = (ImageView) view.findViewById(R.id.periphery_food);
		periphery_phone = (ImageView) view.findViewById(R.id.periphery_phone);
		periphery_shopping = (ImageView) view.findViewById(R.id.periphery_shopping);
		periphery_healthy = (ImageView) view.findViewById(R.id.periphery_healthy);
		periphery_car = (ImageView) view.findViewById(R.id.periphery_car);
		periphery_secondhand = (ImageView) view.findViewById(R.id.periphery_secondhand);
		periphery_recruit = (ImageView) view.findViewById(R.id.periphery_recruit);
		periphery_entertainment = (ImageView) view.findViewById(R.id.periphery_entertainment);
		periphery_education = (ImageView) view.findViewById(R.id.periphery_education);
		periphery_hotel = (ImageView) view.findViewById(R.id.periphery_hotel);
		periphery_property = (ImageView) view.findViewById(R.id.periphery_property);
		periphery_trip = (ImageView) view.findViewById(R.id.periphery_trip);
		periphery_all = (ImageView) view.findViewById(R.id.periphery_all);
		periphery_clothes.setOnClickListener(this);
		periphery_food.setOnClickListener(this);
		periphery_phone.setOnClickListener(this);
		periphery_shopping.setOnClickListener(this);
		periphery_healthy.setOnClickListener(this);
		periphery_car.setOnClickListener(this);
		periphery_secondhand.setOnClickListener(this);
		periphery_recruit.setOnClickListener(this);
		periphery_entertainment.setOnClickListener(this);
		periphery_education.setOnClickListener(this);
		periphery_hotel.setOnClickListener(this);
		periphery_property.setOnClickListener(this);
		periphery_trip.setOnClickListener(this);
		periphery_all.setOnClickListener(this);
		
		// Finds the red packet, shake, gift, campus, life and placeholder entries, which also
		// route to onClick.
		periphery_red_bag = (ImageView) view.findViewById(R.id.periphery_red_bag);
		periphery_shake = (ImageView) view.findViewById(R.id.periphery_shake);
		periphery_git = (ImageView) view.findViewById(R.id.periphery_git);
		periphery_campus = (ImageView) view.findViewById(R.id.periphery_campus);
		periphery_life = (ImageView) view.findViewById(R.id.periphery_life);
		periphery_wulin = (ImageView) view.findViewById(R.id.periphery_wulin);
		periphery_red_bag.setOnClickListener(this);
		periphery_shake.setOnClickListener(this);
		periphery_git.setOnClickListener(this);
		periphery_campus.setOnClickListener(this);
		periphery_life.setOnClickListener(this);
		periphery_wulin.setOnClickListener(this);
		
		// Finds the five filter tabs. Each click sets tag and calls changeUI with the tab's child
		// index.
		periphery_vp_linearlayout = (LinearLayout) view.findViewById(R.id.periphery_vp_linearlayout);
		periphery_vp_all = (TextView) view.findViewById(R.id.periphery_vp_all);
		periphery_vp_food = (TextView) view.findViewById(R.id.periphery_vp_food);
		periphery_vp_clothes = (TextView) view.findViewById(R.id.periphery_vp_clothes);
		periphery_vp_daily = (TextView) view.findViewById(R.id.periphery_vp_daily);
		periphery_vp_periphery = (TextView) view.findViewById(R.id.periphery_vp_periphery);
		periphery_vp_all.setOnClickListener(this);
		periphery_vp_food.setOnClickListener(this);
		periphery_vp_clothes.setOnClickListener(this);
		periphery_vp_daily.setOnClickListener(this);
		periphery_vp_periphery.setOnClickListener(this);
		
		
		// The scroll view feeds its offsets to onScroll for the top bar fade.
		pScrollview = (PullableScrollView) view.findViewById(R.id.periphery_scroolview);
		pScrollview.setOnScrollListener(this);
		selectionListview = (MyListViewForScrollView) view
				.findViewById(R.id.periphery_list);
		// Opens the detail screen for the tapped row, using the prodId stored at that position in
		// listviewDataList.
		selectionListview.setOnItemClickListener(new MyListViewForScrollView.MyOnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View view, int position,
					Object o) {
				Intent intent = new Intent(getActivity(), PeripheryDetailActivity.class);
				intent.putExtra(PeripheryDetailActivity.ID, listviewDataList.get(position).get("prodId"));
				startActivity(intent);
			}
		});
		txtvNoEvent = (TextView) view.findViewById(R.id.periphery_no_event_txt);
		favorableLayout = (LinearLayout) view.findViewById(R.id.periphery_favorable_layout);
		
		pLayout = (PullToRefreshLayout) view.findViewById(R.id.periphery_refresh_layout);
		// Pull-down reloads page 1, and pull-up appends the next page for the current tag.
		pLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 刷新操作
				isRefresh = true;
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				if (listviewDataList != null) {
				listviewDataList.clear();
				listviewAdapter.notifyDataSetChanged();
				}
				selectionListview.removeAllViews();
				getListData(tag);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 加载操作
				isRefresh = false;
				// Load-more is capped at three pages. After pages 1 to 3, the next pull makes
				// mCurrentPage 4, ends the footer and asks the user to use the filter screen,
				// without sending a request.
				mCurrentPage++;
				if (mCurrentPage>=4) {
					stopLoad();
					HYToast.show(getActivity(), "请您到筛选查看更多数据！");
				}else {
					getListData(tag);

				}
			}
		});
		// Calls the parent's onViewCreated.
		super.onViewCreated(view, savedInstanceState);
		// getCityName runs first so mGpsCityName is set before the list, category, carousel and
		// favorable requests read it. setListview runs before getListData so the adapter exists
		// when rows arrive.
		getCityName();
		setListview();
		getListData(tag);
		getClassification();
		getDiagram();
		getFavorable();
		// Marks the first tab as selected, matching the initial tag of 0.
		periphery_vp_linearlayout.getChildAt(0).setSelected(true);
		// Calls the parent's onViewCreated again after the requests are started.
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * 分类图标获取
	 */
	private void getClassification() {
		// Builds classyList from scratch, in the order the server returns slot 6 entries. onClick
		// reads it by fixed index, so the server's order decides which tile opens which category.
		classyList = new ArrayList<Map<String, String>>();
		Map<String, Object> map = new HashMap<String, Object>();
		// 分类广告位
		map.put("position", 6);
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(getActivity(), false, "").mSetOnGetResultListener(
				new mGetResultListener() {
					@Override
					public void mOnResult(int errorCode,
							JSONObject jsonBody) {

						try {
							// 0 请求成功 非0 请求失败
							if (errorCode == 0) {
								JSONArray jsArray = jsonBody
										.getJSONArray("lAdverts");
								// Each entry needs title, prodId and advertPic. A missing key
								// throws JSONException, which the catch below swallows, keeping
								// only the entries parsed before it.
								for (int i = 0; i < jsArray.length(); i++) {
									JSONObject jsObject = jsArray
											.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("title",
											jsObject.getString("title"));
									map.put("prodId",
											jsObject.getString("prodId"));
									map.put("advertPic",
											jsObject.getString("advertPic"));
									classyList.add(map);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).execute("/client/surrounding/getAdvert.do", jsonDoc);
		// bag_shake receives the slot 7 entries from the second request, with the same three keys
		// per entry.
		bag_shake = new ArrayList<Map<String, String>>();
		Map<String, String> mMap = new HashMap<String, String>();
		// 红包/摇一摇广告位
		map.put("position", 7);
		String jsonDoc2 = XJson.mapToJsonObject(map);
		new XHttpClient(getActivity(), false, "").mSetOnGetResultListener(
				new mGetResultListener() {
					@Override
					public void mOnResult(int errorCode,
							JSONObject jsonBody) {

						try {
							// 0 请求成功 非0 请求失败
							if (errorCode == 0) {
								JSONArray jsArray = jsonBody
										.getJSONArray("lAdverts");
								for (int i = 0; i < jsArray.length(); i++) {
									JSONObject jsObject = jsArray
											.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("title",
											jsObject.getString("title"));
									map.put("prodId",
											jsObject.getString("prodId"));
									map.put("advertPic",
											jsObject.getString("advertPic"));
									bag_shake.add(map);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).execute("/client/surrounding/getAdvert.do", jsonDoc2);
	}
	
	
	/**
	 * Starts page and session timing under mPageName. This pairs with onPageEnd and onPause in
	 * onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// 统计页面
		MobclickAgent.onPageStart(mPageName);
		// 统计时长
		MobclickAgent.onResume(mContext);

	}

	/**
	 * Ends page timing before the session pause, as the existing comments require, so the page
	 * record is saved with it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		// 保证 onPageEnd 在onPause 之前调用,因为 onPause
		// 中会保存信息，“Page”参数为当前页面名称，可自定义
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);

	}

	/**
	 * 获取城市名称
	 */

	public void getCityName() {
		// 获取应用中城市名称
		mGpsCityName = UserLocation.getUser_city();
		// Only the label drops the R.string.city text. mGpsCityName keeps the full name for
		// requests and for the city picker.
		if (!TextUtils.isEmpty(mGpsCityName)) {
			txtvLocation.setText(mGpsCityName.replace(getResources().getString(
					R.string.city), ""));
		}
	}

	/**
	 * 获取轮播图数据
	 */
	public void getDiagram() {
		// Reuses and clears the carousel list before each request, so a city change does not stack
		// old adverts on new ones.
		if (diagramDataList == null) {
			diagramDataList = new ArrayList<Map<String, String>>();
		} else {
			diagramDataList.clear();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// Requests ad slot 5 for the current city.
		map.put("areaCity", mGpsCityName);
		// 广告位置
		map.put("position", 5);
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(getActivity(), false, "").mSetOnGetResultListener(
				new mGetResultListener() {
					@Override
					public void mOnResult(int errorCode, JSONObject jsonBody) {
						if (errorCode == 0) {
							try {
								JSONArray jsArray = jsonBody
										.getJSONArray("lAdverts");
								for (int i = 0; i < jsArray.length(); i++) {
									JSONObject jsObject = jsArray
											.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									// Renames advertType to flag and prodId to id, the keys the
									// carousel's OnClick reads.
									map.put("flag",
											jsObject.getString("advertType"));
									map.put("id", jsObject.getString("prodId"));
									map.put("advertLink",
											jsObject.getString("advertLink"));
									map.put("infoTitle",
											jsObject.getString("title"));
									map.put("imageUrl",
											jsObject.getString("advertPic"));
									diagramDataList.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// 啓動輪播圖
							imgvDiagram.start(diagramDataList);
							if (diagramDataList.size() > 1) {
								// 设置轮播
								imgvDiagram.setCarousel(true);
							}
						}
					}
				}).execute("/client/surrounding/getAdvert.do", jsonDoc);
	}

	/**
	 * 获取优惠数据
	 */
	public void getFavorable() {
		// Clears the favorable list before each request. If the response carries an error code,
		// the strip below is therefore rebuilt empty.
		if (favorableListData == null) {
			favorableListData = new ArrayList<Map<String, String>>();
		} else {
			favorableListData.clear();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("areaCity", mGpsCityName);
		// 广告位置 当为1时，是一号广告位置
		map.put("position", 1);
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(getActivity(), false, "").mSetOnGetResultListener(
				new mGetResultListener() {
					@Override
					public void mOnResult(int errorCode, JSONObject jsonBody) {

						try {
							// 0 请求成功 非0 请求失败
							if (errorCode == 0) {
								JSONArray jsArray = jsonBody
										.getJSONArray("lAdverts");
								for (int i = 0; i < jsArray.length(); i++) {
									JSONObject jsObject = jsArray
											.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("advertLink",
											jsObject.getString("advertLink"));
									map.put("infoTitle",
											jsObject.getString("title"));
									map.put("imageUrl",
											jsObject.getString("advertPic"));
									map.put("prodId",
											jsObject.getString("prodId"));
									favorableListData.add(map);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 优惠入口：点击进入该类的优惠列表
						favorableLayout.removeAllViews();
						for (final Map<String, String> item : favorableListData) {
							// One centred TextView per entry. Each click opens
							// PreferentialActivity with that entry's prodId and title.
							TextView txtvFavorable = new TextView(mContext);
							txtvFavorable.setText(item.get("infoTitle"));
							txtvFavorable.setGravity(Gravity.CENTER);
							txtvFavorable.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(mContext, PreferentialActivity.class);
									intent.putExtra("prodId", item.get("prodId"));
									intent.putExtra("title", item.get("infoTitle"));
									startActivity(intent);
								}
							});
							// Zero width with weight 1 makes the entries share the row equally at
							// 48dp high. For example, three entries each take a third of the
							// width.
							favorableLayout.addView(txtvFavorable, new LinearLayout.LayoutParams(0, Tools.dp2px(mContext, 48), 1));
						}
					}
				}).execute("/client/surrounding/getAdvert.do", jsonDoc);
	}

	/**
	 * 给listview适配器
	 */
	private void setListview() {
		// The null guard makes sure the adapter is created and attached only once. Later reloads
		// just change listviewDataList and notify.
		if (listviewAdapter == null) {
			listviewAdapter = new PeripheryAdapter(getActivity(),
					listviewDataList);
			selectionListview.setAdapter(listviewAdapter);
		}
	}

	/**
	 * 获取列表数据
	 */
	public void getListData(final int tag) {
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			// 判断当前城市是否跟定位的一致 一致，则按照当前的位置去请求
			if (mGpsCityName.equals(UserLocation.getUser_city())) {
				map.put("areaCity", UserLocation.getUser_city());
			} else {
				map.put("areaCity", mGpsCityName);
			}

			map.put("userId", UserInfoModel.getB_sid());
			// Asks for ten rows of page mCurrentPage, filtered by prodType tag and sent with the
			// user's coordinates.
			map.put("pageSize", 10);// 每页请求的数据
			map.put("currentPage", mCurrentPage);// 当前页数
			// 经纬度
			map.put("addressX", UserLocation.getUser_longitude());
			map.put("addressY", UserLocation.getUser_latitude());
			map.put("prodType", tag);

			String jsonDoc = XJson.mapToJsonObject(map);
			new XHttpClient(getActivity(), true, "")
					.mSetOnGetResultListener(new mGetResultListener() {
						@Override
						public void mOnResult(int errorCode, JSONObject jsonBody) {
							if (errorCode == 0) {
								try {
									JSONArray jsonArray = jsonBody.getJSONArray("lActivity");
									// Stores the server's page count, which stopLoad compares with
									// mCurrentPage to disable load-more.
									mTotalPage = jsonBody.getInt("pagecount");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray.getJSONObject(i);
										Map<String, String> map = new HashMap<String, String>();
										map.put("prodId", jsonObject.getString("prodId"));
										map.put("simpleAddress", jsonObject.getString("simpleAddress"));
										map.put("prodTitle", jsonObject.getString("prodTitle"));
										map.put("areaDetail", jsonObject.getString("areaDetail"));
										map.put("distance", jsonObject.getString("distance"));
										map.put("goodCount", jsonObject.getString("goodCount"));
										map.put("createTime", jsonObject.getString("createTime"));
										map.put("shopName", jsonObject.getString("shopName"));
										// Rows are appended, so load-more pages build up. Only the
										// refresh, tab and city paths clear the list first.
										listviewDataList.add(map);
									}
								} catch (JSONException e) {e.printStackTrace();}
								selectionListview.setVisibility(View.VISIBLE);
								txtvNoEvent.setVisibility(View.GONE);
								// Drops the current child views before notifyChange, the same
								// removeAllViews step the refresh and city-change paths use.
								selectionListview.removeAllViews();
								selectionListview.notifyChange();
							}else if (listviewDataList.size() == 0) {
								selectionListview.setVisibility(View.GONE);
								txtvNoEvent.setVisibility(View.VISIBLE);
							}
							// Rolls back a failed load-more page. For example, if page 3 fails,
							// mCurrentPage goes back to 2, so the next pull requests page 3 again.
							if (errorCode != 0 && !isRefresh && mCurrentPage > 1) {
								mCurrentPage--;
							}
							// Called on success and on failure alike, so the refresh or load-more
							// indicator always finishes.
							stopLoad();
						}
					}).execute("/client/surrounding/getActivityBySearchOne.do", jsonDoc);
		} catch (Exception e) {
			HYToast.show(getActivity(), "获取列表数据失败，请重试！");
			e.printStackTrace();
		}
	}

	/**
	 * Single dispatcher for every view that registered this fragment as its click listener, keyed
	 * by view id.
	 */
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.periphery_red_bag:
			intent = new Intent(getActivity(), RedPacketAcitvity.class);
			startActivity(intent);
			break;
		case R.id.periphery_shake:
			intent = new Intent(getActivity(), SurpriseShakeActivity.class);
			// The shake and gift entries open the same activity and differ only in the flag extra,
			// 0 or 1.
			intent.putExtra("flag", 0);
			startActivity(intent);
			break;
		case R.id.periphery_git:
			intent = new Intent(getActivity(), SurpriseShakeActivity.class);
			intent.putExtra("flag", 1);
			startActivity(intent);
			break;
		case R.id.periphery_campus:
			// Category tiles need at least fifteen entries in classyList, covering indexes 0 to
			// 14. Until the category request succeeds the list is empty and a network warning is
			// shown instead.
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryScreenActivity.class);
				// The campus tile uses classyList index 13, and the life tile below uses 14.
				intent.putExtra("classifyId", classyList.get(13).get("prodId"));
				intent.putExtra("classifyName", classyList.get(13).get("title"));
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");
			}
			
			break;
		case R.id.periphery_life:
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryScreenActivity.class);
				intent.putExtra("classifyId", classyList.get(14).get("prodId"));
				intent.putExtra("classifyName", classyList.get(14).get("title"));
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");
			}
			
			break;
		case R.id.periphery_wulin:
			// Opens the generic InitActivity with a fixed title and message instead of a feature
			// screen.
			intent = new Intent(getActivity(), InitActivity.class);
			intent.putExtra("title", "吾临争霸");
			intent.putExtra("content", "╯□╰正在开发中，敬请期待");
			startActivity(intent);
			break;

		// Tile-to-index map: clothes 0, food 1, phone 2, shopping 3, healthy 4, car 5, secondhand
		// 6, recruit 7, entertainment 8, education 9, property 10, hotel 11, trip 12.
		case R.id.periphery_clothes:
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryScreenActivity.class);
				intent.putExtra("classifyId", classyList.get(0).get("prodId"));
				intent.putExtra("classifyName", classyList.get(0).get("title"));
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");
			}
			
			break;
			
		case R.id.periphery_phone:
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryScreenActivity.class);
				intent.putExtra("classifyId", classyList.get(2).get("prodId"));
				intent.putExtra("classifyName", classyList.get(2).get("title"));
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");
			}
			
			break;
			
		case R.id.periphery_secondhand:
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryScreenActivity.class);
				intent.putExtra("classifyId", classyList.get(6).get("prodId"));
				intent.putExtra("classifyName", classyList.get(6).get("title"));
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");
			}
			
			break;
			
		case R.id.periphery_shopping:
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryScreenActivity.class);
				intent.putExtra("classifyId", classyList.get(3).get("prodId"));
				intent.putExtra("classifyName", classyList.get(3).get("title"));
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");
			}
			
			break;
			
		case R.id.periphery_food:
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryScreenActivity.class);
				intent.putExtra("classifyId", classyList.get(1).get("prodId"));
				intent.putExtra("classifyName", classyList.get(1).get("title"));
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");
			}
			
			break;
			
		case R.id.periphery_car:
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryScreenActivity.class);
				intent.putExtra("classifyId", classyList.get(5).get("prodId"));
				intent.putExtra("classifyName", classyList.get(5).get("title"));
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");
			}
			
			break;
			
		case R.id.periphery_entertainment:
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryScreenActivity.class);
				intent.putExtra("classifyId", classyList.get(8).get("prodId"));
				intent.putExtra("classifyName", classyList.get(8).get("title"));
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");
			}
			
			break;
			
		case R.id.periphery_healthy:
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryScreenActivity.class);
				intent.putExtra("classifyId", classyList.get(4).get("prodId"));
				intent.putExtra("classifyName", classyList.get(4).get("title"));
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");
			}
			
			break;
			
		case R.id.periphery_education:
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryScreenActivity.class);
				intent.putExtra("classifyId", classyList.get(9).get("prodId"));
				intent.putExtra("classifyName", classyList.get(9).get("title"));
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");
			}
			
			break;
			
		case R.id.periphery_recruit:
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryScreenActivity.class);
				intent.putExtra("classifyId", classyList.get(7).get("prodId"));
				intent.putExtra("classifyName", classyList.get(7).get("title"));
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");
			}
			
			break;
			
		case R.id.periphery_property:
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryScreenActivity.class);
				intent.putExtra("classifyId", classyList.get(10).get("prodId"));
				intent.putExtra("classifyName", classyList.get(10).get("title"));
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");
			}
			
			break;
			
		case R.id.periphery_hotel:
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryScreenActivity.class);
				intent.putExtra("classifyId", classyList.get(11).get("prodId"));
				intent.putExtra("classifyName", classyList.get(11).get("title"));
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");

			}
			
			break;
		case R.id.periphery_trip:
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryScreenActivity.class);
				intent.putExtra("classifyId", classyList.get(12).get("prodId"));
				intent.putExtra("classifyName", classyList.get(12).get("title"));
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");
			}
			
			break;
		// Opens the classify search with id "0" and the title for all categories. It is still
		// gated on classyList size, although it reads nothing from the list.
		case R.id.periphery_all:
			if (classyList.size() > 14) {
				intent = new Intent(getActivity(), PeripheryClassifySearchActivity.class);
				intent.putExtra("classifyId", "0");
				intent.putExtra("classifyName", "全部");
				intent.putExtra("flag", 0);
				intent.putExtra("distance", "0");
				startActivity(intent);
			}else {
				HYToast.show(getActivity(), "网络异常，请检查网络");
			}
			
			break;
			
		// Each tab sets the prodType filter and then calls changeUI with its child index, which
		// reloads page 1 with the new tag.
		case R.id.periphery_vp_all:
			tag = 0;
			changeUI(0);
			break;
		case R.id.periphery_vp_food:
			tag  = 70;
			changeUI(1);
			break;
		case R.id.periphery_vp_clothes:
			tag = 67;
			changeUI(2);
			break;
		case R.id.periphery_vp_daily:
			tag = 69;
			changeUI(3);
			break;
		case R.id.periphery_vp_periphery:
			tag = 68;
			changeUI(4);
			break;
		case R.id.periphery_location_txt:
			// 选择城市
			intent = new Intent(getActivity(), ChoseCityActivity.class);
			intent.putExtra("city", mGpsCityName);
			// Request code 0. onActivityResult handles the result without checking the code.
			startActivityForResult(intent, 0);
			break;

		case R.id.periphery_title_search_layout:
			// 搜索界面
			intent = new Intent(getActivity(), PeripherySearchActivity.class);
			startActivity(intent);
			break;

		case R.id.periphery_screen_img:
			// 筛选界面
			intent = new Intent(getActivity(), PeripheryScreenConditionActivity.class);
			intent.putExtra("location", mGpsCityName);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
	/**
	 * Reloads the list first, then marks only the child at position as selected among the five
	 * tabs. position must be between 0 and 4.
	 */
	private void changeUI(int position){
		today_Refresh();
		for (int i = 0; i < 5; i++) {
			if (position == i) {
				periphery_vp_linearlayout.getChildAt(i).setSelected(true);
				continue;
			} else{
				periphery_vp_linearlayout.getChildAt(i).setSelected(false);
			}
		}
	}
	
	/**
	 * Fades the top bar in linearly. With top at 300px, a scrollY of 150 gives alpha 0.5, and any
	 * scrollY of 300 or more gives full opacity.
	 */
	@Override
	public void onScroll(int scrollY) {
		if(scrollY>=top){
			periphery_top_layout.setAlpha((float) 1.0);
        }else{
        	periphery_top_layout.setAlpha((float) (1.0*scrollY/top));
        }
	}
	/**
	 * Same reset as the pull-down refresh (page 1, load-more re-enabled, list cleared), except it
	 * does not remove the list's child views.
	 */
	private void today_Refresh() {
		isRefresh = true;
		mCurrentPage = 1;
		pLayout.setCanLoadMore(true);
		if (listviewDataList != null) {
			listviewDataList.clear();
			listviewAdapter.notifyDataSetChanged();
		}
		getListData(tag);
	}
	
	/**
	 * Handles the city picker's result for any request code. A null intent, such as when the
	 * picker is closed without a choice, leaves everything unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 选择城市后更改显示位置并刷新界面
		if (data == null) {
			return;
		}
		Bundle bundle = data.getExtras();
		// Reads the chosen city from the "cityName" extra and shows it without the R.string.city
		// suffix.
		mGpsCityName = bundle.getString("cityName");
		txtvLocation.setText(mGpsCityName.replace(getResources().getString(
				R.string.city), ""));
		// Stores the choice in UserLocation so later getCityName calls and the comparison in
		// getListData see the new city.
		UserLocation.setUser_city(mGpsCityName);
		 // Clears the rows and resets paging before the three requests. getFavorable and
		 // getDiagram clear their own lists.
		 clearData();
		 mCurrentPage = 1;
		 pLayout.setCanLoadMore(true);
		 selectionListview.removeAllViews();
		 getFavorable();
		 getDiagram();
		 getListData(tag);
	}

	/**
	 * Empties the list shared with the adapter without notifying it. The callers reload right
	 * afterwards.
	 */
	public void clearData() {
		listviewDataList.clear();
	}

	/**
	 * 结束刷新或加载
	 */
	public void stopLoad() {
		// After a refresh, ends the refresh header. After load-more, ends the footer and turns
		// load-more off once the last page is reached. For example, with a pagecount of 2, loading
		// page 2 disables further pulls. Only refresh, a tab change or a city change turns it back
		// on.
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
			if (mCurrentPage >= mTotalPage) {
				pLayout.setCanLoadMore(false);
			}
		}
	}
	
}

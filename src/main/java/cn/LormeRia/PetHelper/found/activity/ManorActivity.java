/*
 * Shows a pet listing screen with a banner carousel, a category picker, a search box and three
 * sort tabs (hot, recommended, free) above a paged list with pull-to-refresh and load-more.
 * getWidget wires the views and then starts three independent requests: categories into
 * classifyList, banners into cdList, and the first page of pets into listData. The fields order,
 * cid, flag and mCurrentPage are the query that getData sends. Each tab, category choice or
 * refresh rewrites them, clears listData and calls getData again. Each getData response appends
 * rows, notifies the list and calls stopLoad, which ends the gesture and turns off load-more after
 * the last page.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.found.adapter.ManorGoodslistAdapter;
import cn.LormeRia.PetHelper.periphery.activity.DiagramActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.view.CarouselDiagramView;
import cn.LormeRia.PetHelper.view.MyListViewForScrollView;
import cn.LormeRia.PetHelper.widget.TASpinner;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles its own tab and category-container clicks through onClick; every other listener is an
 * anonymous class set up in getWidget.
 */
public class ManorActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout bottomlLayout;
	private CarouselDiagramView cdView; // 轮播视图
	private TextView btnvSearch, txtvclassify;// 搜索按钮,分类文本
	private EditText txtvSearch; // 搜索文本
	private ImageView imgvClassify;
	private TextView txtvHot; // 最热文本
	private TextView txtvrecommend; // 推荐文本
	private TextView txtvfree; // 免费文本
	private ManorGoodslistAdapter listAdapter;
	private TASpinner tasChoseClassify = null;
	private List<Map<String, String>> classifyList;
	private List<Map<String, String>> listData;
	private List<Map<String, String>> cdList;
	private PullableScrollView pScrollview; // 拖拽控件
	private PullToRefreshLayout listLayout; // 上拉下拉布局
	private MyListViewForScrollView dealList; // 列表
	private LinearLayout classify;// 分类所点击的容器
	/**
	 * Sent as orderby; it starts as the hot tab's value, matching the tab shown as selected in
	 * getWidget.
	 */
	private String order = "counts desc";// 最热排序按
	/**
	 * One-based page number sent as currentpage; load-more advances it, and every filter change or
	 * refresh resets it to 1.
	 */
	private int mCurrentPage = 1; // 当前页
	/**
	 * Page count from the last successful response's pagecount; stopLoad compares mCurrentPage
	 * against it to end load-more.
	 */
	private int mTotalPage = 0; // 总页数
	/**
	 * Decides which finish call stopLoad makes; it is true only after a pull-down refresh started
	 * the request.
	 */
	private boolean isRefresh = false; // 下拉刷新
	private String searchData = ""; // 搜索内容
	private String cid = ""; // 分类id
	/**
	 * Sent as free; it is "1" only while the free tab is active and empty otherwise.
	 */
	private String flag = ""; // 免费状态
	public static final String ID = "petId";
	/**
	 * Index of the active tab (0 hot, 1 recommended, 2 free), handed to setBackground.
	 */
	private int clickType = 0; // 选中的索引号
	private LinearLayout bottom_line;
	private View viewHot;
	private View viewRecommend;
	private View viewFree;
	/**
	 * Intent 搜索值
	 */
	public static final int TYPE_SEARCH = 0X001;
	private int classifySelect = 0;// 分类选中的索引
	private int[] imgIdArray; // 轮播器的图片的资源文件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getWidget runs after initActivity, which receives the page layout that the findViewById
		// calls in getWidget search.
		initActivity("宠物庄园", R.color.green_blue, R.layout.common_bar_title,
				R.layout.found_manor);
		getWidget();

	}

	@SuppressLint("ResourceAsColor")
	private void getWidget() {
		bottomlLayout = (LinearLayout) this
				.findViewById(R.id.manor_bottom_layout);
		txtvHot = (TextView) this.findViewById(R.id.manor_hot_txt);
		txtvrecommend = (TextView) this.findViewById(R.id.manor_recommend_txt);
		txtvfree = (TextView) this.findViewById(R.id.manor_free_txt);
		txtvHot.setOnClickListener(this);
		txtvrecommend.setOnClickListener(this);
		txtvfree.setOnClickListener(this);

		bottom_line = (LinearLayout) this
				.findViewById(R.id.manor_bottom_view_layout);
		// Underlines the first tab at start so the underline agrees with the hot tab being
		// selected and with the default order.
		bottom_line.getChildAt(0).setBackgroundResource(R.color.find_detail_color);
		txtvHot.setSelected(true);

		cdList = new ArrayList<Map<String, String>>();
		cdView = (CarouselDiagramView) this
				.findViewById(R.id.manor_diagram_viewpager);
		cdView.mSetOnClickListener(new CarouselDiagramView.mOnClickListener() {
			@Override
			public void OnClick(int position) {
				// The position indexes cdList in the order the banners were added, so it reads
				// that banner's link; only a non-empty link opens DiagramActivity.
				String link = cdList.get(position).get("advertLink");
				if (!link.equals("") && !link.equals(null)) {
					Intent intent = new Intent(ManorActivity.this,
							DiagramActivity.class);
					intent.putExtra("link", link);
					startActivity(intent);
				}
			}

			@Override
			public void canYScroll(boolean bool) {
				// Passes the carousel's report on vertical scrolling straight to the scroll view,
				// enabling or disabling its pull-down accordingly.
				pScrollview.setCanPullDown(bool);
			}
		});
		classify = (LinearLayout) this.findViewById(R.id.manor_classify_layout);
		imgvClassify = (ImageView) this.findViewById(R.id.manor_classify_img);
		classify.setOnClickListener(this);
		txtvclassify = (TextView) this.findViewById(R.id.manor_classify_txt);

		txtvSearch = (EditText) this.findViewById(R.id.manor_search_txt);

		btnvSearch = (TextView) this.findViewById(R.id.manor_search_search_txt);

		btnvSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty box only shows a toast. Otherwise the search screen gets the text
				// together with the current sort, free flag and category, so its results use the
				// same filters as this list.
				String str = txtvSearch.getText().toString();
				if (str.equals("")) {
					HYToast.show(ManorActivity.this, "请输入内容");
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							ManorSearchActivity.class);
					intent.putExtra("searchData", str);
					intent.putExtra("flag", TYPE_SEARCH);
					intent.putExtra("orderby", order);
					intent.putExtra("free", flag);
					intent.putExtra("categoryid", cid);
					startActivity(intent);
				}
			}
		});
		pScrollview = (PullableScrollView) this
				.findViewById(R.id.manor_scrollview);

		listLayout = (PullToRefreshLayout) this
				.findViewById(R.id.manor_goodslist_layout);
		// 下拉刷新
		listLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(
							PullToRefreshLayout pullToRefreshLayout) {
						// A refresh starts over at page 1 with load-more re-enabled, and it
						// empties both the backing list and the list's child views before asking
						// for the first page again.
						isRefresh = true;
						mCurrentPage = 1;
						listLayout.setCanLoadMore(true);
						if (listData != null) {
							listData.clear();
						}
						dealList.removeAllViews();
						getData();

					}

					@Override
					public void onLoadMore(
							PullToRefreshLayout pullToRefreshLayout) {
						// Load-more keeps the rows already shown and asks for the next page;
						// getData appends to listData, and on failure the existing decrement
						// restores the page number.
						isRefresh = false;
						mCurrentPage++;
						getData();
					}
				});
		// setDealList later replaces this list with a fresh one bound to the adapter, so rows are
		// only read from the list that exists after that call.
		listData = new ArrayList<Map<String, String>>();
		dealList = (MyListViewForScrollView) this
				.findViewById(R.id.manor_goodslist_list);
		dealList.setOnItemClickListener(new MyListViewForScrollView.MyOnItemClickListener() {
			@Override
			public void onItemClick(ViewGroup parent, View view, int position,
					Object object) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						GoodsDetailActivity.class);
				// The position indexes listData, the same list the adapter was built on, so the
				// tapped row's petId is sent to the detail screen along with model 1.
				intent.putExtra(ID, listData.get(position).get("petId"));
				intent.putExtra("model", 1);
				startActivity(intent);
			}
		});

		// The three requests run independently. setDealList must come before getData so that the
		// first page is added to the list the adapter holds.
		getClassify();
		getDiagram();
		setDealList();
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.manor_classify_layout:
			setClassify();
			break;
		// Each tab resets the page, filters and search text, clears the rows and puts the category
		// label back to 全部, then asks for page 1 with its own sort key.
		case R.id.manor_hot_txt:
			clickType = 0;
			mCurrentPage = 1;
			isRefresh = false;
			listLayout.setCanLoadMore(true);
			order = "counts desc";
			cid = "";
			searchData = "";
			flag = "";
			listData.clear();
			txtvclassify.setText("全部");
			setBackground(clickType);
			getData();
			break;
		case R.id.manor_recommend_txt:
			clickType = 1;
			mCurrentPage = 1;
			isRefresh = false;
			listLayout.setCanLoadMore(true);
			order = "viewid desc";
			searchData = "";
			cid = "";
			flag = "";
			listData.clear();
			txtvclassify.setText("全部");
			setBackground(clickType);
			getData();
			break;
		case R.id.manor_free_txt:
			clickType = 2;
			mCurrentPage = 1;
			isRefresh = false;
			listLayout.setCanLoadMore(true);
			// The free tab is the only one that sets flag to "1"; its sort key is "ValidDate".
			order = "ValidDate";
			flag = "1";
			searchData = "";
			cid = "";
			listData.clear();
			txtvclassify.setText("全部");
			setBackground(clickType);
			getData();
			break;
		case R.id.bar_right_txt:
			HYToast.show(this, "你点击了储物箱");
			break;
		default:
			break;
		}
	}

	/**
	 * Method Description:获取分类
	 */
	private void getClassify() {
		// classifyList exists before the response arrives, so the picker can be built from it
		// early; it then holds only the entries added by that time.
		classifyList = new ArrayList<Map<String, String>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pid", 1);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, false, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				try {
					if (errorCode == 0) {
						HYLog.i("tagg", jsonBody.toString());
						JSONArray jsArray = jsonBody
								.getJSONArray("petCategoryList");
						// 添加一个全部
						Map<String, String> allMap = new HashMap<String, String>();
						// The 全部 entry is added first, at position 0. The server's categories
						// follow in response order, each with its cid and with cname stored as
						// classifyName.
						allMap.put("petId", "0");
						allMap.put("classifyName", "全部");
						classifyList.add(allMap);
						for (int i = 0; i < jsArray.length(); i++) {
							JSONObject jsObject = jsArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("cid", jsObject.getString("cid"));
							map.put("classifyName", jsObject.getString("cname"));
							classifyList.add(map);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		client.execute("/client/found/getPetCategory.do", jsonDoc);

	}

	/**
	 * Method Description:轮播器
	 */
	private void getDiagram() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("areaCity", "");
		map.put("position", 3);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, false, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				if (errorCode == 0) {
					HYLog.i("tagg", "diagram+" + jsonBody.toString());
					try {
						// A parse error leaves cdList with the banners read before it, and the
						// carousel is still started with those.
						JSONArray jsArray = jsonBody.getJSONArray("lAdverts");
						for (int i = 0; i < jsArray.length(); i++) {
							JSONObject jsObject = jsArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("advertLink",
									jsObject.getString("advertLink"));
							map.put("infoTitle", jsObject.getString("title"));
							map.put("imageUrl", jsObject.getString("advertPic")); // 图片
							cdList.add(map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					cdView.start(cdList);
					// setCarousel is called only when there are at least two banners; with zero or
					// one it is left untouched.
					if (cdList.size() > 1) {
						cdView.setCarousel(true);
					}
				}
			}
		});
		client.execute("/client/surrounding/getAdvert.do", jsonDoc);

	}

	private void setDealList() {
		listData = new ArrayList<Map<String, String>>();
		// The adapter receives listData itself, so the adds and clears made by getData and the
		// click handlers act on the list it was built with.
		listAdapter = new ManorGoodslistAdapter(ManorActivity.this, listData);
		dealList.setAdapter(listAdapter);
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// search is always sent empty here; text search goes through ManorSearchActivity instead.
		map.put("search", "");
		map.put("categoryid", cid);
		map.put("orderby", order);
		map.put("type", 0);
		map.put("free", flag);
		map.put("pagesize", 10);
		map.put("currentpage", mCurrentPage);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, true, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int errorCode, JSONObject jsonBody) {
				if (errorCode == 0) {
					try {
						// pagecount is read before the rows so that stopLoad sees the new total.
						// If it or any row fails to parse, the rows added before the failure stay
						// in listData.
						mTotalPage = jsonBody.getInt("pagecount");
						JSONArray jsonArray = jsonBody.getJSONArray("petList");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("picpath",
									jsonObject.getString("picpath"));
							map.put("headimage",
									jsonObject.getString("headimage"));
							map.put("goodsname",
									jsonObject.getString("petname"));
							map.put("goodsintegral",
									jsonObject.getString("price"));
							map.put("goodsaffiliation",
									jsonObject.getString("cname"));
							map.put("goodstype", "1");
							map.put("petId", jsonObject.getString("id"));
							map.put("cid", jsonObject.getString("cid"));
							listData.add(map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (mCurrentPage > 1) {
					// A failed page is asked for again on the next load-more.
					mCurrentPage--;
				}
				// Both steps run after success and after failure alike, so stopLoad is reached
				// whatever the result.
				dealList.notifyChange();
				stopLoad();
			}
		});
		client.execute("/client/found/getAllPet.do", jsonDoc);
	}

	/*********************** 用于实现上拉下拉时停止拖动后自动回缩 **************************/
	public void stopLoad() {
		// A refresh only finishes the pull-down. A load-more finishes the pull-up and, once the
		// current page reaches the total, disables load-more. For example, with pagecount 3,
		// loading page 3 gives 3 >= 3 and turns it off, while page 2 leaves it on.
		if (isRefresh) {
			listLayout.refreshFinish(0);
		} else {
			listLayout.loadmoreFinish(0);
			if (mCurrentPage >= mTotalPage) {
				listLayout.setCanLoadMore(false);
			}
		}
	}

	/**
	 * 
	 * Method Description: 设置背景
	 * 
	 * @param checked
	 */
	private void setBackground(int checked) {
		// checked must be 0, 1 or 2 to select a tab, and the loop colours only that child of
		// bottom_line. Any other value leaves the selected states as they were and turns all three
		// underlines white.
		if (checked == 0) {
			txtvHot.setSelected(true);
			txtvrecommend.setSelected(false);
			txtvfree.setSelected(false);
		} else if (checked == 1) {
			txtvHot.setSelected(false);
			txtvrecommend.setSelected(true);
			txtvfree.setSelected(false);
		} else if (checked == 2) {
			txtvHot.setSelected(false);
			txtvrecommend.setSelected(false);
			txtvfree.setSelected(true);
		}
		for (int i = 0; i < 3; i++) {
			if (i == checked) {
				bottom_line.getChildAt(i).setBackgroundResource(R.color.find_detail_color);
			} else {
				bottom_line.getChildAt(i).setBackgroundResource(R.color.white);
			}
		}
	}

	@SuppressLint("ResourceAsColor")
	private void setClassify() {
		// The picker is built once, on the first tap, from classifyList as it stands at that
		// moment; later taps only show it again under the category container.
		if (tasChoseClassify == null) {
			tasChoseClassify = new TASpinner(this, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 0, 0);
			tasChoseClassify.setOutsideTouchable(true);
			tasChoseClassify.setFocusable(true);
			tasChoseClassify.build(classifyList, 0, false);
			tasChoseClassify.setBackgroundDrawable(new ColorDrawable(
					getResources().getColor(R.color.popupwindow_bg)));
			tasChoseClassify.mSetOnClickListener(new TASpinner.mOnClickListener() {
				@Override
				public void onClick(int position) {
					// Picking a category updates the label and cid and reloads from page 1, but
					// unlike the tabs it keeps the current sort key and free flag.
					txtvclassify.setText(classifyList.get(position).get(
							"classifyName"));
					cid = classifyList.get(position).get("cid");
					mCurrentPage = 1;
					isRefresh = false;
					listLayout.setCanLoadMore(true);
					listData.clear();
					getData();
				}
			});
		}
		tasChoseClassify.showAsDropDown(classify, 0, 0);

	}

}

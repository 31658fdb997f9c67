/*
 * Shows the result list for one category: an advert carousel on top, an optional grid of
 * sub-categories, and a paged list that grows by pull-to-refresh and load-more. The intent extra
 * "flag" chooses the source. With 0, the grid is loaded and the list comes from getListData,
 * filtered by the chosen sub-category. Any other value makes the list come from getScreenData,
 * which sends time, distance and location filters. Both list loaders append to the shared listData
 * and move mCurrentPage, mTotalPage and isRefresh. Each ends in stopLoad, which closes the pull
 * gesture in progress and turns load-more off once the last page has arrived.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.found.activity.ManorActivity;
import cn.LormeRia.PetHelper.found.activity.StoreActivity;
import cn.LormeRia.PetHelper.periphery.adapter.PeripheryClassifyAdapter;
import cn.LormeRia.PetHelper.periphery.adapter.PeripheryClassifyGridAdapter;
import cn.LormeRia.PetHelper.utils.UserLocation;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.view.CarouselDiagramView;
import cn.LormeRia.PetHelper.view.MyListViewForScrollView;
import cn.LormeRia.PetHelper.widget.UseRuleWebViewActivity;
import cn.LormeRia.PetHelper.widget.myGridview;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检索结果
 */
public class PeripheryClassifySearchActivity extends BaseActivity implements View.OnClickListener {

    // 广告轮播控件
    private CarouselDiagramView viewDiagramView;
    private LinearLayout loadmoreLayout;
    private myGridview classifyGridview;
    private MyListViewForScrollView classifyListView;
    private PullToRefreshLayout pLayout;
    private TextView txtvNoEvent;
    private PullableScrollView pScrollView;
    private TextView txtvLoadmore;
    private ImageView imgvUpDown;
    // 刷新标志
    private boolean isRefresh = false;
    // 初始化当前列表记录页数
    private int mCurrentPage = 1;
    // 初始化总共列表记录页数
    private int mTotalPage = 0;
    // 分类
    private String classifyId = "";
    // 广告轮播内容
    private List<Map<String, String>> diagramDataList = null;
    // 标志
    private int flag = 0;
    // 时间Id
    private int timeId = 1;
    // 距离
    private int distance = 0;
    // 分类（GridView）
    private String prodTypeChild = "";
    /**
     * Read from the intent and passed to both initActivity and the list adapter.
     */
    private String classifyName = "";
    // 向上向下控制
    private int upAndDown = 0;
    // 判断是否点击更多
    private boolean ifExpand = false;
    /**
     * Subset of gridData that the grid adapter actually renders: either the first 8 entries or all
     * of them, rebuilt by isVisibiveAll.
     */
    private List<Map<String, String>> selectDataList;
    /**
     * Every sub-category returned by the server; only appended to in getGridData, never
     * reassigned.
     */
    private List<Map<String, String>> gridData;
    private PeripheryClassifyGridAdapter gridAdapter;
    /**
     * Rows for the list, shared by both loaders and the list adapter; pages are appended, so each
     * reload must clear it first.
     */
    private List<Map<String, String>> listData;
    private PeripheryClassifyAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 获取标志
        flag = getIntent().getIntExtra("flag", 0);
        timeId = getIntent().getIntExtra("time", 1);
        // A missing extra gives -1 rather than the field's initial 0, and that value is sent
        // unchanged as "distance" in getScreenData.
        distance = getIntent().getIntExtra("distance", -1);
        // getStringExtra returns null when the extra is absent, replacing the "" initializer; the
        // value is sent as the parent category in every request.
        classifyId = getIntent().getStringExtra("classifyId");
        classifyName = getIntent().getStringExtra("classifyName");
        initActivity(classifyName, R.color.green_blue, R.layout.common_bar_title,
                R.layout.periphery_classify_search_result);
        getWidget();
    }

    /**
     * 获取界面上的控件
     */
    private void getWidget() {
        // The three lists are created once and handed to the adapters in setListData and
        // setGridData. Later code only clears and refills them, so the adapters keep seeing the
        // same instances.
        listData = new ArrayList<Map<String, String>>();
        gridData = new ArrayList<Map<String, String>>();
        selectDataList = new ArrayList<Map<String, String>>();
        // 广告轮播
        viewDiagramView = (CarouselDiagramView) findViewById(R.id.view_classify_search_carouse);
        pScrollView = (PullableScrollView) findViewById(R.id.classify_search_scrollview);
        // 广告轮播内点击ScrollView的事件对应
        viewDiagramView.mSetOnClickListener(new CarouselDiagramView.mOnClickListener() {

            @Override
            public void canYScroll(boolean canYScroll) {
                // The carousel reports whether a vertical drag may proceed, and pull-down on the
                // scroll view is switched on or off to match.
                pScrollView.setCanPullDown(canYScroll);
            }

            @Override
            public void OnClick(int position) {
                Intent intent = new Intent();
                // The advert's "flag" string, stored from advertType, picks the target. With 0 it
                // opens the detail page for the advert id. With 1 it opens DiagramActivity with
                // the link. With 2 it branches on the id: 1 opens the manor, 2 the store, 3 a web
                // view of the job list. Integer.parseInt throws NumberFormatException if the
                // string is not numeric.
                int sign = Integer.parseInt(diagramDataList.get(position).get("flag"));
                if (sign == 0) {
                    intent.setClass(PeripheryClassifySearchActivity.this, PeripheryDetailActivity.class);
                    intent.putExtra(PeripheryDetailActivity.ID,
                            diagramDataList.get(position).get("id"));
                } else if (sign == 1) {
                    intent.setClass(PeripheryClassifySearchActivity.this, DiagramActivity.class);
                    intent.putExtra("link",
                            diagramDataList.get(position).get("advertLink"));
                } else if (sign == 2) {
                    if (Integer.parseInt(diagramDataList.get(position).get("id")) == 1) {
                        intent.setClass(PeripheryClassifySearchActivity.this, ManorActivity.class);
                    } else if (Integer.parseInt(diagramDataList.get(position).get("id")) == 2) {
                        intent.setClass(PeripheryClassifySearchActivity.this, StoreActivity.class);
                    } else if (Integer.parseInt(diagramDataList.get(position).get("id")) == 3) {
                        intent.putExtra("urlLoad", XStorage.getRomoteUrl("/client/job/getJobNames.do"));// 宠物招聘
                        intent.putExtra("titleName", "招贤纳士");
                        intent.setClass(PeripheryClassifySearchActivity.this, UseRuleWebViewActivity.class);
                    }
                }
                // No class was set, for example when sign is 3, or sign is 2 with an id outside 1
                // to 3; the tap is ignored instead of starting an empty intent.
                if (intent.getComponent() == null) {
                    return;
                }
                startActivity(intent);
            }
        });
        loadmoreLayout = (LinearLayout) findViewById(R.id.classify_search_loadmore_layout);
        loadmoreLayout.setOnClickListener(this);
        txtvNoEvent = (TextView) findViewById(R.id.classify_no_event_txt);
        txtvLoadmore = (TextView) findViewById(R.id.classify_search_loadmore_txt);
        imgvUpDown = (ImageView) findViewById(R.id.classify_search_loadmore_img);
        classifyGridview = (myGridview) findViewById(R.id.classify_search_gridview);
        classifyGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen sub-category's prodType is kept here and sent as "prodType" by
                // getListData.
                prodTypeChild = gridData.get(position).get("prodType");
                if (listData != null) {
                    listData.clear();
                }
                // Rendered rows are dropped as well as the data, so the first page for the new
                // sub-category is drawn from an empty list.
                classifyListView.removeAllViews();
                // 切换分类后从第一页开始加载
                mCurrentPage = 1;
                // stopLoad may have switched load-more off for the previous sub-category, so it is
                // enabled again before the fresh first page loads.
                pLayout.setCanLoadMore(true);
                getListData();
                // The expand toggle only exists with more than 8 items; picking an item collapses
                // the grid back to 8 and resets the toggle's text and arrow.
                if (gridData.size() > 8) {
                    ifExpand = false;
                    isVisibiveAll();
                    txtvLoadmore.setText("查看更多");
                    imgvUpDown.setImageResource(R.drawable.down);
                }
            }
        });
        // Only flag 1 hides the grid; the grid's adapter and data are set up only when flag is 0.
        if (flag == 1) {
            classifyGridview.setVisibility(View.GONE);
        } else {
            classifyGridview.setVisibility(View.VISIBLE);
        }

        pLayout = (PullToRefreshLayout) findViewById(R.id.classify_search_pull);
        pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // 下拉刷新操作
                isRefresh = true;
                mCurrentPage = 1;
                pLayout.setCanLoadMore(true);
                if (listData != null) {
                    // 清空数据和适配
                    listData.clear();
                    // The adapter is notified right after the clear so it does not keep showing
                    // rows that are no longer in listData.
                    listAdapter.notifyDataSetChanged();
                }
                classifyListView.removeAllViews();
                // Same flag-based choice of loader as the first load in getWidget: 0 uses the
                // category list, anything else uses the filtered search.
                if (flag == 0) {
                    getListData();
                } else {
                    getScreenData();
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // 加载操作
                isRefresh = false;
                // The page number goes up before the request. If the request fails, the callback
                // moves it back; for example, a failed load of page 3 returns mCurrentPage to 2.
                mCurrentPage++;
                if (flag == 0) {
                    getListData();
                } else {
                    getScreenData();
                }
            }
        });
        // Assigned after the grid and refresh listeners that refer to it; those listeners only run
        // on later user actions, by which time it is set.
        classifyListView = (MyListViewForScrollView) findViewById(R.id.classify_search_listview);
        classifyListView.setOnItemClickListener(new MyListViewForScrollView.MyOnItemClickListener() {

            @Override
            public void onItemClick(ViewGroup parent, View view, int position, Object o) {
                Intent intent = new Intent(PeripheryClassifySearchActivity.this, PeripheryDetailActivity.class);
                // position indexes listData directly, so the rows on screen must match the order
                // of listData.
                intent.putExtra(PeripheryDetailActivity.ID,
                        listData.get(position).get("id"));
                startActivity(intent);
            }
        });
        // 设置listview
        setListData();
        // Category mode loads the grid and the first list page at the same time; any other flag
        // loads only the filtered results. The carousel is requested in both cases.
        if (flag == 0) {// 非筛选结果
            setGridData();
            getGridData();
            getListData();
        } else {
            // 筛选结果
            getScreenData();
        }
        // 广告轮播
        getDiagram();
    }

    /**
     * 设置listview
     */
    private void setListData() {
        // The adapter also gets flag, classifyName and classifyId along with the shared listData.
        listAdapter = new PeripheryClassifyAdapter(PeripheryClassifySearchActivity.this, listData,
                flag, classifyName, classifyId);
        classifyListView.setAdapter(listAdapter);
    }

    /**
     * 设置grideView
     */
    private void setGridData() {
        // Bound to selectDataList instead of gridData, so the collapsed or expanded state is
        // decided by what isVisibiveAll copies into it.
        gridAdapter = new PeripheryClassifyGridAdapter(PeripheryClassifySearchActivity.this, selectDataList);
        classifyGridview.setAdapter(gridAdapter);
    }

    /**
     * 获取classifyGridview数据
     */
    private void getGridData() {
        Map<String, Object> map = new HashMap<String, Object>();
        // Asks for the sub-categories of classifyId in the user's city; the response array is read
        // from the "lat" key.
        map.put("areaCity", UserLocation.getUser_city());
        map.put("prodType", classifyId);
        String jsonDoc = XJson.mapToJsonObject(map);
        new XHttpClient(PeripheryClassifySearchActivity.this, true, "")
                .mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

                    @Override
                    public void mOnResult(int errorCode, JSONObject jsonBody) {
                        if (errorCode == 0) {
                            try {
                                // Each entry becomes a map with "classify", "prodType" and
                                // "checked" set to "0". If parsing fails partway, the entries
                                // already added stay, and the grid is still rebuilt below.
                                JSONArray jsonArray = jsonBody.getJSONArray("lat");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("classify", jsonObject.getString("typeDesc"));
                                    map.put("prodType", jsonObject.getString("prodType"));
                                    map.put("checked", "0");
                                    gridData.add(map);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // Runs only when errorCode is 0, so a failed request leaves the grid
                            // empty.
                            isVisibiveAll();
                        }
                    }
                }).execute(new String[]{"/client/surrounding//getSortType.do", jsonDoc});

    }

    /**
     * 按展开状态显示分类，超过8个时显示"查看更多"
     */
    protected void isVisibiveAll() {
        // The visible subset is rebuilt from scratch each time, so repeated toggles never
        // duplicate entries.
        if (selectDataList != null) {
            selectDataList.clear();
            gridAdapter.notifyDataSetChanged();
        }
        // With 8 or fewer items, all are shown and the toggle is hidden. With more, ifExpand
        // decides. For example, 11 items show indices 0 to 7 when collapsed and all 11 when
        // expanded, with the toggle visible either way.
        if (gridData.size() <= 8) {
            for (int i = 0; i < gridData.size(); i++) {
                selectDataList.add(gridData.get(i));
            }
            gridAdapter.notifyDataSetChanged();
            loadmoreLayout.setVisibility(View.GONE);
        } else {
            if (ifExpand) {
                for (int i = 0; i < gridData.size(); i++) {
                    selectDataList.add(gridData.get(i));
                }
                gridAdapter.notifyDataSetChanged();
            } else {
                for (int i = 0; i < 8; i++) {
                    selectDataList.add(gridData.get(i));
                }
                gridAdapter.notifyDataSetChanged();
            }
            loadmoreLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * classifyListView数据
     */
    private void getListData() {
        // Requests page mCurrentPage, 10 rows per page, for the parent category and the chosen
        // sub-category; an empty prodTypeChild means no sub-category has been picked yet.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("areaCity", UserLocation.getUser_city());
        map.put("prodTypeF", classifyId);
        map.put("prodType", prodTypeChild);
        map.put("pageSize", 10);
        map.put("currentPage", mCurrentPage);
        String jsonDoc = XJson.mapToJsonObject(map);
        new XHttpClient(PeripheryClassifySearchActivity.this, true, "")
                .mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

                    @Override
                    public void mOnResult(int errorCode, JSONObject jsonBody) {
                        if (errorCode == 0) {
                            try {
                                JSONArray jsonArray = jsonBody.getJSONArray("lActivity");
                                // pagecount is read after the array. If "lActivity" is missing,
                                // the exception skips this line, and mTotalPage keeps its previous
                                // value for stopLoad.
                                mTotalPage = jsonBody.getInt("pagecount");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("url", jsonObject.getString("simpleAddress"));
                                    map.put("title", jsonObject.getString("prodTitle"));
                                    map.put("location", jsonObject.getString("areaDetail"));
                                    map.put("id", jsonObject.getString("prodId"));
                                    listData.add(map);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The list is told to redraw only on success; getScreenData redraws
                            // whatever the outcome.
                            classifyListView.notifyChange();
                        }
                        // The empty-state text depends on everything loaded so far, not just this
                        // response, so a failed later page still shows the earlier rows.
                        if (listData.size() > 0) {
                            classifyListView.setVisibility(View.VISIBLE);
                            txtvNoEvent.setVisibility(View.GONE);
                        } else {
                            classifyListView.setVisibility(View.GONE);
                            txtvNoEvent.setVisibility(View.VISIBLE);
                        }
                        // Only a failed load-more is rolled back. A refresh already sits on page
                        // 1, and mCurrentPage > 1 keeps the page from dropping below 1.
                        if (errorCode != 0 && !isRefresh && mCurrentPage > 1) {
                            mCurrentPage--;
                        }
                        // Called whether the request succeeded or failed, so the pull gesture in
                        // progress always finishes.
                        stopLoad();
                    }
                }).execute(new String[]{"/client/surrounding/getSortInfoByType.do", jsonDoc});
    }

    /**
     * 筛选结果数据
     */
    private void getScreenData() {
        // The filtered search sends the time type, the user's city and coordinates, the category
        // and the distance. Its paging keys are lower case ("currentpage", "pagesize"), unlike
        // getListData.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("timeType", timeId);
        map.put("areaCity", UserLocation.getUser_city());
        map.put("addressX", UserLocation.getUser_longitude());
        map.put("addressY", UserLocation.getUser_latitude());
        map.put("prodTypes", classifyId);
        map.put("distance", distance);
        map.put("currentpage", mCurrentPage);
        map.put("pagesize", 10);
        String jsonDoc = XJson.mapToJsonObject(map);
        new XHttpClient(PeripheryClassifySearchActivity.this, true, "")
                .mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

                    @Override
                    public void mOnResult(int errorCode, JSONObject jsonBody) {
                        if (errorCode == 0) {
                            try {
                                JSONArray jsonArray = jsonBody.getJSONArray("lActivity");
                                mTotalPage = jsonBody.getInt("pagecount");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("url", jsonObject.getString("simpleAddress"));
                                    map.put("title", jsonObject.getString("prodTitle"));
                                    // Unlike getListData, each row here also keeps the item's
                                    // "typeDesc1" and "prodType1".
                                    map.put("typeDesc1", jsonObject.getString("typeDesc1"));
                                    map.put("prodType1", jsonObject.getString("prodType1"));
                                    map.put("location", jsonObject.getString("areaDetail"));
                                    map.put("id", jsonObject.getString("prodId"));
                                    listData.add(map);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (listData.size() > 0) {
                            classifyListView.setVisibility(View.VISIBLE);
                            txtvNoEvent.setVisibility(View.GONE);
                        } else {
                            classifyListView.setVisibility(View.GONE);
                            txtvNoEvent.setVisibility(View.VISIBLE);
                        }
                        // Redraws after every response, including errors, so a cleared list from
                        // onRefresh is shown as empty.
                        classifyListView.notifyChange();
                        if (errorCode != 0 && !isRefresh && mCurrentPage > 1) {
                            mCurrentPage--;
                        }
                        stopLoad();
                    }
                }).execute(new String[]{"/client/surrounding/getActivityByParams.do", jsonDoc});
    }

    /**
     * 得到广告轮数量及其内容
     */
    public void getDiagram() {
        // The same list is reused because the carousel click handler reads diagramDataList by
        // position; it is cleared so a repeat call does not stack adverts.
        if (diagramDataList == null) {
            diagramDataList = new ArrayList<Map<String, String>>();
        } else {
            diagramDataList.clear();
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("areaCity", UserLocation.getUser_city());
        // The query body holds the user's city and the fixed position value 5.
        map.put("position", 5);
        String jsonDoc = XJson.mapToJsonObject(map);
        new XHttpClient(PeripheryClassifySearchActivity.this, false, "")
                .mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

                    @Override
                    public void mOnResult(int code, JSONObject jsonBody) {
                        // Only a successful response touches the carousel; a failure leaves it as
                        // it was, and no stopLoad is needed because no pull gesture depends on
                        // this request.
                        if (code == 0) {
                            try {
                                JSONArray jsArray = jsonBody.getJSONArray("lAdverts");
                                for (int i = 0; i < jsArray.length(); i++) {
                                    JSONObject jsObject = jsArray.getJSONObject(i);
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("flag", jsObject.getString("advertType"));
                                    map.put("id", jsObject.getString("prodId"));
                                    map.put("advertLink",
                                            jsObject.getString("advertLink"));
                                    map.put("infoTitle",
                                            jsObject.getString("title"));
                                    map.put("imageUrl", jsObject.getString("advertPic"));
                                    diagramDataList.add(map);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The carousel starts with whatever parsed, even zero items;
                            // auto-advance is turned on only when there are at least two adverts.
                            viewDiagramView.start(diagramDataList);
                            if (diagramDataList.size() > 1) {
                                viewDiagramView.setCarousel(true);
                            }
                        }
                    }
                }).execute(new String[]{"/client/surrounding/getAdvert.do", jsonDoc});
    }

    // 停止刷新控件
    public void stopLoad() {
        // 刷新操作
        if (isRefresh) {
            // Exactly one of the two finish calls runs, chosen by the gesture that started the
            // load.
            pLayout.refreshFinish(0);
        } else {
            pLayout.loadmoreFinish(0);
        }
        // Load-more is switched off once the page just requested reaches the server's
        // pagecount. For example, with pagecount 3 it stops after the third page. A pagecount
        // of 0 turns it off after the first load. Each reload path calls setCanLoadMore(true)
        // itself.
        if (mCurrentPage >= mTotalPage) {
            pLayout.setCanLoadMore(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the expand toggle under the grid is handled here.
        switch (v.getId()) {
            case R.id.classify_search_loadmore_layout:
                // ifExpand is flipped before isVisibiveAll because that method reads it to decide
                // between 8 items and all of them; the label and arrow are then set to match.
                if (ifExpand) {
                    ifExpand = false;
                    isVisibiveAll();
                    txtvLoadmore.setText("查看更多");
                    imgvUpDown.setImageResource(R.drawable.down);
                } else {
                    ifExpand = true;
                    isVisibiveAll();
                    txtvLoadmore.setText("收起");
                    imgvUpDown.setImageResource(R.drawable.up);
                }
                break;

            default:
                break;
        }
    }


}

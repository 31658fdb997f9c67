/*
 * Shows a paged list of trade goods under an advert carousel, with a search box and a category
 * filter dialog. getWidget wires the views and then sends three requests: categories into
 * goodsData, adverts into cdList and the first page of goods into listData. Pull-to-refresh,
 * load-more, the filter dialog and the DEALSUCESS broadcast all share mCurrentPage, mTotalPage,
 * isRefresh and isScreen. isScreen decides whether paging goes on through screen (filtered) or
 * getData (unfiltered), and stopLoad uses isRefresh and the page counts to end the right gesture.
 * The receiver is registered in getWidget and unregistered in onDestroy.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.found.adapter.DealExpandableListviewAdapter;
import cn.LormeRia.PetHelper.found.adapter.DealListAdapter;
import cn.LormeRia.PetHelper.periphery.activity.DiagramActivity;
import cn.LormeRia.PetHelper.utils.DisplayUtils;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.view.CarouselDiagramView;
import cn.LormeRia.PetHelper.view.MyListViewForScrollView;
import cn.LormeRia.PetHelper.widget.myExpandableListview;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DealActivity extends BaseActivity {

    private TextView txtvBarRight;

    private CarouselDiagramView cdView;

    private TextView btnvSearch;

    private ImageView imgvScreen;
    private TextView txtvNoDeal;
    private MyListViewForScrollView dealList;
    private PullableScrollView pScrollview;

    private DealListAdapter listAdapter;

    private List<Map<String, String>> listData;
    private List<Map<String, String>> cdList;

    private EditText txtvSearch;

    private PullToRefreshLayout pLayout;
    /**
     * One-based number of the page being asked for. Load-more raises it before sending, and a
     * failed load-more lowers it back, so the same page is asked for again.
     */
    private int mCurrentPage = 1;
    /**
     * pagecount from the last successful reply. It starts at 0, so if the very first request
     * fails, stopLoad sees 1 >= 0 and turns load-more off.
     */
    private int mTotalPage = 0;
    /**
     * True only after a pull-down. It tells stopLoad which finish call to make and tells getData
     * not to lower the page on failure.
     */
    private boolean isRefresh = false;
    /**
     * True while the list holds filtered results. The dialog's sure button sets it, and a
     * pull-down or the broadcast clears it.
     */
    private boolean isScreen = false;

    /**
     * 0 means no category is chosen. The dialog sets 1 or 3 from the first or second classify
     * child, and the sure button accepts only those two values.
     */
    private int categoryid = 0;
    /**
     * Sub-category id sent to the server as cidSec. It is empty when no affiliation row was
     * picked.
     */
    private String cid = "";

    /**
     * Static list of category groups from getClassify, one inner list per successful reply.
     * getWidget replaces it with a new empty list each time an activity is created.
     */
    private static List<List<Map<String, String>>> goodsData;

    private DealExpandableListviewAdapter classifyAdapter;
    private DealExpandableListviewAdapter affiliatoinAdapter;

    /**
     * Groups shown in the dialog's affiliation list. affiliatoinAdapter holds this same list, so
     * it is cleared and refilled in place and then notified, never replaced.
     */
    private List<List<Map<String, String>>> classifyListData;

    /**
     * Names passed to selectName so the adapters can mark the chosen row.
     */
    private String classifySelect = "";
    private String affiliationSelect = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initActivity("交易平台", R.color.green_blue, R.layout.common_bar_title, R.layout.found_deal);
        getWidget();
        super.onCreate(savedInstanceState);
    }

    /**
     * Registers the broadcast receiver first, then looks up and wires each view. The lists are
     * built before setData so the adapter wraps the list that the replies fill later.
     */
    private void getWidget() {
        registerbroadcastReceiver();
        txtvBarRight = (TextView) findViewById(R.id.bar_right_txt);
        txtvBarRight.setVisibility(View.VISIBLE);
        txtvBarRight.setText("交易记录");
        txtvBarRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty session id is taken as not logged in; only a logged-in user is sent on
                // to the trade records screen.
                if (UserInfoModel.getB_sid().equals("")) {
                    HYToast.show(getApplication(), getResources().getString(R.string.no_login_show));
                } else {
                    Intent intent = new Intent(getBaseContext(), MydealActivity.class);
                    startActivity(intent);
                }
            }
        });

        listData = new ArrayList<Map<String, String>>();
        cdList = new ArrayList<Map<String, String>>();

        cdView = (CarouselDiagramView) findViewById(R.id.deal_diagram_viewpager);
        cdView.mSetOnClickListener(new CarouselDiagramView.mOnClickListener() {
            @Override
            public void OnClick(int position) {
                // The tapped position indexes cdList, which getDiagram filled in the same order it
                // handed to cdView.start.
                String link = cdList.get(position).get("advertLink");
                if (!link.equals("") && !link.equals(null)) {
                    Intent intent=new Intent(DealActivity.this,DiagramActivity.class);
                    intent.putExtra("link", link);
                    startActivity(intent);
                }
            }

            @Override
            public void canYScroll(boolean canYScroll) {
                // Passes the carousel's vertical-scroll flag on to the scroll view, so a pull-down
                // is allowed only when the carousel reports it can scroll vertically.
                pScrollview.setCanPullDown(canYScroll);
            }
        });

        txtvSearch = (EditText) findViewById(R.id.deal_search_txt);
        btnvSearch = (TextView) findViewById(R.id.deal_screen_search_txt);

        btnvSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String str = txtvSearch.getText().toString();
                // Only an exactly empty box shows the toast; text made only of spaces is still
                // sent to the search screen.
                if (str.equals("")) {
                    HYToast.show(DealActivity.this, "请输入内容");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), ManorSearchActivity.class);
                    intent.putExtra("flag", 2);
                    intent.putExtra("searchData", str);
                    startActivity(intent);
                }
            }
        });

        imgvScreen = (ImageView) findViewById(R.id.deal_screen_img);
        imgvScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening the dialog drops the earlier category and sub-category, so sure will
                // refuse until a category is picked again.
                categoryid = 0;
                cid = "";
                screenGoods();
            }
        });

        txtvNoDeal = (TextView) findViewById(R.id.deal_no_deal_txt);
        dealList = (MyListViewForScrollView) findViewById(R.id.deal_goodslist_list);
        dealList.setOnItemClickListener(new MyListViewForScrollView.MyOnItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, View view, int position, Object id) {
                // goodstype is parsed from its string form. 1 opens GoodsDetailActivity with model
                // 2, 3 opens NumberDetailActivity, and any other type does nothing. A non-numeric
                // value makes parseInt throw.
                if (Integer.parseInt(listData.get(position).get("goodstype")) == 1) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), GoodsDetailActivity.class);
                    intent.putExtra("model", 2);
                    // The whole row map is turned into JSON and handed to the detail screen.
                    intent.putExtra("petData", XJson.mapToJsonObj(listData.get(position)));
                    startActivity(intent);
                } else if (Integer.parseInt(listData.get(position).get("goodstype")) == 3) {
                    Intent intent = new Intent();
                    intent.setClass(getApplicationContext(), NumberDetailActivity.class);
                    intent.putExtra("petData", XJson.mapToJsonObj(listData.get(position)));
                    startActivity(intent);
                }
            }
        });

        pScrollview = (PullableScrollView) findViewById(R.id.deal_scrollview);
        pLayout = (PullToRefreshLayout) findViewById(R.id.deal_goodslist_layout);
        pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down always goes back to unfiltered page 1. It clears the rows and their
                // views and turns load-more back on before sending getData.
                isRefresh = true;
                isScreen = false;
                mCurrentPage = 1;
                listData.clear();
                pLayout.setCanLoadMore(true);
                dealList.removeAllViews();
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                isRefresh = false;
                // The page number goes up before the request is sent, and getData or screen then
                // appends the new rows to the rows already in listData.
                mCurrentPage++;
                // isScreen picks which request carries on the paging, so the next page keeps the
                // same filter as the rows already shown.
                if (isScreen) {
                    screen();
                } else {
                    getData();
                }
            }
        });

        classifyListData = new ArrayList<List<Map<String, String>>>();
        goodsData = new ArrayList<List<Map<String, String>>>();

        // The adapter must exist before any reply arrives, because both reply handlers call
        // listAdapter.notifyDataSetChanged.
        setData();
        getClassify();
        getDiagram();
        getData();

    }

    /**
     * Asks for categories under pid 1. Each returned item becomes a map with cid, a fixed title
     * and cname as listname, and the whole list is added to goodsData as one group. A JSON error
     * part way through skips the add, so that reply adds no group at all.
     */
    private void getClassify() {
        final List<Map<String, String>> listmap = new ArrayList<Map<String, String>>();

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("pid", 1);
        String jsonDoc = XJson.mapToJsonObject(map);

        new XHttpClient(this, false, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

            @Override
            public void mOnResult(int errorCode, JSONObject jsonBody) {
                try {
                    if (errorCode == 0) {
                        JSONArray jsArray = jsonBody.getJSONArray("petCategoryList");
                        for (int i = 0; i < jsArray.length(); i++) {
                            JSONObject jsObject = jsArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("cid", jsObject.getString("cid"));
                            map.put("title", "属性");
                            map.put("listname", jsObject.getString("cname"));
                            listmap.add(map);
                        }
                        goodsData.add(listmap);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute(new String[]{"/client/found/getPetCategory.do", jsonDoc});
    }

    /**
     * Asks for position 2 adverts with an empty areaCity. Each advert's link, title and picture
     * are copied into cdList under the keys the carousel and its click handler read.
     */
    private void getDiagram() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("areaCity", "");
        map.put("position", 2);

        String jsonDoc = XJson.mapToJsonObject(map);
        new XHttpClient(this, false, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
            @Override
            public void mOnResult(int errorCode, JSONObject jsonBody) {
                if (errorCode == 0) {
                    HYLog.i("tagg", "diagram+" + jsonBody.toString());
                    try {
                        JSONArray jsArray = jsonBody.getJSONArray("lAdverts");
                        for (int i = 0; i < jsArray.length(); i++) {
                            JSONObject jsObject = jsArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("advertLink", jsObject.getString("advertLink"));
                            map.put("infoTitle", jsObject.getString("title"));
                            map.put("imageUrl", jsObject.getString("advertPic"));
                            cdList.add(map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // start runs even after a parse error, with whatever rows were read before it.
                    cdView.start(cdList);

                    // Auto-scrolling is switched on only for two or more images; a single advert
                    // stays still.
                    if (cdList.size() > 1) {
                        cdView.setCarousel(true);
                    }
                }
            }
        }).execute(new String[]{"/client/surrounding/getAdvert.do", jsonDoc});
    }

    /**
     * The adapter shares listData, so later adds and clears show up after notifyDataSetChanged
     * without building a new adapter.
     */
    private void setData() {
        listAdapter = new DealListAdapter(this, listData);
        dealList.setAdapter(listAdapter);
    }

    /**
     * Requests an unfiltered page of 20 rows of type 0 for mCurrentPage. Rows are appended, so
     * page 2 follows page 1, and server field names are renamed to the keys the adapter and detail
     * screens read. Unlike screen, each row here also gets sellernum.
     */
    private void getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("type", 0);
        map.put("pagesize", 20);
        map.put("currentpage", mCurrentPage);

        String jsonDoc = XJson.mapToJsonObject(map);
        new XHttpClient(this, true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
            @Override
            public void mOnResult(int errorCode, JSONObject jsonBody) {
                if (errorCode == 0) {
                    HYLog.i("tagg", jsonBody.toString());
                    try {
                        // pagecount is read before any row, so a reply without it adds no rows.
                        mTotalPage = jsonBody.getInt("pagecount");
                        // A missing field part way through ends the loop; rows added before it
                        // stay in the list.
                        JSONArray jsonArray = jsonBody.getJSONArray("tradeBusinList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("goodsname", jsonObject.getString("goodsName"));
                            map.put("goodstitle", jsonObject.getString("tittle"));
                            map.put("goodsaffiliation", jsonObject.getString("cname"));
                            map.put("goodsintegral", jsonObject.getString("price"));
                            map.put("goodsprice", jsonObject.getString("storePrice"));
                            map.put("sellername", jsonObject.getString("nickName"));
                            map.put("sellernum", jsonObject.getString("accountNumber"));
                            map.put("viewimage", jsonObject.getString("viewImage"));
                            map.put("goodstime", jsonObject.getString("pubTime"));
                            map.put("oldintroduce", jsonObject.getString("oldIntro"));
                            map.put("newintroduce", jsonObject.getString("newIntro"));
                            map.put("dynamicimage", jsonObject.getString("dynamicImage"));
                            map.put("petId", jsonObject.getString("id"));
                            map.put("picpath", jsonObject.getString("picPath"));
                            map.put("headimage", jsonObject.getString("headImage"));
                            map.put("goodstype", jsonObject.getString("goodsType"));

                            listData.add(map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Shows the list when any rows exist, after the append, otherwise shows the
                    // empty text.
                    if (listData.size() > 0) {
                        txtvNoDeal.setVisibility(View.GONE);
                        dealList.setVisibility(View.VISIBLE);
                        listAdapter.notifyDataSetChanged();
                    } else {
                        txtvNoDeal.setVisibility(View.VISIBLE);
                        dealList.setVisibility(View.GONE);
                    }

                } else {
                    // When a request fails, a load-more page is tried again next time, and the
                    // empty text is shown only when no rows exist at all.
                    if (!isRefresh && mCurrentPage > 1) {
                        mCurrentPage--;
                    }
                    if (listData.size() == 0) {
                        txtvNoDeal.setVisibility(View.VISIBLE);
                        dealList.setVisibility(View.GONE);
                    }
                }
                // Runs on success and on failure, so the pull or load spinner is always stopped.
                dealList.notifyChange();
                stopLoad();
            }
        }).execute(new String[]{"/client/found/getTradeBusin.do", jsonDoc});
    }

    /**
     * After a pull-down, refreshFinish is called. Otherwise, which includes the first load, a
     * filter and the broadcast reload, loadmoreFinish is called and load-more is turned off once
     * the page reaches the total. For example, with pagecount 3, it goes off after page 3 arrives.
     */
    public void stopLoad() {
        if (isRefresh) {
            pLayout.refreshFinish(0);
        } else {
            pLayout.loadmoreFinish(0);
            if (mCurrentPage >= mTotalPage) {
                pLayout.setCanLoadMore(false);
            }
        }
    }

    /**
     * Builds a centred, cancelable dialog nine tenths of the screen wide with two expandable
     * lists. The classify list is one group made from a string array. The affiliation list shows
     * classifyListData, which getSelectData fills after a classify child is tapped. Both adapters
     * are rebuilt each time the dialog opens.
     */
    protected void screenGoods() {

        View view = LayoutInflater.from(this).inflate(R.layout.found_deal_screen_select, null);
        final myExpandableListview classifyListview = (myExpandableListview) view.findViewById(R.id.deal_classify_select_listview);
        final myExpandableListview affiliationListview = (myExpandableListview) view.findViewById(R.id.deal_affiliation_select_listview);

        TextView sure = (TextView) view.findViewById(R.id.select_sure_btn);
        TextView cancel = (TextView) view.findViewById(R.id.select_cancel_btn);
        int DIALOG_WIDTH = DisplayUtils.getScreenWidth(this) * 9 / 10;

        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCancelable(true);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(DIALOG_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT);

        dialog.show();
        String[] classifys = getResources().getStringArray(R.array.deal_select_classify);
        final List<List<Map<String, String>>> mList = new ArrayList<List<Map<String, String>>>();
        List<Map<String, String>> classifyList = new ArrayList<Map<String, String>>();

        for (int i = 0; i < classifys.length; i++) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("listname", classifys[i]);
            map.put("title", getResources().getString(R.string.deal_select_classify_txt));
            // id is the child's index as a string, e.g. "0" for the first entry.
            map.put("id", new StringBuilder(String.valueOf(i)).toString());
            classifyList.add(map);
        }
        mList.add(classifyList);

        HYLog.i("tagg", mList.toString());
        classifyAdapter = new DealExpandableListviewAdapter(getBaseContext(), mList);
        classifyListview.setAdapter(classifyAdapter);
        affiliatoinAdapter = new DealExpandableListviewAdapter(getBaseContext(), classifyListData);
        affiliationListview.setAdapter(affiliatoinAdapter);


        classifyListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Child 0 sets category 1 and fills the affiliation list from goodsData. Child 1
                // sets category 3 and fills it from resource arrays. Any other child leaves
                // categoryid as it was, but getSelectData still clears the affiliation list.
                if (childPosition == 0) {
                    categoryid = 1;
                    classifySelect = mList.get(groupPosition).get(childPosition).get("listname");
                    classifyAdapter.selectName(classifySelect);
                    classifyAdapter.notifyDataSetChanged();
                } else if (childPosition == 1) {
                    classifySelect = mList.get(groupPosition).get(childPosition).get("listname");
                    classifyAdapter.selectName(classifySelect);
                    classifyAdapter.notifyDataSetChanged();
                    categoryid = 3;
                }

                getSelectData(childPosition);
                classifyListview.collapseGroup(groupPosition);
                // Returning false leaves the click unconsumed by this handler.
                return false;
            }
        });

        affiliationListview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // For category 1 the cid comes from the server category. For category 3 it comes
                // from the affiliation id array entry at the same index.
                cid = classifyListData.get(groupPosition).get(childPosition).get("cid");
                affiliationSelect = classifyListData.get(groupPosition).get(childPosition).get("listname");
                affiliatoinAdapter.selectName(affiliationSelect);
                affiliatoinAdapter.notifyDataSetChanged();
                affiliationListview.collapseGroup(groupPosition);
                return false;
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a chosen category starts a filtered search from page 1 with load-more
                // re-enabled; cid may still be empty, which sends no sub-category.
                if (categoryid == 3 || categoryid == 1) {
                    listData.clear();
                    dealList.removeAllViews();
                    mCurrentPage = 1;
                    isRefresh = false;
                    isScreen = true;
                    pLayout.setCanLoadMore(true);
                    screen();
                } else {
                    HYToast.show(getApplication(), "请选择类别");
                }
                // The affiliation groups are emptied on sure whether or not a search started.
                // Cancel does not empty them, so reopening after cancel shows the old groups.
                if (classifyListData != null) {
                    classifyListData.clear();
                }
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Refills the shared classifyListData in place. Child 0 copies every category group from
     * goodsData, one per successful getClassify reply. Child 1 builds one group from two parallel
     * arrays, pairing affiliations[i] with cids[i], so the id array must be at least as long as
     * the name array.
     */
    protected void getSelectData(int childPosition) {
        if (classifyListData != null) {
            classifyListData.clear();
        }

        if (childPosition == 0) {
            for (int i = 0; i < goodsData.size(); i++) {
                List<Map<String, String>> list = goodsData.get(i);
                classifyListData.add(list);
            }
            HYLog.i("tagg", classifyListData.toString());
            // The affiliation adapter holds classifyListData, so notifying it is enough to redraw.
            affiliatoinAdapter.notifyDataSetChanged();

        } else if (childPosition == 1) {

            String[] affiliations = getResources().getStringArray(R.array.deal_select_affiliation);
            String[] cids = getResources().getStringArray(R.array.deal_select_affiliation_id);

            List<Map<String, String>> affiliationList = new ArrayList<Map<String, String>>();

            for (int i = 0; i < affiliations.length; i++) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("listname", affiliations[i]);
                map.put("cid", cids[i]);
                map.put("title", getResources().getString(R.string.deal_select_affiliation_txt));
                map.put("id", new StringBuilder(String.valueOf(i)).toString());
                affiliationList.add(map);
            }
            classifyListData.add(affiliationList);
            affiliatoinAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Requests a filtered page of 20 rows with the chosen categoryid and cidSec, type 0 and an
     * empty search. The rows are mapped like getData's and appended. isRefresh is always false on
     * this path, because a pull-down switches back to getData.
     */
    private void screen() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("categoryid", categoryid);
        map.put("cidSec", cid);
        map.put("pagesize", 20);
        map.put("currentpage", mCurrentPage);
        map.put("type", 0);
        map.put("search", "");

        String jsonDoc = XJson.mapToJsonObject(map);
        new XHttpClient(this, false, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

            @Override
            public void mOnResult(int errorCode, JSONObject jsonBody) {
                if (errorCode == 0) {
                    try {
                        mTotalPage = jsonBody.getInt("pagecount");
                        JSONArray jsonArray = jsonBody.getJSONArray("tradeBusinList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            Map<String, String> map = new HashMap<String, String>();
                            map.put("goodsname", jsonObject.getString("goodsName"));
                            map.put("goodstitle", jsonObject.getString("tittle"));
                            map.put("goodsaffiliation", jsonObject.getString("cname"));
                            map.put("goodsintegral", jsonObject.getString("price"));
                            map.put("goodsprice", jsonObject.getString("storePrice"));
                            map.put("sellername", jsonObject.getString("nickName"));
                            map.put("viewimage", jsonObject.getString("viewImage"));
                            map.put("goodstime", jsonObject.getString("pubTime"));
                            map.put("oldintroduce", jsonObject.getString("oldIntro"));
                            map.put("newintroduce", jsonObject.getString("newIntro"));
                            map.put("dynamicimage", jsonObject.getString("dynamicImage"));
                            map.put("petId", jsonObject.getString("id"));
                            map.put("picpath", jsonObject.getString("picPath"));
                            map.put("headimage", jsonObject.getString("headImage"));
                            map.put("goodstype", jsonObject.getString("goodsType"));

                            listData.add(map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mCurrentPage > 1) {
                    // A failed load-more page is asked for again next time.
                    mCurrentPage--;
                }
                // A filter that matches nothing comes back as 9998 (no data), so the list and
                // the empty text follow the rows whatever the result code.
                if (listData.size() > 0) {
                    txtvNoDeal.setVisibility(View.GONE);
                    dealList.setVisibility(View.VISIBLE);
                    listAdapter.notifyDataSetChanged();
                } else {
                    txtvNoDeal.setVisibility(View.VISIBLE);
                    dealList.setVisibility(View.GONE);
                }
                dealList.notifyChange();
                stopLoad();
            }
        }).execute(new String[]{"/client/found/getTradeBusin.do", jsonDoc});
    }

    /**
     * Action the receiver listens for; a sender must use this same string.
     */
    private final String dealsucess = "DEALSUCESS";

    // Reloads the deal list when a deal has succeeded
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is registered, so this check passes for every broadcast delivered
            // here.
            if (intent.getAction().equals(dealsucess)) {
                if (listData != null) {
                    listData.clear();
                    dealList.removeAllViews();
                }
                // Reloads unfiltered page 1. isRefresh keeps its last value, so stopLoad ends
                // whichever gesture was used last.
                mCurrentPage = 1;
                isScreen = false;
                pLayout.setCanLoadMore(true);
                getData();
            }
        }
    };

    /**
     * Called from getWidget during onCreate; the matching unregister is in onDestroy.
     */
    private void registerbroadcastReceiver() {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(dealsucess);
        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in getWidget before the base class tears down.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}

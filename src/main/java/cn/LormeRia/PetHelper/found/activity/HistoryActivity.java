/*
 * Shows a paged list of the user's past activities with pull-to-refresh and load-more, and lets
 * the user pick entries and delete them on the server. Each page is fetched in getData and
 * appended as string maps to goodsData, which the JoinAdapter displays. A delete mode, switched
 * from the title bar, lets row taps and a select-all icon flip each row's "checked" flag.
 * getDelectNum then rebuilds the count and the comma-joined id string that delect sends. After a
 * successful delete the list is cleared and reloaded from page one, and stopLoad ends whichever
 * refresh or load-more gesture started the request.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.found.adapter.JoinAdapter;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshLayout historyLayout;
    private PullableListView historyListView;
    private JoinAdapter historyAdapter;
    /**
     * Rows shown by the adapter; each map holds the keys name, location, url, prodId, checked ("0"
     * or "1"), type and orderId.
     */
    private List<Map<String, String>> goodsData;
    private ImageView barimg;
    private TextView barTxt;
    private ImageView imgvSelect;
    private TextView txtvDelect;
    /**
     * Tells stopLoad which gesture to finish; it stays false for the first load from getWidget, so
     * that load ends through the load-more branch.
     */
    private boolean isRefresh = false;
    /**
     * One-based page requested next, compared with mTotalPage (the server's pagecount) to decide
     * when load-more stops.
     */
    private int mCurrentPage = 1;
    private int mTotalPage = 0;
    private int flag = 0;
    /**
     * True while the list is in delete mode; row taps only change selection in this mode.
     */
    private boolean delect = false;
    private boolean isSelectAll = false;
    /**
     * Number of checked rows and their orderIds joined by commas, both kept in step by
     * getDelectNum.
     */
    private int select = 0;
    private String idString = "";
    private RelativeLayout delectLayout;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActivity("历史活动", R.color.green_blue, R.layout.common_bar_title, R.layout.found_history);
        getWidget();
    }

    private void getWidget() {
        goodsData = new ArrayList<Map<String, String>>();
        barimg = (ImageView) findViewById(R.id.bar_right_img);
        barimg.setImageResource(R.drawable.delect_white);
        barimg.setVisibility(View.VISIBLE);
        barTxt = (TextView) findViewById(R.id.bar_right_txt);
        barTxt.setText(getResources().getString(R.string.cancel));
        imgvSelect = (ImageView) findViewById(R.id.history_delect_select_img);
        txtvDelect = (TextView) findViewById(R.id.history_delect_txt);
        // The button label always carries the current selection count, starting at zero.
        txtvDelect.setText("删除(" + select + ")");
        txtvDelect.setOnClickListener(this);
        imgvSelect.setOnClickListener(this);
        historyListView = (PullableListView) findViewById(R.id.history_goodslist_listview);
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (delect) {
                    // Flips the flag arithmetically: "1" gives |1-1| = 0 and "0" gives |0-1| = 1;
                    // the value must parse as an integer.
                    int checked = Math.abs(Integer.parseInt(goodsData.get(position).get("checked")) - 1);
                    goodsData.get(position).put("checked", checked + "");
                    historyAdapter.notifyDataSetChanged();
                    getDelectNum();
                }
            }
        });
        historyLayout = (PullToRefreshLayout) findViewById(R.id.history_goodslist_layout);
        historyLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

                if (goodsData != null) {
                    goodsData.clear();
                    historyAdapter.notifyDataSetChanged();
                }
                // Clearing the rows makes any earlier selection meaningless, so the count and id
                // string are reset along with the label.
                select = 0;
                idString = "";
                txtvDelect.setText("删除(" + select + ")");
                isRefresh = true;

                // Re-enables load-more, which stopLoad may have switched off after the last page.
                historyLayout.setCanLoadMore(true);
                mCurrentPage = 1;
                getData();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                isRefresh = false;
                // The page is advanced before the request; the failure branch in getData steps it
                // back.
                mCurrentPage++;
                getData();
            }
        });

        delectLayout = (RelativeLayout) findViewById(R.id.history_delect_layout);

        barimg.setOnClickListener(this);
        barTxt.setOnClickListener(this);
        // The adapter is attached before the first request because the response callback calls
        // notifyDataSetChanged on it.
        setData();
        getData();

    }

    private void setData() {
        historyAdapter = new JoinAdapter(this, goodsData);
        historyListView.setAdapter(historyAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both title-bar controls toggle delete mode; the image shows outside the mode and the
            // text shows inside it.
            case R.id.bar_right_img:
                if (delect) {
                    delect = false;
                    historyAdapter.setSelectAll(delect);
                    historyAdapter.notifyDataSetChanged();
                    barimg.setVisibility(View.VISIBLE);
                    barTxt.setVisibility(View.GONE);
                } else {
                    delect = true;
                    historyAdapter.setSelectAll(delect);
                    historyAdapter.notifyDataSetChanged();
                    delectLayout.setVisibility(View.VISIBLE);
                    barimg.setVisibility(View.GONE);
                    barTxt.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.bar_right_txt:
                if (delect) {
                    delect = false;
                    historyAdapter.setSelectAll(delect);
                    historyAdapter.notifyDataSetChanged();
                    barimg.setVisibility(View.VISIBLE);
                    delectLayout.setVisibility(View.GONE);
                    barTxt.setVisibility(View.GONE);
                } else {
                    delect = true;
                    historyAdapter.setSelectAll(delect);
                    historyAdapter.notifyDataSetChanged();
                    barimg.setVisibility(View.GONE);
                    barTxt.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.history_delect_select_img:
                // Toggles select-all, writes the flag into every row, then recounts so the label
                // and id string match.
                if (isSelectAll) {
                    isSelectAll = false;
                    selectAll(isSelectAll);
                } else {
                    isSelectAll = true;
                    selectAll(isSelectAll);
                }
                getDelectNum();
                break;
            case R.id.history_delect_txt:
                // Deletion is only sent when at least one row is checked; otherwise a prompt is
                // shown.
                if (select>0) {
                    delect();
                } else {
                    HYToast.show(this, "请选择商品");
                }
                break;
        }
    }

    /**
     * Posts the user id, a page size of 10 and mCurrentPage, then appends the returned "lActivity"
     * entries. On success pagecount is stored, and an exception while parsing stops the loop but
     * keeps the rows added so far.
     */
    protected void getData() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userid", UserInfoModel.getB_sid());
        map.put("pagesize", 10);
        map.put("currentpage", mCurrentPage);
        String jsonDoc = XJson.mapToJsonObject(map);
        XHttpClient client = new XHttpClient(this, false, "");
        client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
            @Override
            public void mOnResult(int code, JSONObject json) {
                if (code == 0) {
                    try {
                        mTotalPage = json.getInt("pagecount");
                        JSONArray array = json.getJSONArray("lActivity");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("name", object.getString("prodTitle"));
                            map.put("location", object.getString("areaDetail"));
                            map.put("url", object.getString("simpleAddress"));
                            map.put("prodId", object.getString("prodId"));
                            // New rows always start unchecked, even if select-all was on before
                            // this page arrived.
                            map.put("checked", "0");
                            map.put("type", object.getString("prodStatus"));
                            map.put("orderId", object.getString("orderId"));
                            goodsData.add(map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (mCurrentPage > 1) {
                    // A failed page is asked for again on the next load-more.
                    mCurrentPage--;
                }
                // Runs on success and on failure alike, so the refresh or load-more indicator is
                // always closed.
                historyAdapter.notifyDataSetChanged();
                stopLoad();
            }
        });
        client.execute("/client/surrounding/getHistoryActivityList.do", jsonDoc);

    }

    /**
     * Scans every row for checked == 1, collects their orderIds, and updates select, idString, the
     * label and the select-all icon from that scan.
     */
    private void getDelectNum() {
        select = 0;
        idString = "";
        List<String> num = new ArrayList<String>();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < goodsData.size(); i++) {
            if (Integer.parseInt(goodsData.get(i).get("checked")) == 1) {
                num.add(goodsData.get(i).get("orderId"));
            }
        }
        select = num.size();
        if (select !=0) {
            for (int i = 0; i < select; i++) {
                buffer.append(num.get(i)).append(",");
            }
            // Drops the trailing comma: orderIds 11 and 12 build "11,12," and become "11,12".
            idString = buffer.substring(0, buffer.length() - 1);
        }else{
            // With nothing checked, idString stays empty and the user is prompted.
            HYToast.show(this,"请选择活动");
        }
        txtvDelect.setText("删除(" + select + ")");
        // The icon shows all-selected only when every row is checked; an empty list also matches
        // here, since 0 == 0.
        if (select == goodsData.size()) {
            imgvSelect.setImageResource(R.drawable.found_checked_img);
            isSelectAll = true;
        } else {
            imgvSelect.setImageResource(R.drawable.found_uncheckde_img);
            isSelectAll = false;

        }

    }

    /**
     * Sends delType 2 with the comma-joined orderIds from idString under the "prodId" key. It must
     * follow getDelectNum, which builds that string.
     */
    private void delect() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("delType", 2);
        map.put("prodId", idString);
        String jsonDoc = XJson.mapToJsonObject(map);
        XHttpClient client = new XHttpClient(this, false, "");
        client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
            @Override
            public void mOnResult(int code, JSONObject json) {
                if (code == 0) {
                    HYLog.i("tagg", "join=" + json.toString());
                    // On success the list is rebuilt from page one and the selection state and
                    // label are reset; other result codes leave the list unchanged.
                    goodsData.clear();
                    historyAdapter.notifyDataSetChanged();
                    mCurrentPage = 1;
                    historyLayout.setCanLoadMore(true);
                    getData();
                    select = 0;
                    isSelectAll = false;
                    imgvSelect.setImageResource(R.drawable.found_uncheckde_img);
                    txtvDelect.setText("删除(" + select + ")");
                }
            }
        });
        client.execute("/client/surrounding/delJhl.do", jsonDoc);


    }

    /**
     * Sets "checked" to "1" or "0" on every loaded row and shows the matching icon; rows loaded
     * later are not affected.
     */
    private void selectAll(boolean isSelectAll) {
        if (isSelectAll) {
            for (int i = 0; i < goodsData.size(); i++) {
                goodsData.get(i).put("checked", "1");
            }
            historyAdapter.notifyDataSetChanged();
            imgvSelect.setImageResource(R.drawable.found_checked_img);
        } else {
            for (int i = 0; i < goodsData.size(); i++) {
                goodsData.get(i).put("checked", "0");
            }
            historyAdapter.notifyDataSetChanged();
            imgvSelect.setImageResource(R.drawable.found_uncheckde_img);
        }

    }

    /**
     * Finishes the refresh gesture, or the load-more gesture and its page check, according to
     * isRefresh.
     */
    public void stopLoad() {
        if (isRefresh) {
            historyLayout.refreshFinish(0);
        } else {
            historyLayout.loadmoreFinish(0);
            // Once the current page reaches the total, for example page 3 of 3, load-more is
            // turned off until a refresh or delete turns it on again.
            if (mCurrentPage >= mTotalPage) {
                historyLayout.setCanLoadMore(false);
            }
        }
    }
}

/*
 * Builds a filter screen where the user picks categories, a publish-time option and a distance,
 * then opens PeripheryScreenActivity with the choice. The category grid is backed by a list of
 * maps. Each map's "checked" value ("1" or "0") is both what the adapter draws and what
 * getClassifyid reads. Grid taps and the reset button change that list in place and then notify
 * the adapter. The time and distance rows are tracked by the index of the selected child plus a
 * value field, both set in onClick.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.periphery.adapter.PeripheryScreenAdapter;
import cn.LormeRia.PetHelper.utils.UserLocation;
import cn.LormeRia.PetHelper.widget.myGridview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * flag_time and flag_distance hold the index (0–3) of the selected child in each row, while timeId
 * and distance hold the values tied to that choice. Their defaults match the first child that init
 * marks as selected.
 */
public class PeripheryScreenConditionActivity extends BaseActivity implements View.OnClickListener {

    /** 重置按钮 */
    private TextView barReset;
    /** 当前城市 */
    private TextView txtvCity;
    /** 今天 */
    private TextView txtvToday;
    /** 明天 */
    private TextView txtvTomorrow;
    /** 本周 */
    private TextView txtvweek;
    /** 本月 */
    private TextView txtvmoth;
    /** 全部 */
    private TextView txtvtotal;
    /** 500米 */
    private TextView txtv500;
    /** 1000米 */
    private TextView txtv1k;
    /** 2000米 */
    private TextView txtv2k;
    /** 确定 */
    private Button btnvOk;

    /** 分类名GridView */
    private myGridview classifyGridview;
    /** 栏目点击布局 */
    private RelativeLayout choseLayout;
    /** 发布时间选中布局 */
    private LinearLayout timeLayout;
    /** 距离选中布局 */
    private LinearLayout distanceLayout;

    /** GriView适配器 */
    private PeripheryScreenAdapter adapter;

    /** 记录选中发布时间 */
    private int flag_time = 0;
    // 记录选中距离
    private int flag_distance = 0;

    /** GriView分类名 */
    private String[] gridData;
    /** GriView分类Id */
    private String[] classifyId;
    // 记录选中的分类Id
    private String selectClassifyId = "";
    /** 分类选中信息 */
    private List<Map<String, String>> list;

    /** 选中发布时间Id */
    private int timeId = 5;
    // 选中距离
    private String distance = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initActivity("筛选", R.color.green_blue, R.layout.common_bar_title, R.layout.periphery_screen_condition);

        init();

    }

    private void init() {
        barReset = (TextView) findViewById(R.id.bar_right_txt);
        barReset.setVisibility(View.VISIBLE);
        barReset.setText("重置");

        choseLayout = (RelativeLayout) findViewById(R.id.condition_location_layout);
        choseLayout.setOnClickListener(this);
        txtvCity = (TextView) findViewById(R.id.condition_location_txt);
        txtvCity.setText(UserLocation.getUser_city());
        timeLayout = (LinearLayout) findViewById(R.id.condition_time_layout);
        // Selecting the first child of each row makes the starting UI agree with flag_time = 0 and
        // flag_distance = 0.
        timeLayout.getChildAt(0).setSelected(true);
        distanceLayout = (LinearLayout) findViewById(R.id.condition_distance_layout);
        distanceLayout.getChildAt(0).setSelected(true);
        btnvOk = (Button) findViewById(R.id.condition_sure_btn);
        btnvOk.setOnClickListener(this);
        barReset.setOnClickListener(this);

        // The list must exist before setData fills it and before any grid tap reads it.
        list = new ArrayList<Map<String, String>>();
        classifyGridview = (myGridview) findViewById(R.id.condition_gridview);
        classifyGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // "不限"与其他分类互斥，其他分类可多选
                if (position == 0) {
                    // Tapping position 0 (the "不限" entry) checks only that entry and unchecks
                    // every other one.
                    for (int j = 0; j < list.size(); j++) {
                        if (j == 0) {
                            list.get(j).put("checked", "1");
                        } else {
                            list.get(j).put("checked", "0");
                        }
                    }
                } else {
                    // This toggles the tapped entry by parsing "0" or "1", subtracting 1 and
                    // taking the absolute value, so "1" gives 0 and "0" gives 1. It also unchecks
                    // position 0, so picking any specific category drops the unrestricted entry,
                    // and several specific ones can be checked together.
                    int n = Math.abs(Integer.parseInt((String) list.get(position).get("checked")) - 1);
                    list.get(0).put("checked", "0");
                    list.get(position).put("checked", n + "");
                }

                // The grid redraws only after this call, because the maps were changed in place.
                adapter.notifyDataSetChanged();

            }
        });

        txtvToday = (TextView) findViewById(R.id.condition_today_btn);
        txtvTomorrow = (TextView) findViewById(R.id.condition_tomorrow_btn);
        txtvweek = (TextView) findViewById(R.id.condition_week_btn);
        txtvmoth = (TextView) findViewById(R.id.condition_month_btn);
        txtvtotal = (TextView) findViewById(R.id.condition_total_btn);
        txtv500 = (TextView) findViewById(R.id.condition_m500_btn);
        txtv1k = (TextView) findViewById(R.id.condition_m1000_btn);
        txtv2k = (TextView) findViewById(R.id.condition_m2000_btn);
        txtvToday.setOnClickListener(this);
        txtvTomorrow.setOnClickListener(this);
        txtvweek.setOnClickListener(this);
        txtvmoth.setOnClickListener(this);
        txtvtotal.setOnClickListener(this);
        txtv500.setOnClickListener(this);
        txtv1k.setOnClickListener(this);
        txtv2k.setOnClickListener(this);

        // setData needs classifyGridview, which is assigned above.
        setData();

    }

    private void setData() {
        // gridData and classifyId are parallel arrays: index i of one pairs with index i of the
        // other, so both must keep the same length and order. Index 0 is the unrestricted entry,
        // with id "0".
        gridData = new String[] { "不限", "美食", "健康", "购物", "娱乐", "招聘", "教育", "房产", "景点", "酒店", "摄影", "展览", "物流",
                "二手", "宠物", "洗车", "维修" };
        classifyId = new String[] { "0", "2", "53", "5", "3", "6", "51", "50", "52", "54", "55", "56", "57", "58",
                "59", "60", "61" };
        // Each map carries the display text, the id and the checked flag, and only index 0 starts
        // checked. This is the same state the reset button restores.
        for (int i = 0; i < gridData.length; i++) {
            if (i == 0) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("checked", "1");
                map.put("classify", gridData[i]);
                map.put("classifyId", classifyId[i]);
                list.add(map);
            } else {
                Map<String, String> map = new HashMap<String, String>();
                map.put("checked", "0");
                map.put("classify", gridData[i]);
                map.put("classifyId", classifyId[i]);
                list.add(map);
            }
        }
        // The adapter is given this same list object, so later in-place puts show up once
        // notifyDataSetChanged is called.
        adapter = new PeripheryScreenAdapter(PeripheryScreenConditionActivity.this, list);
        classifyGridview.setAdapter(adapter);
    }

    /**
     * 
     * 方法描述：获取选择分类id
     */
    private void getClassifyid() {
        // Clearing first keeps ids from an earlier call from carrying over.
        selectClassifyId = "";
        StringBuffer idNum = new StringBuffer();
        // This collects the ids of checked entries in list order, each followed by a comma. For
        // example, with 美食 and 购物 checked, idNum becomes "2,5,", and the substring below trims it
        // to "2,5".
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).get("checked").equals("1")) {
                idNum.append(list.get(i).get("classifyId")).append(",");
            }
        }

        if (idNum.length() > 0) {
            selectClassifyId = idNum.substring(0, idNum.length() - 1);
        }

        Intent intent = new Intent(PeripheryScreenConditionActivity.this, PeripheryScreenActivity.class);

        intent.putExtra("flag", 1);

        // If the user has toggled every category off, nothing was collected, and the value falls
        // back to "0", the same id as the unrestricted entry.
        if (selectClassifyId.equals("") || selectClassifyId.equals(null)) {
            selectClassifyId = "0";
        }
        // The next screen receives the joined ids, the fixed name "全部" and the distance string.
        intent.putExtra("classifyId", selectClassifyId);
        intent.putExtra("classifyName", "全部");
        intent.putExtra("distance", distance);
        startActivity(intent);
        finishActivity();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 重置
        case R.id.bar_right_txt:
            // Reset puts every filter field back to its default and reselects index 0 in both
            // rows. It then rechecks only the unrestricted category, matching the state that init
            // and setData create.
            flag_distance = 0;
            flag_time = 0;
            timeId = 5;
            distance = "0";
            selectDistance(flag_distance);
            selectTime(flag_time);

            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    list.get(i).put("checked", "1");
                } else {
                    list.get(i).put("checked", "0");
                }
            }
            adapter.notifyDataSetChanged();
            break;

        case R.id.condition_location_layout:
            Intent intent1 = new Intent(PeripheryScreenConditionActivity.this, AddressChoiceActivity.class);
            intent1.putExtra("title", "当前位置");
            startActivity(intent1);
            break;
        // Each time button stores its child index in flag_time for selectTime and a separate value
        // in timeId. The index and the value differ: for example, "today" is index 0 with timeId
        // 5.
        case R.id.condition_today_btn:
            flag_time = 0;
            selectTime(flag_time);
            timeId = 5;
            break;
        case R.id.condition_tomorrow_btn:
            flag_time = 1;
            selectTime(flag_time);
            timeId = 1;
            break;
        case R.id.condition_week_btn:
            flag_time = 2;
            selectTime(flag_time);
            timeId = 2;
            break;
        case R.id.condition_month_btn:
            flag_time = 3;
            selectTime(flag_time);
            timeId = 3;
            break;

        // The distance buttons work the same way: flag_distance holds the index into
        // distanceLayout and distance holds the string value, with index 0 giving "0".
        case R.id.condition_total_btn:
            flag_distance = 0;
            selectDistance(flag_distance);
            distance = "0";
            break;

        case R.id.condition_m500_btn:
            flag_distance = 1;
            selectDistance(flag_distance);
            distance = "1000";
            break;

        case R.id.condition_m1000_btn:
            flag_distance = 2;
            selectDistance(flag_distance);
            distance = "2000";
            break;

        case R.id.condition_m2000_btn:
            flag_distance = 3;
            selectDistance(flag_distance);
            distance = "5000";
            break;
        case R.id.condition_sure_btn:
            getClassifyid();
            break;

        default:
            break;
        }

    }

    /**
     * 
     * 方法描述：设置发布时间选中
     */
    private void selectTime(int checkedId) {
        // Only the first 4 children of timeLayout are visited, so the layout needs at least 4
        // children in the same order as the onClick indices. A checkedId outside 0–3 leaves all
        // four deselected.
        for (int i = 0; i < 4; i++) {
            if (i == checkedId) {
                timeLayout.getChildAt(i).setSelected(true);
            } else {
                timeLayout.getChildAt(i).setSelected(false);
            }
        }
    }

    /**
     * 
     * 方法描述：设置距离选中
     */
    private void selectDistance(int checked) {
        // This mirrors selectTime for distanceLayout, with the same need for at least 4 children
        // ordered like the onClick indices.
        for (int i = 0; i < 4; i++) {
            if (i == checked) {
                distanceLayout.getChildAt(i).setSelected(true);
            } else {
                distanceLayout.getChildAt(i).setSelected(false);
            }
        }

    }
}

/*
 * Shows a search screen with a text box, a fixed set of hot keywords and up to 12 history keywords
 * read from the file "searchHis.xh". Choosing a keyword opens PeripherySearchResultActivity and
 * passes the word in the "searchData" extra. Tapping a keyword chip or the search button sets
 * searchData first; the typed search also passes the word to FileManager.saveSearchWord. The clear
 * icon asks for confirmation before emptying the history file and hiding its row. A touch outside
 * the focused EditText hides the soft keyboard.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.dataBase.FileManager;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.view.FlowLayout;
import cn.LormeRia.PetHelper.widget.myDialogTips;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近搜索
 */
public class PeripherySearchActivity extends BaseActivity implements View.OnClickListener {
    /** 返回键 */
    private ImageView imgvBack;
    /** 搜索 */
    private TextView txtvSearch;
    /** 搜索写入框 */
    private EditText txtvSearchData;
    // 热门搜索内容
    private FlowLayout hotFlowLayout;
    // 历史搜索内容
    private FlowLayout nearFlowLayout;
    // 清空历史
    private ImageView imgvDelect;
    //记录搜索关键字
    private String searchData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, so this comes ahead of
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.periphery_search);
        init();
    }

    private void init() {
        imgvBack = (ImageView) findViewById(R.id.periphery_search_back_img);
        imgvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PeripherySearchActivity.this.onBackPressed();
            }
        });
        
        txtvSearch = (TextView) findViewById(R.id.periphery_search_search_txt);
        txtvSearch.setOnClickListener(this);
        txtvSearchData = (EditText) findViewById(R.id.periphery_search_txt);
        hotFlowLayout = (FlowLayout) findViewById(R.id.periphery_search_hot_layout);
        nearFlowLayout = (FlowLayout) findViewById(R.id.periphery_search_near_layout);
        imgvDelect = (ImageView) findViewById(R.id.periphery_search_near_delect);
        imgvDelect.setOnClickListener(this);
        // History is read only here, so words saved by a search appear the next time init runs.
        getHotData();
        getNearData();
    }
    
    /**
     * 
     * 方法描述：加载历史搜索（最多12条）
     */
    private void getNearData() {
        final List<String> historyList = new ArrayList<String>();
        // The history file holds one keyword per line, separated by "\r\n". The loop examines at
        // most the first 12 lines and skips empty ones. For example, with 15 lines only indices
        // 0–11 are checked, and a blank line among them means fewer than 12 chips.
        String[] str = FileManager.loadFile("searchHis.xh").split("\r\n");
        for (int i = 0; i < (str.length <= 12 ? str.length : 12); i++) {
            if (str[i] != null && str[i].length() > 0) {
                historyList.add(str[i]);
            }
        }
        LayoutInflater mInflater = LayoutInflater.from(this);
        for (int i = 0; i < historyList.size(); i++) {
            final TextView tv = (TextView) mInflater.inflate(R.layout.periphery_search_flowlayout, nearFlowLayout,
                    false);
            tv.setText(historyList.get(i));
            // The tag stores the chip's index into historyList so the click handler can look up
            // its word. An anonymous class cannot capture the changing loop variable i.
            tv.setTag(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String rules = historyList.get((Integer) tv.getTag());
                    if (!TextUtils.isEmpty(rules)) {
                        searchData = historyList.get((Integer) tv.getTag());
                        Intent intent = new Intent(PeripherySearchActivity.this, PeripherySearchResultActivity.class);
                        intent.putExtra("searchData", searchData);
                        startActivity(intent);
                    }
                }
            });
            // Chips are appended in file order, so the first line in the file is the first chip.
            nearFlowLayout.addView(tv);
        }
    }

    /**
     * 
     * 方法描述：初始化热门搜索
     */

    private void getHotData() {

        // The hot keywords are fixed here and use the same index-tag pattern as the history chips.
        final List<String> hotData = new ArrayList<String>();
        hotData.add("花卉");
        hotData.add("阿胶");
        hotData.add("空调");
        hotData.add("快餐");
        hotData.add("手机");
        hotData.add("电动车");
        hotData.add("换屏");
        hotData.add("水果");
        hotData.add("房产");
        hotData.add("大盘鸡");
        LayoutInflater mInflater = LayoutInflater.from(this);
        for (int i = 0; i < hotData.size(); i++) {
            // Inflating with the parent but with attachToRoot false gives the chip the parent's
            // layout params, and the chip is then added explicitly below.
            final TextView tv = (TextView) mInflater.inflate(R.layout.periphery_search_flowlayout, hotFlowLayout, false);
            tv.setText(hotData.get(i));
            tv.setTag(i);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String rules = hotData.get((Integer) tv.getTag());
                    if (!TextUtils.isEmpty(rules)) {
                        searchData = hotData.get((Integer) tv.getTag());
                        Intent intent = new Intent(PeripherySearchActivity.this, PeripherySearchResultActivity.class);
                        intent.putExtra("searchData", searchData);
                        startActivity(intent);
                    }
                }
            });
            hotFlowLayout.addView(tv);
        }

    }

    /**
     * 
     * 方法描述：提示是否清空历史
     */
    protected void isClear() {
        // The dialog gets the cancel and confirm label strings, and the listener treats only
        // result 1 as confirmation.
        final myDialogTips dialog = new myDialogTips(PeripherySearchActivity.this, getResources().getString(R.string.dialog_cancel), getResources().getString(R.string.sure));
        dialog.setContent("是否清空历史数据");
        dialog.myShow();
        dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {

            @Override
            public void onClicked(int result) {
                dialog.myDismiss();
                if (result == 1) {
                    // On confirmation, the history row is hidden rather than having its chips
                    // removed, and the history file is written with empty text.
                    nearFlowLayout.setVisibility(View.GONE);
                    FileManager.saveFile("searchHis.xh", "", false);

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.periphery_search_search_txt:
            // Empty text is ignored here. Text made only of spaces still reaches searchData, which
            // shows a toast instead of opening results.
            if (!txtvSearchData.getText().toString().equals("")) {
                searchData = txtvSearchData.getText().toString();
                searchData();
            }
            break;
            
        case R.id.periphery_search_near_delect:
            isClear();
            break;

        default:
            break;
        }
    }

    /**
     * 
     * 方法描述：搜索
     */
    private void searchData() {
        txtvSearchData.clearFocus();
        FileManager.saveSearchWord(searchData, "searchHis.xh");
        // trim catches input made only of spaces, which passes the equals("") check in onClick.
        if (searchData.trim().length() == 0) {
            HYToast.show(PeripherySearchActivity.this, "请输入要搜索的内容");
        } else {
            Intent intent = new Intent(PeripherySearchActivity.this, PeripherySearchResultActivity.class);
            intent.putExtra("searchData", searchData);
            startActivity(intent);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, so the keyboard is hidden at most once per gesture. The
        // event is always passed on to super, so normal touch handling still runs.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    // 点击位置在输入框之外时返回true
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // The result stays false when nothing has focus or the focused view is not an EditText, so
        // the keyboard is left alone. The strict comparisons make a touch exactly on an edge count
        // as outside. For example, a box with left 20 and width 300 treats x = 100 as inside and x
        // = 330 as outside.
        boolean ishide = false;
        if (v != null && (v instanceof EditText)) {
            int[] l = { 0, 0 };
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                ishide = false;
            } else {
                ishide = true;
            }
        }
        return ishide;
    }

    private void hideSoftInput(IBinder token) {
        // A null token skips the call. HIDE_NOT_ALWAYS hides the keyboard unless it was shown with
        // SHOW_FORCED.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}

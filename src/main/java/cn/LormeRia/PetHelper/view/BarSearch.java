/*
 * A search bar with a keyword EditText, a search button and a list of past searches, stored as
 * lines in searchHis.xh through FileManager. After inflation, init must be called with the host
 * Activity: it finds the views, adds the header and clear-history footer, binds the adapter, and
 * then wires the listeners that use those views. The enter key, the IME search action and the
 * button each set searchData and call search, which saves the word and passes it to
 * mClickListener. A history tap passes its word on without saving it.
 */
package cn.LormeRia.PetHelper.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.dataBase.FileManager;
import cn.LormeRia.PetHelper.periphery.activity.PeripherySearchResultActivity;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.widget.myDialogTips;

import java.util.ArrayList;
import java.util.List;

public class BarSearch extends RelativeLayout {

    /**
     * Reads the enclosing bar's listSearchHistory, so that list must be refilled before
     * notifyDataSetChanged is called.
     */
    public HistoryAdapter adapterHistory = new HistoryAdapter();

    public Context mContext;
    public Activity mActivity;

    public EditText ed_search;
    public TextView txtvSearch;

    /**
     * Holds at most 12 entries and is filled only by setHistoryVisiable(true, ...). Adapter row i
     * shows element i.
     */
    public List<String> listSearchHistory = new ArrayList<String>();

    /**
     * The word last submitted, set by each trigger just before search() runs or by a history tap.
     */
    private String searchData = "";

    private PeripherySearchResultActivity result;

    private LinearLayout relativeLayout_main;

    public ListView lv_showHistory;
    // 清空历史数据
    public View btn_clear_history;
    public View head_view;

    private mClickListener mListener = null;

    public BarSearch(Context context) {
        super(context);
        mContext = context;
    }

    public BarSearch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor inflates view_bar_search, and the findViewById calls in init
        // depend on it.
        LayoutInflater.from(context).inflate(R.layout.view_bar_search, this, true);
        mContext = context;
    }

    public void init(final Activity activity) {
        // The enter-key toast and the keyboard helper both use mActivity, so both fields are set
        // here before setListener runs.
        mContext = activity.getBaseContext();
        this.mActivity = activity;

        ed_search = (EditText) this.findViewById(R.id.bar_ed_search);
        txtvSearch = (TextView) this.findViewById(R.id.bar_search_txt);
        // 主布局，搜索历史最底端
        relativeLayout_main = (LinearLayout) this.findViewById(R.id.relativeLayout_main);
        // 历史listview
        lv_showHistory = (ListView) this.findViewById(R.id.lv_showHistory);
        // 视图底部清空按钮
        btn_clear_history = LayoutInflater.from(mContext).inflate(R.layout.web_history_footer_view, null);
        btn_clear_history.setBackgroundResource(R.drawable.btn_nocolor);
        // The header takes list position 0, which is why the item click handler subtracts 1.
        lv_showHistory.addFooterView(btn_clear_history);
        // 头部
        head_view = LayoutInflater.from(mContext).inflate(R.layout.web_history_head_view, null);
        lv_showHistory.addHeaderView(head_view);


        lv_showHistory.setAdapter(adapterHistory);

        // Loads the history from the file and shows the list only if it holds at least one entry,
        // without clearing focus.
        setHistoryVisiable(true, false);
        setListener();
    }

    protected void setListener() {

        ed_search.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean retFlag = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back returns true only when the history list was showing, so the key event
                    // is consumed while the list is hidden; otherwise it passes on.
                    retFlag = lv_showHistory.getVisibility() == View.VISIBLE ? true : false;
                    setHistoryVisiable(false, true);
                } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Enter produces a down and an up event; acting only on ACTION_DOWN runs the
                    // search once per press.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        retFlag = true;
                        String sName = ed_search.getText().toString();
                        if (sName.length() == 0) {
                            Toast.makeText(mActivity, "请输入查询关键字", Toast.LENGTH_SHORT).show();
                        } else {
                            searchData = sName;
                            search();
                        }
                    }
                }
                return retFlag;
            }
        });

        ed_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Unlike the enter key and the button, this path does not reject empty text.
                // search() still saves it and skips the listener when the trimmed word is blank.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchData = v.getText().toString();
                    search();
                }
                return false;
            }
        });

        txtvSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!ed_search.getText().toString().equals("")) {
                    searchData = ed_search.getText().toString();
                    search();
                    // The field is cleared only after search() has copied the text into
                    // searchData.
                    ed_search.setText("");
                } else {
                    HYToast.show(mContext,"请输入搜索内容");
                }
            }
        });

        lv_showHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 位置0是头部视图
                if (position > 0) {
                    // Example: with history [cat, dog], position 1 gives cat and position 2 gives
                    // dog. This path calls the listener directly and does not save the word again.
                    searchData = listSearchHistory.get(position - 1);
                    if (mListener != null) {
                        mListener.onClick(searchData);
                    }
                }
            }
        });

        lv_showHistory.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Tools.keyboardControl(false, mActivity, v);// 键盘
                // Returning false lets the list still scroll and handle clicks after the keyboard
                // is hidden.
                return false;
            }
        });

        btn_clear_history.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isClear();
            }
        });

    }

    protected void isClear() {
        final myDialogTips dialog = new myDialogTips(mActivity, getResources().getString(R.string.dialog_cancel), getResources().getString(R.string.sure));
        dialog.setContent("是否清空历史数据");
        dialog.myShow();
        dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {

            @Override
            public void onClicked(int i) {
                dialog.myDismiss();
                // Only choice 1 clears. The list is hidden first, then the file is overwritten
                // with an empty string, so the next setHistoryVisiable(true, ...) loads nothing.
                if (i == 1) {
                    setHistoryVisiable(false, true);
                    FileManager.saveFile("searchHis.xh", "", false);
                }
            }
        });
    }

    public void search() {
        ed_search.clearFocus();

        // The word is saved even when it is blank or no listener is set; only the listener call
        // below is guarded.
        FileManager.saveSearchWord(searchData, "searchHis.xh");
        Tools.keyboardControl(false, mActivity, ed_search);// 键盘

        // A word made only of spaces is saved but not passed on.
        if (searchData.trim().length() != 0 && mListener != null) {
            mListener.onClick(searchData);
        }
    }

    /**
     * isShow true reloads the history from the file; isShow false only hides the list and leaves
     * listSearchHistory unchanged.
     */
    public void setHistoryVisiable(boolean isShow, boolean isClearFocus) {
        int visiable = isShow ? View.VISIBLE : View.GONE;

        if (isShow) {
            listSearchHistory.clear();// 清空
            String file = FileManager.loadFile("searchHis.xh");
            // Entries are separated by CRLF. For example, "cat\r\n\r\ndog" splits into three
            // parts, and the empty middle one is skipped, leaving [cat, dog].
            String[] tmpStr = file.split("\r\n");
            // Only the first 12 parts are examined, so empty parts among them leave fewer than 12
            // rows shown.
            for (int i = 0; i < (tmpStr.length <= 12 ? tmpStr.length : 12); i++) { // 最多输出12条搜索记录
                if (tmpStr[i] != null && tmpStr[i].length() > 0) {
                    listSearchHistory.add(tmpStr[i]);
                }
            }
            if (adapterHistory != null) {
                adapterHistory.notifyDataSetChanged();
            }
        }

        if (isClearFocus) {// 搜索框失去焦点
            Tools.keyboardControl(false, mActivity, ed_search);// 键盘
            ed_search.clearFocus();
        }

        // An empty history forces GONE even when isShow is true, so the list never shows only its
        // header and footer.
        if (listSearchHistory.size() == 0) {
            visiable = View.GONE;
        }
        lv_showHistory.setVisibility(visiable);
    }

    public int getSearchHistoryIsShow() {
        // Returns a View visibility constant such as VISIBLE or GONE, not a boolean.
        return lv_showHistory.getVisibility();
    }

    public class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listSearchHistory != null ? listSearchHistory.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return listSearchHistory.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Inflates a fresh row on each call and fills it from listSearchHistory at the same
            // index.
            View v = LayoutInflater.from(mContext).inflate(R.layout.web_bar_item_history, null);
            TextView tv = (TextView) v.findViewById(R.id.item_search_history);
            tv.setText(listSearchHistory.get(i));
            return v;
        }
    }

    /**
     * Receives the chosen search word from search() or from a history row tap.
     */
    public interface mClickListener {
        public void onClick(String searchWord);
    }

    public void mSetClickListener(mClickListener listener) {
        mListener = listener;
    }
}

/*
 * Two-column category picker laid over a dimmed background. The attribute constructor reads the
 * top-level categories (parent id "-1") and the count for the total row from the local database.
 * Picking a left item whose child flag is "1" loads that item's children into the right list, and
 * picking a right item reports its pid, id and name and then hides the view. The total row clears
 * both selections and reports pid "0", an empty id and the localized total label. Both adapters
 * are bound once to lists that are later only cleared and refilled, so notifyDataSetChanged is all
 * it takes to refresh them. The one-argument constructor only inflates the layout and wires the
 * listeners, leaving the lists, adapters and data unset.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.dataBase.DatabaseHelper;
import cn.LormeRia.PetHelper.periphery.adapter.ChoseClassifyLiftAdapter;
import cn.LormeRia.PetHelper.periphery.adapter.ChoseClassifyRightAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 周边分类选择,双列表实现
 */
public class ChoseClassifyView extends LinearLayout {
	// DB
	public static final String HAS = "1";
	/**
	 * Child-flag value for a category that has no children; HAS marks one that does.
	 */
	public static final String HAS_NO = "0";
	/**
	 * Map keys under which the database rows store each category's fields.
	 */
	public static final String ITEM_ICON = "icon";
	public static final String ITEM_CNAME = "cname";
	public static final String ITEM_CHILD = "child";
	public static final String ID = "_id";
	public static final String ITEM_PID = "pid";
	public static final String ITEM_CNUM = "cnum";

	// View
	private Context mContext;
	private View mView;
	private RelativeLayout totalLayout;
	private TextView txtvTotalNum;
	private ListView leftListView;
	private ListView rightListView;
	private ChoseClassifyLiftAdapter leftAdapter;
	private ChoseClassifyRightAdapter rightAdapter;
	private List<Map<String, String>> leftDataList = null;
	private List<Map<String, String>> rightDataList = null;
	/**
	 * Total item count shown in the total row, as read from the database.
	 */
	private int totalNum = 0;
	/**
	 * Passed to setTotalColor to mark that a left item is selected.
	 */
	private static final int LEFT = 1;
	private static final int RIGHT = 2;

	public ChoseClassifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;

		getWidget();

		// The lists and adapters must exist before getLeftData fills leftDataList, and getWidget
		// must run first so that txtvTotalNum exists for getTotalNum.
		setLeftList();
		setRightList();
		getTotalNum();
		getLeftData();
	}

	public ChoseClassifyView(Context context) {
		super(context);
		this.mContext = context;
		getWidget();
	}

	private void getWidget() {
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.view_chose_location, this, true);
		setBackgroundColor(getResources().getColor(R.color.dialog_bg));
		// A tap on the dimmed area outside the lists hides the picker.
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSetVisiable(false);
			}
		});

		leftListView = (ListView) findViewById(R.id.chose_location_area_liseview);
		rightListView = (ListView) findViewById(R.id.chose_location_arearight_listview);
		leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				leftAdapter.setChecked(position);
				leftAdapter.notifyDataSetChanged();
				setTotalColor(LEFT);

				// A new left choice drops the old right selection.
				if (rightAdapter != null)
					rightAdapter.setChecked(-1);
				if (leftDataList != null) {
					if (leftDataList.get(position).get(ChoseClassifyView.ITEM_CHILD)
							.equals(ChoseClassifyView.HAS)) {
						// Cleared first because getRightList appends to the list.
						rightDataList.clear();
						getRightList(leftDataList.get(position).get(
								ChoseClassifyView.ID));
					} else {
						// A category with no children leaves the right column empty.
						if (rightDataList != null) {
							rightDataList.clear();
							if (rightAdapter != null)
								rightAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		});

		rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The listener gets the choice before the view hides itself.
				if (mListener != null)
					mListener.onClick(rightDataList.get(position).get(
							ChoseClassifyView.ITEM_PID),
							rightDataList.get(position).get(ChoseClassifyView.ID),
							rightDataList.get(position).get(ChoseClassifyView.ITEM_CNAME));
				rightAdapter.setChecked(position);
				rightAdapter.notifyDataSetChanged();
				mSetVisiable(false);
			}
		});

		totalLayout = (RelativeLayout) findViewById(R.id.chose_classify_total_layout);
		txtvTotalNum = (TextView) findViewById(R.id.chose_classify_total_num_txt);
		totalLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any value other than LEFT gives the total row the background colour.
				setTotalColor(0);
				mSetVisiable(false);
				if (mListener != null) {
					// The selections are reset only when a listener is set.
					leftAdapter.setChecked(-1);
					leftAdapter.notifyDataSetChanged();
					if (rightAdapter != null) {
						rightAdapter.setChecked(-1);
						rightDataList.clear();
						rightAdapter.notifyDataSetChanged();
					}
					mListener.onClick("0", "", mContext.getResources()
							.getString(R.string.total));
				}
			};
		});

		mView.setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * LEFT gives white; any other value gives R.color.background.
	 */
	private void setTotalColor(int type) {
		if (type == LEFT)
			totalLayout.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
		else
			totalLayout.setBackgroundColor(mContext.getResources().getColor(
					R.color.background));
	}

	/**
	 * 设置左边listview
	 */
	private void setLeftList() {
		if (leftDataList == null)
			leftDataList = new ArrayList<Map<String, String>>();
		leftDataList.clear();
		if (leftAdapter == null) {
			leftAdapter = new ChoseClassifyLiftAdapter(mContext, leftDataList,
					true);
			leftListView.setAdapter(leftAdapter);
		} else
			leftAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置右边listview
	 */
	private void setRightList() {
		if (rightDataList == null)
			rightDataList = new ArrayList<Map<String, String>>();
		rightDataList.clear();
		if (rightAdapter == null) {
			rightAdapter = new ChoseClassifyRightAdapter(mContext,
					rightDataList);
			rightListView.setAdapter(rightAdapter);
		} else
			rightAdapter.notifyDataSetChanged();
	}

	/**
	 * 获得全部分类宠物信息数量及图片
	 */
	protected void getTotalNum() {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);
		// The current totalNum (0 on the first call) is passed in, and the returned value replaces
		// it.
		totalNum = dbHelper.getClassifyTotalNum("-1", totalNum);
		dbHelper.close();
		// Adding "" makes a string, so setText shows the number instead of treating the int as a
		// resource id.
		txtvTotalNum.setText(totalNum + "");
	}

	/**
	 * 获得左边列表的数据
	 */
	private void getLeftData() {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);
		// Fills leftDataList in place, the same object the adapter holds, so a notify is enough.
		dbHelper.getClassifyData("-1", leftDataList);
		dbHelper.close();
		leftAdapter.notifyDataSetChanged();
	}

	/**
	 * 获得对应的右边列表
	 * 
	 * @param pid
	 */
	protected void getRightList(String pid) {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);
		// Appends into rightDataList; callers clear it first.
		dbHelper.getClassifyData(pid, rightDataList);
		dbHelper.close();
		rightAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置View显示/隐藏
	 */
	public void mSetVisiable(boolean visiable) {
		if (visiable) {
			setVisibility(VISIBLE);
		} else {
			setVisibility(GONE);
		}
	}

	private onItemClickListener mListener = null;

	/**
	 * 接口
	 */
	public interface onItemClickListener {
		public void onClick(String pid, String cid, String name);
	}

	/**
	 * 设置事件
	 * 
	 * @param l
	 */
	public void mSetOnItemClickListener(onItemClickListener l) {
		this.mListener = l;
	}

}

/*
 * Two-column location filter laid over a dimmed background. The left list holds a fixed first row
 * followed by the areas the database returns for the user's current city, and the right list holds
 * distance options built from two parallel string-array resources. Choosing the first left row
 * reloads the distance options. Choosing any other left row empties the right list, reports type
 * LEFT with the area name and an empty distance, and hides the view. Choosing a right row reports
 * type RIGHT with that option's label and distance value, then hides the view. Both constructors
 * build the same content.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.dataBase.DatabaseHelper;
import cn.LormeRia.PetHelper.periphery.adapter.ChoseClassifyLiftAdapter;
import cn.LormeRia.PetHelper.utils.UserLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChoseLocationView extends LinearLayout {
	// View
	private Context mContext;
	private View mView;
	private ListView leftListView;
	private ListView rightListView;
	private ChoseClassifyLiftAdapter leftAdapter;
	private ChoseClassifyLiftAdapter rightAdapter;
	private List<Map<String, String>> leftDataList = null;
	private List<Map<String, String>> rightDataList = null;
	/**
	 * Type codes sent as the first argument of onClick, telling the listener which column was
	 * chosen.
	 */
	private static final int LEFT = 1;
	private static final int RIGHT = 2;
	// Data
	private static final String ITEM_ICON = "itemIcon";
	/**
	 * Key holding each row's label in both lists.
	 */
	private static final String ITEM_NAME = "itemName";
	private static final String ITEM_CID = "itemCid";

	public ChoseLocationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		
		getWidget();
		
		// The lists and adapters must exist before the get methods add rows to them.
		setLeftList();
		setRightList();
		getLeftData();
		getRightData();
	}

	public ChoseLocationView(Context context) {
		super(context);
		this.mContext = context;
		getWidget();
		setLeftList();
		setRightList();
		getLeftData();
		getRightData();
	}

	private void getWidget() {
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.view_chose_location, this, true);
		setBackgroundColor(getResources().getColor(R.color.dialog_bg));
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
				// Index 0 is the fixed row that getLeftData adds before the areas.
				if (position == 0) {
					// Cleared first because getRightData appends; otherwise the options would show
					// twice.
					if (rightDataList != null) {
						rightDataList.clear();
						rightAdapter.notifyDataSetChanged();
					}
					getRightData();
				} else {
					if (rightDataList != null) {
						rightDataList.clear();
						rightAdapter.notifyDataSetChanged();
					}
					if (mListener != null)
						mListener.onClick(LEFT, leftDataList.get(position).get(
								ITEM_NAME), "");

					mSetVisiable(false);
					leftAdapter.notifyDataSetChanged();
				}

			}
		});

		rightListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The "distance" value is the entry from periphery_distance_num at the same index
				// as the label.
				if (mListener != null)
					mListener.onClick(RIGHT, rightDataList.get(position).get(
							ITEM_NAME), rightDataList.get(position).get(
							"distance"));
				rightAdapter.notifyDataSetChanged();
				mSetVisiable(false);
			}
		});

		mView.setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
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
					false);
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
			rightAdapter = new ChoseClassifyLiftAdapter(mContext, rightDataList,
					false);
			rightListView.setAdapter(rightAdapter);
		} else
			rightAdapter.notifyDataSetChanged();
	}

	/**
	 * 获得左边列表的数据
	 */
	private void getLeftData() {
		DatabaseHelper dbHelper = new DatabaseHelper(mContext);
		// Added before the areas so that it sits at index 0, which the left click handler relies
		// on.
		Map<String, String> map = new HashMap<String, String>();
		map.put(ITEM_NAME, "周边");
		leftDataList.add(map);
		// Appends the areas of the current city after the fixed row.
		dbHelper.getArea(UserLocation.getUser_city(), leftDataList);
		dbHelper.close();
		leftAdapter.notifyDataSetChanged();
	}

	/**
	 * 获得对应的右边列表
	 */
	private void getRightData() {
		String[] objects = getResources().getStringArray(
				R.array.periphery_distance);
		String[] distances = getResources().getStringArray(
				R.array.periphery_distance_num);
		Map<String, String> map = null;
		// The two arrays are read in parallel: objects[i] is the label and distances[i] its value,
		// so periphery_distance_num needs at least as many entries as periphery_distance.
		for (int i = 0; i < objects.length; i++) {
			map = new HashMap<String, String>();
			map.put(ITEM_NAME, objects[i]);
			map.put("distance", distances[i]);
			rightDataList.add(map);
		}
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
		/**
		 * type is LEFT or RIGHT; distance is empty for LEFT.
		 */
		public void onClick(int type, String name, String distance);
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

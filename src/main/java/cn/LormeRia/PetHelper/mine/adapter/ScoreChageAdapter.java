/*
 * Feeds an ExpandableListView from a list of lists of string maps, where each inner list is one
 * group and each map in it is one child row of a points change. Group and child views are both
 * recycled through holders kept in the view tag. Group headers read their title from the first
 * child's map, and child rows read the name, date, cost and remaining values through the public
 * key constants. Ids are positions and no child is selectable, so the list only displays the data.
 */
package cn.LormeRia.PetHelper.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.view.CircleImageView;

import java.util.List;
import java.util.Map;

/**
 * 作用：积分变动
 */
public class ScoreChageAdapter extends BaseExpandableListAdapter {

	/**
	 * These are the map keys callers must use when building each child map; GROUP_NAME is looked
	 * up in the first map of each group.
	 */
	public static final String GROUP_NAME = "groupname";
	public static final String CHILD_ID = "childid";
	public static final String CHILD_ICON = "childicon";
	public static final String CHILD_NAME = "childname";
	public static final String CHILD_DATE = "childdate";
	public static final String CHILD_COST = "childcost";
	public static final String CHILD_REMAIN = "childremain";

	private Context mContext;
	/**
	 * The outer index is the group position and the inner index the child position; the
	 * constructor keeps the caller's list reference.
	 */
	private List<List<Map<String, String>>> mDataList;

	public ScoreChageAdapter(Context context,
			List<List<Map<String, String>>> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
	}

	@Override
	public int getGroupCount() {
		return mDataList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Throws IndexOutOfBoundsException if groupPosition is outside the outer list.
		return mDataList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mDataList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mDataList.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Returning false tells the list view that ids are not stable, which matches ids that are
		// plain positions.
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder mHolder;
		if (convertView == null) {
			mHolder = new GroupViewHolder();

			convertView = LinearLayout.inflate(mContext,
					R.layout.mine_fortune_score_change_group, null);

			mHolder.txtvTitle = (TextView) convertView
					.findViewById(R.id.txtv_mine_fortune_score_change_title);

			convertView.setTag(mHolder);
		} else {
			mHolder = (GroupViewHolder) convertView.getTag();
		}
		// The title comes from child 0, so every group list must hold at least one map, or get(0)
		// throws IndexOutOfBoundsException when the header binds.
		mHolder.txtvTitle.setText(mDataList.get(groupPosition).get(0)
				.get(GROUP_NAME));
		return convertView;
	}

	class GroupViewHolder {
		TextView txtvTitle;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ChildViewHolder();

			convertView = LinearLayout.inflate(mContext,
					R.layout.mine_fortune_score_change_child, null);

			mHolder.viewDivier = convertView
					.findViewById(R.id.view_mine_fortune_score_change_divier);

			mHolder.cimgvHead = (CircleImageView) convertView
					.findViewById(R.id.cimgv_mine_fortune_score_change);

			mHolder.txtvName = (TextView) convertView
					.findViewById(R.id.txtv_mine_fortune_score_change_name);

			mHolder.imgvIcon = (ImageView) convertView
					.findViewById(R.id.imgv_mine_fortune_score_change_icon);

			mHolder.txtvDate = (TextView) convertView
					.findViewById(R.id.txtv_mine_fortune_score_change_date);

			mHolder.txtvCost = (TextView) convertView
					.findViewById(R.id.txtv_mine_fortune_score_change_cost);

			mHolder.txtvRemain = (TextView) convertView
					.findViewById(R.id.txtv_mine_fortune_score_change_remain);

			convertView.setTag(mHolder);
		} else {
			mHolder = (ChildViewHolder) convertView.getTag();
		}
		// Cost and remain are shown exactly as stored, with no number formatting.
		Map<String, String> map = mDataList.get(groupPosition).get(childPosition);
		mHolder.txtvName.setText(map.get(CHILD_NAME));
		mHolder.txtvDate.setText(map.get(CHILD_DATE));
		mHolder.txtvCost.setText(map.get(CHILD_COST));
		mHolder.txtvRemain.setText(map.get(CHILD_REMAIN));

		// The divider shows under every child except the last of its group; for a group of three
		// children, positions 0 and 1 show it and position 2 hides it. INVISIBLE keeps the
		// divider's layout space, unlike GONE.
		if (childPosition != mDataList.get(groupPosition).size() - 1) {
			mHolder.viewDivier.setVisibility(View.VISIBLE);
		} else {
			mHolder.viewDivier.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning false means child rows are not dispatched to the list's child click listener.
		return false;
	}

	class ChildViewHolder {
		CircleImageView cimgvHead;
		TextView txtvName;
		ImageView imgvIcon;
		TextView txtvDate;
		TextView txtvCost;
		TextView txtvRemain;

		View viewDivier;
	}

}

/*
 * Backs an expandable filter list in which each group is a list of option maps. Group rows take
 * their title from the first option's "title", show the selected name only in the group that
 * contains it, and flip the arrow by expanded state. Child rows show "listname" and mark the
 * option that matches. Both row kinds find the selection through indexOfSelect, which matches by
 * name against selectName.
 */
package cn.LormeRia.PetHelper.found.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

import java.util.List;
import java.util.Map;

/**
 * 交易筛选对话框的可展开列表适配器
 * 外层列表的每一项是一组，组里的每个Map是一个选项（listname 选项名，title 组名）
 * 组标题显示组名、已选的选项和展开箭头
 */
public class DealExpandableListviewAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<List<Map<String, String>>> mDataList;
	/**
	 * 已选选项的名字（listname）
	 */
	private String selectName = "";

	/**
	 * 构造函数：列表按引用保存，调用方清空重填后通知刷新即可
	 */
	public DealExpandableListviewAdapter(Context context,
			List<List<Map<String, String>>> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
	}

	/**
	 * 记住选中的选项，组标题显示它、该选项标为选中；下次刷新时生效
	 */
	public void selectName(String name) {
		// A null or empty name clears the selection, because indexOfSelect then returns -1 for
		// every group.
		this.selectName = name;
	}

	@Override
	public int getGroupCount() {
		return mDataList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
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
		// Child ids repeat across groups and hasStableIds returns false, so the list does not rely
		// on ids to keep track of rows.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// A new group row is inflated and its views cached in a holder only when no recycled view
		// is given.
		GroupHolder mHolder = null;
		if (convertView == null) {
			mHolder = new GroupHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.find_dealselect_expandable_item, null);
			mHolder.txtvTitle = (TextView) convertView
					.findViewById(R.id.deal_select_titel_txt);
			mHolder.txtvSelect = (TextView) convertView
					.findViewById(R.id.deal_select_select_txt);
			mHolder.imgvArrow = (ImageView) convertView
					.findViewById(R.id.deal_select_detail_img);
			convertView.setTag(mHolder);
		} else {
			mHolder = (GroupHolder) convertView.getTag();
		}
		List<Map<String, String>> group = mDataList.get(groupPosition);
		// 组名取自第一个选项
		if (group.size() > 0) {
			mHolder.txtvTitle.setText(group.get(0).get("title"));
		} else {
			// An empty group gets a blank title instead of throwing on get(0).
			mHolder.txtvTitle.setText("");
		}
		// 只有选中的选项在本组里时才显示
		if (indexOfSelect(group) != -1) {
			// The match is by name, so if the same listname appears in two groups, both headers
			// show it.
			mHolder.txtvSelect.setText(selectName);
		} else {
			mHolder.txtvSelect.setText("");
		}
		// Set on every bind, so a recycled header never keeps another group's arrow.
		if (isExpanded) {
			mHolder.imgvArrow.setImageResource(android.R.drawable.arrow_up_float);
		} else {
			mHolder.imgvArrow.setImageResource(android.R.drawable.arrow_down_float);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ChildHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.found_deal_select_listitem, null);
			mHolder.txtvName = (TextView) convertView
					.findViewById(R.id.deal_select_listitem_txt);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ChildHolder) convertView.getTag();
		}
		List<Map<String, String>> group = mDataList.get(groupPosition);
		mHolder.txtvName.setText(group.get(childPosition).get("listname"));
		// setSelected is set on every bind, true or false, so a recycled row never keeps another
		// row's mark. Only the first matching option in a group is marked.
		mHolder.txtvName.setSelected(indexOfSelect(group) == childPosition);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every option can be tapped, so the child click listener gets each row.
		return true;
	}

	/**
	 * 选中的选项在组里的位置，没有则为-1
	 */
	private int indexOfSelect(List<Map<String, String>> group) {
		// Empty or null short-circuits. Otherwise a linear scan returns the first index whose
		// "listname" equals selectName, so a null listname never matches. For example, options A,
		// B, C with selection "B" give 1.
		if (selectName == null || selectName.equals("")) {
			return -1;
		}
		for (int i = 0; i < group.size(); i++) {
			if (selectName.equals(group.get(i).get("listname"))) {
				return i;
			}
		}
		return -1;
	}

	private class GroupHolder {
		TextView txtvTitle; // 组名
		TextView txtvSelect; // 已选
		ImageView imgvArrow; // 箭头
	}

	private class ChildHolder {
		TextView txtvName; // 选项名
	}
}

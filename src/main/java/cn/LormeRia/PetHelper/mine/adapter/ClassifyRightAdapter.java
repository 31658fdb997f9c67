/*
 * Shows the second-level categories as grid cells, with only the cell at mChecked drawn as
 * selected. setChecked moves the selection and the caller has to trigger a redraw afterwards. Each
 * bind resets every cell's colours, so recycled cells never carry a previous selection.
 */
package cn.LormeRia.PetHelper.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

import java.util.List;
import java.util.Map;

/**
 * 选择活动类别--右边二级分类（网格）
 */
@SuppressLint("InflateParams")
public class ClassifyRightAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mDataList;
	/**
	 * Row 0 is highlighted until setChecked is called: the picker takes the first row as its
	 * default choice once the list arrives.
	 */
	private int mChecked = 0;

	public ClassifyRightAdapter(Context context, List<Map<String, String>> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
	}

	/**
	 * This only stores the index; rows change when they are next redrawn.
	 */
	public void setChecked(int position) {
		// The position is not checked against the list size; a value outside it simply leaves no
		// cell highlighted.
		mChecked = position;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A cell is inflated only when no recycled view is offered; the holder is kept in the
		// view's tag.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.mine_classright_item, null);
			mHolder.txtvDesc = (TextView) convertView.findViewById(R.id.class_right_txt);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// 选中格子白底、标题色文字，其余格子灰底
		if (position == mChecked) {
			// Colours and selected state are set in both branches because a recycled cell may have
			// been the selected one before.
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			mHolder.txtvDesc.setTextColor(mContext.getResources().getColor(R.color.green_blue));
			mHolder.txtvDesc.setSelected(true);
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.find_background));
			mHolder.txtvDesc.setTextColor(mContext.getResources().getColor(R.color.black));
			mHolder.txtvDesc.setSelected(false);
		}
		// The cell text is the map's "typeDesc".
		mHolder.txtvDesc.setText(mDataList.get(position).get("typeDesc"));
		return convertView;
	}

	private class ViewHolder {
		TextView txtvDesc; // 分类名称
	}
}

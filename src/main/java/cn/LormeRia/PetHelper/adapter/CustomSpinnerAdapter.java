/*
 * Supplies spinner rows from a string array, each with a text and an icon marking the one checked
 * position. The checked index is passed in the constructor and changed through setChecked, and
 * getView compares every row's position against it when the row is bound.
 */
package cn.LormeRia.PetHelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

public class CustomSpinnerAdapter extends BaseAdapter {

	private String[] mData;
	private LayoutInflater mInflater; // 布局填充器
	/**
	 * -1 means no row is checked; any index outside the array likewise leaves all rows unchecked.
	 */
	private int mChecked = -1;

	public CustomSpinnerAdapter(Context context, String[] data, int checked) {
		this.mData = data;
		this.mChecked = checked; // 初始化选项
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Only stores the index; rows change when the list next binds them, e.g. after
	 * notifyDataSetChanged.
	 */
	public void setChecked(int position) {
		mChecked = position; // 设置选项
	}

	@Override
	public int getCount() {
		return mData.length;
	}

	@Override
	public Object getItem(int position) {
		return mData[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			// 引入布局
			convertView = mInflater.inflate(R.layout.view_custom_spinner_item,
					null);
			// 为mHolder中的两个变量赋值
			mHolder.imgvIcon = (ImageView) convertView
					.findViewById(R.id.imgv_custom_spinner);
			mHolder.txtvContent = (TextView) convertView
					.findViewById(R.id.txtv_custom_spinner);
			// 将mHolder保存到convertView中
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// 对mHolder赋值，即修改convertView中的内容
		mHolder.txtvContent.setText(mData[position]);
		// With mChecked 2, row 2 gets choice and rows 0, 1 and 3 get no_choice.
		if (-1 == mChecked) { // 若没有要初始化的选项，则全部都设置为“未选择”
			mHolder.imgvIcon.setBackgroundResource(R.drawable.no_choice);
		} else if (position == mChecked) { // 若刚好是选择项，则图标不同
			mHolder.imgvIcon.setBackgroundResource(R.drawable.choice);
		} else {
			mHolder.imgvIcon.setBackgroundResource(R.drawable.no_choice);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView imgvIcon; // 自定义图标
		TextView txtvContent; // 文本内容
	}

}

/*
 * Spinner adapter that renders each option label in its own text size and marks one checked
 * position with a choice icon. Labels and sizes are parallel arrays indexed by position. The
 * checked index comes from the constructor or setChecked and is compared against each row as it is
 * bound.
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

public class TextSizeSpinnerAdapter extends BaseAdapter{
	
	private String[] mData;
	/**
	 * Must hold at least as many entries as mData, or getView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private int[] mSize;
	private LayoutInflater mInflater;
	private int mChecked = -1;
	
	public TextSizeSpinnerAdapter(Context context , String[] data , int[] size , int checked){
		this.mData = data;
		this.mSize = size;
		this.mChecked = checked; // 初始化选项
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Stores the index only; visible rows update on their next bind.
	 */
	public void setChecked(int position){
		mChecked = position;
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
		if(null == convertView){
			mHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.view_custom_spinner_item, null);
			mHolder.imgvIcon = (ImageView) convertView
					.findViewById(R.id.imgv_custom_spinner);
			mHolder.txtvContent = (TextView) convertView
					.findViewById(R.id.txtv_custom_spinner);
			convertView.setTag(mHolder);
		}else{
			mHolder = (ViewHolder) convertView.getTag();
		}
		mHolder.txtvContent.setText(mData[position]);
		// setTextSize with a plain number uses sp units, so a size of 18 shows as 18sp.
		mHolder.txtvContent.setTextSize(mSize[position]);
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

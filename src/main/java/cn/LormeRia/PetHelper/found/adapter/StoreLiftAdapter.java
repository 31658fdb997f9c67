/*
 * Feeds the left-hand column of number categories, with each map's "num" and "desc" filling a
 * found_storelift_item row. The row whose position equals mChecked is drawn highlighted, with a
 * white background and a visible marker image. Every other row gets the find_background colour and
 * a hidden marker.
 */
package cn.LormeRia.PetHelper.found.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

import java.util.List;
import java.util.Map;

/**
 * 选号码--左边小标题
 */
@SuppressLint("InflateParams")
public class StoreLiftAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mDataList;
	/**
	 * Position of the highlighted row. The default of -1 matches no position, so at first nothing
	 * is highlighted.
	 */
	private int mChecked = -1;

	/**
	 * Only stores the position. The caller must refresh the list, for example with
	 * notifyDataSetChanged, before the new highlight appears.
	 */
	public void setChecked(int id) {
		mChecked = id;
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param dataList
	 */
	public StoreLiftAdapter(Context context, List<Map<String, String>> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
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
		// A view is inflated and its children cached in a tag only when no recycled view is
		// supplied.
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.found_storelift_item, null);

			mHolder.imgvIden = (ImageView) convertView
					.findViewById(R.id.found_store_red_img);
			mHolder.txtvNum = (TextView) convertView
					.findViewById(R.id.found_store_num_txt);
			mHolder.txtvDesc = (TextView) convertView
					.findViewById(R.id.found_store_desc_txt);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// Both branches set the background, marker visibility and selected state. This way a
		// recycled row that was highlighted earlier is reset when it shows another position.
		if (position == mChecked) {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.white));
			mHolder.imgvIden.setVisibility(View.VISIBLE);
			mHolder.txtvNum.setSelected(true); // 设置滚动条--左边小标题
			mHolder.txtvDesc.setSelected(true); // 设置滚动条--右边小标题
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(
					R.color.find_background));
			mHolder.imgvIden.setVisibility(View.GONE);
			mHolder.txtvNum.setSelected(false); // 设置滚动条--左边小标题
			mHolder.txtvDesc.setSelected(false); // 设置滚动条--右边小标题
		}
		mHolder.txtvNum.setText(mDataList.get(position).get("num"));
		mHolder.txtvDesc.setText(mDataList.get(position).get("desc"));
		return convertView;
	}

	/**
	 * 每行视图的集合
	 * 
	 */
	private class ViewHolder {
		ImageView imgvIden; // 标识图标
		TextView txtvNum; // 号码文本
		TextView txtvDesc; // 号码描述
	}
}

/*
 * Binds a list of string maps to rows of the found_store_free_item layout, one row per map,
 * showing each entry's "number", a fixed zero-integral label and a checked or unchecked image. The
 * adapter keeps the caller's list reference rather than a copy, so changes to that list show only
 * after the owning list view is refreshed.
 */
package cn.LormeRia.PetHelper.found.adapter;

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
 * 免费关怀自己适配器
 * 
 */
public class StoreFreeAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Each map must hold "number" and a numeric "checked" string, because getView reads both for
	 * every row.
	 */
	private List<Map<String, String>> mDataList;

	/**
	 * 构造函数
	 */
	public StoreFreeAdapter(Context context, List<Map<String, String>> dataalbum) {
		this.mContext = context;
		this.mDataList = dataalbum;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled: a view is inflated and its children cached in a ViewHolder tag only
		// when convertView is null; otherwise the cached tag is reused.
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.found_store_free_item, null);
			mHolder.txtvNum = (TextView) convertView
					.findViewById(R.id.free_number_txt);
			mHolder.txtvIntegral = (TextView) convertView
					.findViewById(R.id.free_price_txt);
			mHolder.imgvChecked = (ImageView) convertView
					.findViewById(R.id.free_care_img);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.txtvNum.setText(mDataList.get(position).get("number"));
		mHolder.txtvIntegral.setText(mContext.getResources().getString(
				R.string.zero_integral));
		mHolder.imgvChecked.setImageResource(R.drawable.found_uncheckde_img);
		// Only a "checked" value of 1 shows the checked image. A missing or non-numeric value
		// makes parseInt throw NumberFormatException.
		if (Integer.parseInt(mDataList.get(position).get("checked")) == 1) {
			mHolder.imgvChecked.setImageResource(R.drawable.found_checked_img);
		} else {
			mHolder.imgvChecked.setImageResource(R.drawable.found_uncheckde_img);
		}

		return convertView;
	}

	private class ViewHolder {
		private TextView txtvNum;
		private TextView txtvIntegral;
		private ImageView imgvChecked;
	}

}

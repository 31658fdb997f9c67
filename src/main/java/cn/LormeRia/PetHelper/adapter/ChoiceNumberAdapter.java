/*
 * Lists numbers, each row showing its num text and a choice or no_choice icon depending on whether
 * its selected entry equals "1". The adapter only reads the row maps, so whoever holds the list
 * changes the selection and then has to refresh the view.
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

import java.util.List;
import java.util.Map;

public class ChoiceNumberAdapter extends BaseAdapter {
	/**
	 * Keys into each row map.
	 */
	public static final String ITEM_NUM = "num";
	public static final String ITEM_SELECTED = "selected";
	public static final String ITEM_NAME = "name";

	private List<Map<String, String>> listData;
	private Context mContext;

	public ChoiceNumberAdapter(Context context, List<Map<String, String>> list) {
		mContext = context;
		listData = list;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.common_choice_number_item, null);
			holder.imgvChosed = (ImageView) convertView
					.findViewById(R.id.choice_number_item_icon);
			holder.txtvNum = (TextView) convertView
					.findViewById(R.id.choice_number_item_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtvNum.setText(listData.get(position).get(ITEM_NUM));

		// Any value other than "1" counts as unselected, and a row without a selected entry throws
		// NullPointerException here; both branches set the icon, so a recycled row never keeps the
		// previous item's image.
		if (listData.get(position).get(ITEM_SELECTED).equals("1")) {
			holder.imgvChosed.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.choice));
		} else {
			holder.imgvChosed.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.no_choice));
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView imgvChosed;
		TextView txtvNum;
	}

}

/*
 * Binds a list of string maps to filter-condition rows, one text view per row. Each row's selected
 * state comes from the map's "checked" flag and its text from "classify". The adapter keeps the
 * caller's list reference, so edits to that list show once the list view rebinds.
 */
package cn.LormeRia.PetHelper.periphery.adapter;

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
 * 周边筛选列表适配器
 *
 */
public class PeripheryScreenAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> mListdata;

	public PeripheryScreenAdapter(Context context , List<Map<String, String>> listdata) {
		mContext = context;
		mListdata = listdata;
	}

	@Override
	public int getCount() {
		return mListdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mListdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its holder in its tag, so the view lookups run only when
		// a new row is inflated.
		if(convertView == null){
			holder= new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.periphery_screen_item, null);
			holder.txtvClassify = (TextView) convertView.findViewById(R.id.screen_condition_txt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Parsing throws NumberFormatException when "checked" is missing or not an integer. Any
		// value other than 1 clears the selection, which also resets a recycled row that was
		// selected before.
		int isChecked = Integer.parseInt(mListdata.get(position).get("checked"));
		if(isChecked == 1){
			holder.txtvClassify.setSelected(true);
		}else{
			holder.txtvClassify.setSelected(false);
		}
		holder.txtvClassify.setText(mListdata.get(position).get("classify"));
		return convertView;
	}
	private class ViewHolder{
		TextView txtvClassify;
	}
}

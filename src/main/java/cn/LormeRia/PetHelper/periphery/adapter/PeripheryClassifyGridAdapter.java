/*
 * Binds a grid of classification choices, where each map gives a "classify" label and a "checked"
 * flag. Cells whose flag parses to 1 are drawn selected. To change a choice, update that map's
 * "checked" value and redraw the grid.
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

public class PeripheryClassifyGridAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> mListdata;

	public PeripheryClassifyGridAdapter(Context context, List<Map<String, String>> list) {
		this.mContext = context;
		this.mListdata = list;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.periphery_classify_gridview_item, null);
			holder.txtvClassify = (TextView) convertView
					.findViewById(R.id.classify_gridview_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// "checked" must be a decimal integer string in every map, or parseInt throws
		// NumberFormatException; any value other than 1 leaves the cell unselected.
		int state = Integer.parseInt(mListdata.get(position).get("checked"));
		if (state == 1) {
			// Both branches set the state so that a recycled cell drops the selection of its
			// previous position.
			holder.txtvClassify.setSelected(true);
		} else {
			holder.txtvClassify.setSelected(false);
		}
		holder.txtvClassify.setText(mListdata.get(position).get("classify"));
		return convertView;
	}

	private class ViewHolder {
		TextView txtvClassify;
	}
}

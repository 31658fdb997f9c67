/*
 * Binds a list of City objects to rows that show each city's name. An index header appears above
 * the first row of each run of equal pinyin values. getView compares each row's pinyin with the
 * previous row's, so the list must arrive sorted by pinyin for each header to appear only once.
 * isEnabled makes rows whose name is one character long unclickable.
 */
package cn.LormeRia.PetHelper.periphery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.City;

import java.util.List;

public class ChoseCityListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference, not copied, so changes to the caller's list appear once the list view
	 * redraws.
	 */
	private List<City> list;

	public ChoseCityListAdapter(Context context, List<City> list) {
		mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 单字符的条目不可点击
	@Override
	public boolean isEnabled(int position) {
		// The length check reads the city name, not the pinyin value.
		if (list.get(position).getCityName().length() == 1) {
			return false;
		}
		return super.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row inflates the layout once and caches its views in a ViewHolder tag; a recycled
		// row reads the cached views back from that tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.chose_city_list_index, null);
			holder.txtvIndex = (TextView) convertView.findViewById(R.id.indexTv);
			holder.txtvCityName = (TextView) convertView.findViewById(R.id.chose_city_listitem_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtvCityName.setText(list.get(position).getCityName());
		String currentStr = list.get(position).getPinYinName();
		String previewStr;
		// Row 0 has no predecessor, so it is compared against a single space and shows a header
		// unless its own pinyin is a single space.
		if (position - 1 >= 0) {
			previewStr = list.get(position - 1).getPinYinName();
		} else {
			previewStr = " ";
		}

		// Example: pinyin values "A", "A", "B" show headers on rows 0 and 2 and hide it on row 1;
		// GONE also removes the header's space, so a recycled row does not keep a stale header.
		if (!previewStr.equals(currentStr)) {
			holder.txtvIndex.setVisibility(View.VISIBLE);
			holder.txtvIndex.setText(currentStr); // 设置索引字母
		} else {
			holder.txtvIndex.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	private class ViewHolder{
		private TextView txtvIndex;
		private TextView txtvCityName;
	}

}

/*
 * Adapts two parallel arrays, names and icon resource ids, to a grid of icon-over-label cells.
 * getCount decides how many cells exist from the names alone, and getView then indexes both arrays
 * with the same position. The icon array must therefore be at least as long as the run of names.
 */
package cn.LormeRia.PetHelper.periphery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

/**
 * 分类网格：图标在上、名称在下。数组为每页8格，未用的格子名称为null，不显示
 */
public class PeripheryGridviewAdapter extends BaseAdapter {

	private Context mContext;
	private String[] name;
	private int[] icon;

	public PeripheryGridviewAdapter(Context context, String[] name, int[] icon) {
		this.mContext = context;
		this.name = name;
		this.icon = icon;
	}

	@Override
	public int getCount() {
		// 名称从第0格起连续填写，遇到空格子即结束
		int count = 0;
		// This counts the leading non-null names. {"A","B",null,"D"} gives 2, so "D" is never
		// shown, and an array with no null gives its full length.
		while (count < name.length && name[count] != null) {
			count++;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return name[position];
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
			convertView = LinearLayout.inflate(mContext, R.layout.periphery_gridview_adapter_item, null);
			holder.imgvIcon = (ImageView) convertView.findViewById(R.id.periphery_gridview_item_img);
			holder.txtvName = (TextView) convertView.findViewById(R.id.periphery_gridview_item_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.imgvIcon.setImageResource(icon[position]);
		holder.txtvName.setText(name[position]);
		return convertView;
	}

	private class ViewHolder {
		ImageView imgvIcon;
		TextView txtvName;
	}
}

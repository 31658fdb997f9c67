/*
 * Feeds a list or grid with share items, pairing each label in name with the drawable id at the
 * same index in iconAdd. Row views are inflated once and then reused through a ViewHolder kept in
 * each view's tag.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

class ShareViewAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] name;
	private int[] iconAdd;
	private Context context;
	
	public ShareViewAdapter(Context context, String[] name, int[] iconAdd) {
		this.context = context;
		this.name = name;
		this.iconAdd = iconAdd;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		// The count comes from name alone, so iconAdd must have at least as many entries or
		// getView throws for the extra positions.
		return name.length;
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
			convertView = inflater.inflate(R.layout.adapter_web_share_item, null);
			holder.imgvItem = (ImageView) convertView.findViewById(R.id.imgv_share_item);
			holder.txtvItem = (TextView) convertView.findViewById(R.id.txtv_share_item);
			
			// Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Icon and label are set only when the id is non-zero and the label is non-empty;
		// otherwise the row's views are left as they are, and a null label throws
		// NullPointerException here.
		if(iconAdd[position] != 0 && !name[position].equals("")) {
			holder.imgvItem.setImageResource(iconAdd[position]);
			holder.txtvItem.setText(name[position]);
		}
		return convertView;
	}
	
	private class ViewHolder {
		ImageView imgvItem;
		TextView txtvItem;
	}

}

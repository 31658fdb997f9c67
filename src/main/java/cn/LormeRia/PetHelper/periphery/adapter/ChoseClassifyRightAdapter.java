/*
 * Binds the right-hand column of a two-level filter, with each row's "cname" and "cnum" values
 * shown as name and count. setChecked records one position. getView shows a tip icon and selects
 * the name text only on that row, and the change appears once the list redraws.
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

import java.util.List;
import java.util.Map;

public class ChoseClassifyRightAdapter extends BaseAdapter{

	private Context mContext;
	private List<Map<String, String>> mListData;
	private boolean img = false;
	/**
	 * -1 means no row is chosen; any position outside the list has the same effect.
	 */
	private int mChecked = -1;
	public ChoseClassifyRightAdapter(Context mContext,List<Map<String, String>> list)
	{
		this.mContext = mContext;
		this.mListData = list;
		this.img = img;
	}
	
	/**
	 * Only stores the position; the caller must redraw the list for the new choice to be drawn.
	 */
	public void setChecked(int checked)
	{
		mChecked = checked;
	}
	@Override
	public int getCount() 
	{
		return mListData.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{                   
		ViewHolder holder ;
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.view_screen_right_item, null);
			holder.txtvName = (TextView) convertView.findViewById(R.id.screen_right_name_txt);
			holder.txtvNum = (TextView) convertView.findViewById(R.id.screen_right_num_txt);
			holder.imgvTip = (ImageView) convertView.findViewById(R.id.screen_right_item_tip);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches reset the tip and the selection, since a recycled row may still hold the
		// state of another position.
		if (mChecked == position) {
			holder.imgvTip.setVisibility(View.VISIBLE);
			holder.txtvName.setSelected(true);
		}
		else
		{
			holder.imgvTip.setVisibility(View.INVISIBLE);
			holder.txtvName.setSelected(false);
		}
		holder.txtvName.setText(mListData.get(position).get("cname"));
		holder.txtvNum.setText(mListData.get(position).get("cnum"));
		return convertView;
	}
	
	private class ViewHolder
	{
		private TextView txtvName;
		private TextView txtvNum;
		private ImageView imgvTip;
	}

}

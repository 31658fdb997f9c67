/*
 * Adapts string maps to drop-down rows with an "itemName" label, an optional icon loaded from
 * "itemIcon", and a tip marker on the row index last passed to setChecked. The icon flag is fixed
 * at construction.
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
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 下拉列表适配器
 *
 */
public class SpinnerViewAdapter extends BaseAdapter {
	/**
	 * -1 marks no row, since no position equals it.
	 */
	private int mChecked = -1;
	private Context mContext;
	private boolean img = false;
	private List<Map<String, String>> mListData;

	public SpinnerViewAdapter(Context context, List<Map<String, String>> list,
			boolean img) {
		mContext = context;
		mListData = list;
		this.img = img;
	}

	/**
	 * Only stores the index; rows already on screen show the change when they are next bound.
	 */
	public void setChecked(int pos) {
		mChecked = pos;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int pos) {
		return mListData.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.view_spinner_item, null);
			holder.txtvName = (TextView) convertView.findViewById(R.id.spinner_name_txt);
			holder.imgvIcon = (ImageView) convertView.findViewById(R.id.spinner_icon_img);
			holder.imgvTip = (ImageView) convertView.findViewById(R.id.spinner_item_tip);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// When the flag is false, the icon's visibility is not touched here, so it stays as the
		// layout inflated it.
		if (img) {
			holder.imgvIcon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(
					XStorage.getWholeImageUrl(mListData.get(position).get("itemIcon")),
					holder.imgvIcon, 
					XStorage.getRoundedImageOption());
		}
		// Both branches set the tip visibility, so a recycled row that marked the old choice is
		// cleared.
		if (position == mChecked) {
			holder.imgvTip.setVisibility(View.VISIBLE);
		}else {
			holder.imgvTip.setVisibility(View.GONE);
		}
		holder.txtvName.setText(mListData.get(position).get("itemName"));
		
		return convertView;
	}

	private class ViewHolder {
		private TextView txtvName;
		private ImageView imgvIcon;
		private ImageView imgvTip;
	}
}

/*
 * Grid adapter that shows each bitmap in a list as a tile and marks it with a check image when its
 * position is in ChoiceImageActivity.list_tag. Views are recycled through a ViewHolder kept in the
 * view tag.
 */
package cn.LormeRia.PetHelper.mine.activity.publish;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.LormeRia.PetHelper.R;

import java.util.List;

public class ChoiceAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Tile image height is half this value, in pixels.
	 */
	private int height;
	private List<Bitmap> mlistData;
	private boolean tag = false;
	@SuppressWarnings("unused")
	private class ViewHolder {
		ImageView choice_iv_publish;
		ImageView choice_iv_sure;
		
	}

	@Override
	public int getCount() {
		return mlistData.size();
	}

	public ChoiceAdapter(Context context, List<Bitmap> listData, int height) {
		this.mContext = context;
		this.mlistData = listData;
		this.height = height;
		
	}

	@Override
	public Object getItem(int position) {
		return mlistData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.mine_choice_pic_item, null);
			holder.choice_iv_publish = (ImageView) convertView
				     .findViewById(R.id.choice_iv_publish);
			
			holder.choice_iv_sure = (ImageView) convertView
					.findViewById(R.id.choice_iv_sure);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			// Reset before the selection test because a recycled view keeps the previous item's
			// visibility, which would otherwise leave a stale check.
			holder.choice_iv_sure.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, height/2); 
			holder.choice_iv_publish.setLayoutParams(params);
			holder.choice_iv_publish.setImageBitmap(mlistData.get(position));
			
			
			// Selection state lives in the activity's static list, not here, so
			// notifyDataSetChanged after a list change redraws the marks.
			if (ChoiceImageActivity.list_tag.contains(position)){
        		holder.choice_iv_sure.setVisibility(View.VISIBLE);
			}
        	
		
		return convertView;
	}

}

/*
 * Binds the left-hand column of a two-level filter, where each row is a map of strings. "cname"
 * and "cnum" fill the name and count, "child" decides whether a next-level arrow shows, and "icon"
 * supplies an optional rounded image. The owner marks one row as chosen through setChecked, and
 * getView draws that row in the selected state the next time the list is drawn.
 */
package cn.LormeRia.PetHelper.periphery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 宠物发现-周边-筛选左边
 *
 */
public class ChoseClassifyLiftAdapter extends BaseAdapter{

	private Context mContext;
	private List<Map<String, String>> mListData;
	/**
	 * Fixed at construction; when true, every row shows its icon view and starts loading the icon
	 * image.
	 */
	private boolean img = false;
	/**
	 * Position of the chosen row; -1 matches no position, so no row is selected until setChecked
	 * is called.
	 */
	private int mChecked = -1;
	
	/**
	 * 
	 * @param mContext
	 * @param list
	 * @param img 是否有图片
	 */
	public ChoseClassifyLiftAdapter(Context mContext,List<Map<String, String>> list,boolean img)
	{
		this.mContext = mContext;
		this.mListData = list;
		this.img = img;
	}
	
	/**
	 * Only stores the position; rows change on their next getView, so the list must be redrawn
	 * after calling this.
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
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder ;
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.view_screen_left_item, null);
			holder.liftLayout = (RelativeLayout) convertView.findViewById(R.id.screen_lift_item_layout);
			holder.txtvName = (TextView) convertView.findViewById(R.id.screen_item_name_txt);
			holder.txtvNum = (TextView) convertView.findViewById(R.id.screen_item_num_txt);
			holder.imgvIcon = (ImageView) convertView.findViewById(R.id.screen_item_icon_img);
			holder.imgvTip = (ImageView) convertView.findViewById(R.id.screen_item_next_img);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// When img is false, the icon's visibility is left as the layout inflates it, and no image
		// load starts.
		if (img) {
			holder.imgvIcon.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(XStorage.getWholeImageUrl(mListData.get(position).get("icon"))  ,holder.imgvIcon,XStorage.getRoundedImageOption()); 
		}
		// Every map must hold "child", because equals is called on its value; INVISIBLE keeps the
		// arrow's space so that names stay aligned.
		if (mListData.get(position).get("child").equals("1")) 
		{
			holder.imgvTip.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.imgvTip.setVisibility(View.INVISIBLE);
		}
		// Both branches set the state because a recycled row may still carry the selection of the
		// position it showed before.
		if (mChecked == position) {
			holder.liftLayout.setSelected(true);
		}
		else
		{
			holder.liftLayout.setSelected(false);
		}
		holder.txtvName.setText(mListData.get(position).get("cname"));
		holder.txtvNum.setText(mListData.get(position).get("cnum"));
		return convertView;
	}
	
	private class ViewHolder
	{
		private RelativeLayout liftLayout;
		private TextView txtvName;
		private TextView txtvNum;
		private ImageView imgvIcon;
		private ImageView imgvTip;
	}

}

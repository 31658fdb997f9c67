/*
 * Binds listing rows from maps of strings: a picture, a title, an area detail and a "goodCount"
 * figure. Each row's picture area is resized to 16:9 of the screen width. The thumbnail URL is
 * derived from "simpleAddress" by replacing its last four characters with "_s.png", and the shared
 * ImageLoader then fetches it.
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
import cn.LormeRia.PetHelper.utils.PhoneInfo;
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

public class PeripheryAdapter extends BaseAdapter{

	private Context mContext;
	private List<Map<String, String>> mDataList;
	public PeripheryAdapter(Context mContext,List<Map<String, String>>list)
	{
		this.mContext = mContext;
		this.mDataList = list;
	}

	@Override
	public int getCount() 
	{
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return mDataList.get(position);	
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		if (convertView == null) 
		{
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.periphery_adapter_item, null);
			holder.img = (ImageView) convertView.findViewById(R.id.periphery_item_img);
			holder.txtvTitle = (TextView) convertView.findViewById(R.id.periphery_item_title);
			holder.txtvAddress = (TextView) convertView.findViewById(R.id.periphery_item_address);
			holder.txtvZan = (TextView) convertView.findViewById(R.id.periphery_item_zan_num);
			holder.periphery_item_linear=(LinearLayout)convertView.findViewById(R.id.periphery_item_linear);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		//自动适配宽高比16:9
		int width = PhoneInfo.getScreenWidth(mContext);
		LinearLayout.LayoutParams para;
		// The cast works only while the picture area's parent gives it LinearLayout params; any
		// other params type throws ClassCastException.
		para = (LinearLayout.LayoutParams) holder.periphery_item_linear.getLayoutParams();  
		// Integer arithmetic truncates: a 1080-pixel-wide screen gives 1080*9/16 = 607, from
		// 607.5.
		para.height = width*9/16;
		holder.periphery_item_linear.setLayoutParams(para);
		String urlString = mDataList.get(position).get("simpleAddress");
		// Every map must hold "simpleAddress", and a non-empty value must be at least four
		// characters long because the last four are cut off; for example, "img/a1.jpg" becomes
		// "img/a1_s.png".
		if (urlString.length()>0) {
			int length = urlString.length();
			String newUrl = urlString.substring(0,length-4)+"_s.png";
			ImageLoader.getInstance().displayImage(XStorage.getWholeImageUrl(newUrl)  ,holder.img,XStorage.getNormalImageOption()); 
		} else {
			// Cancelling the pending load and clearing the drawable stops a recycled row from
			// keeping, or later receiving, the image of the row it showed before.
			ImageLoader.getInstance().cancelDisplayTask(holder.img);
			holder.img.setImageDrawable(null);
		}
		holder.txtvTitle.setText(mDataList.get(position).get("prodTitle"));
		holder.txtvZan.setText(mDataList.get(position).get("goodCount"));
		holder.txtvAddress.setText(mDataList.get(position).get("areaDetail"));
		return convertView;
	}
	private class ViewHolder
	{
		ImageView img;
		TextView txtvTitle;
		TextView txtvAddress;
		TextView txtvZan;
		LinearLayout periphery_item_linear;
	}
}

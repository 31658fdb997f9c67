/*
 * Renders coupon rows from string maps: shop name, a date cut from the creation time, title,
 * count, address, a rounded distance, and a thumbnail whose URL is derived from the stored image
 * path. Tapping a row opens PeripheryDetailActivity with the row's "prodId". Every field is
 * rewritten on each bind, so a recycled row carries nothing over from its previous position.
 */
package cn.LormeRia.PetHelper.periphery.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryDetailActivity;
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

/**
 * 商家优惠卷列表适配器
 *
 */
public class PreferentialAdapter extends BaseAdapter {

	private int mChecked = -1;
	private Context mContext;
	private boolean img = false;
	private List<Map<String, String>> mListData;

	public PreferentialAdapter(Context context, List<Map<String, String>> list) {
		mContext = context;
		mListData = list;
	}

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.periphery_perferential_item, null);	
			holder.preferential_shop = (TextView) convertView.findViewById(R.id.preferential_shop);
			holder.preferential_time = (TextView) convertView.findViewById(R.id.preferential_time);
			holder.preferential_title = (TextView) convertView.findViewById(R.id.preferential_title);
			holder.preferential_number = (TextView) convertView.findViewById(R.id.preferential_number);
			holder.preferential_address = (TextView) convertView.findViewById(R.id.preferential_address);
			holder.preferential_address_num = (TextView) convertView.findViewById(R.id.preferential_address_num);
			holder.preferential_image = (ImageView) convertView.findViewById(R.id.preferential_image);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		String shopStr=mListData.get(position).get("shopName");
		// An empty or missing shop name hides the view with GONE, so the row collapses instead of
		// leaving a blank line.
		if(TextUtils.isEmpty(shopStr)){
			holder.preferential_shop.setVisibility(View.GONE);
		}else{
			holder.preferential_shop.setVisibility(View.VISIBLE);
			holder.preferential_shop.setText(shopStr);
		}
		// Keeps the first ten characters of "createTime", which must be at least that long or
		// substring throws.
		holder.preferential_time.setText(mListData.get(position).get("createTime").substring(0, 10));
		holder.preferential_title.setText(mListData.get(position).get("prodTitle"));
		holder.preferential_number.setText(mListData.get(position).get("goodCount"));
		holder.preferential_address.setText(mListData.get(position).get("areaDetail"));
		// Distances under 1000 show as whole metres. Larger ones are converted to kilometres and
		// floored to one decimal: 2345 → 2.345 → floor(23.45) = 23 → 2.3, and 1000 gives "1.0"
		// because the result is a double.
		int distance=Integer.parseInt(mListData.get(position).get("distance"));
		String diString="";
		if(distance<1000){
			diString=distance+"米";
		}else{
			Double dd=distance/1000.0;
			diString=Math.floor(dd*10)/10+"公里";
		}
		holder.preferential_address_num.setText("距离 < "+diString);
		// The thumbnail URL drops the last four characters of the path and appends "_s.png", so
		// "x/a.jpg" becomes "x/a_s.png". A non-empty path shorter than four characters makes
		// substring throw.
		String urlStr = mListData.get(position).get("simpleAddress");
		if(urlStr.length() > 0){
			int imgLen=urlStr.length();
			ImageLoader.getInstance().displayImage
			(XStorage.
					getWholeImageUrl
					(urlStr.substring(0,imgLen-4)+"_s.png"), 
					holder.preferential_image, 
					XStorage
					.getNormalImageOption());
		}else{
			// With no path, the pending load for this view is cancelled and the image is cleared.
			// This stops a recycled row from showing, or later receiving, the previous row's
			// picture.
			ImageLoader.getInstance().cancelDisplayTask(holder.preferential_image);
			holder.preferential_image.setImageDrawable(null);
		}
		// The listener is replaced on every bind because it captures the final position. Keeping
		// the old one would open the detail of the row this view showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
	    		Intent intent=new Intent(mContext,PeripheryDetailActivity.class);
				intent.putExtra(PeripheryDetailActivity.ID,mListData.get(position).get("prodId"));
				mContext.startActivity(intent);
			}
		});
		
		
		return convertView;
	}
	private class ViewHolder {
		private TextView preferential_shop;
		private TextView preferential_time;
		private TextView preferential_title;
		private TextView preferential_number;
		private TextView preferential_address;
		private TextView preferential_address_num;
		private ImageView preferential_image;
	}
}

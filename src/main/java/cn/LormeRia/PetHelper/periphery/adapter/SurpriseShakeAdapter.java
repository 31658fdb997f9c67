/*
 * Fills shake-result rows from string maps with an image loaded from "url", a title, shop name,
 * gift count and a distance. A short distance string is shown as-is with the R.string.m suffix. A
 * longer one is converted to kilometres with the R.string.km suffix.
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

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

/**
 * 惊喜摇适配器
 *
 */
public class SurpriseShakeAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<Map<String, String>> mDataList;
	
	public SurpriseShakeAdapter(Context c, List<Map<String, String>> listData){
		this.mDataList = listData;
		
		mContext = c;
	}
	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.periphery_suprise_shake_item, null);
			holder.imgvHead = (ImageView) convertView.findViewById(R.id.surprise_shake_head_img);
			holder.txtvTitle = (TextView) convertView.findViewById(R.id.surprise_shake_title_txt);
			holder.txtvName = (TextView) convertView.findViewById(R.id.surprise_shake_name_txt);
			holder.txtvGift = (TextView) convertView.findViewById(R.id.surprise_shake_gift_txt);
			holder.txtvDistance = (TextView) convertView.findViewById(R.id.surprise_shake_distance_txt);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// The image is requested on each bind so a recycled row loads this row's URL.
		ImageLoader.getInstance().displayImage(XStorage.getWholeImageUrl(mDataList.get(position).get("url")), holder.imgvHead, XStorage.getNormalImageOption());
		holder.txtvTitle.setText(mDataList.get(position).get("title"));
		holder.txtvName.setText(mDataList.get(position).get("shopName"));
		holder.txtvGift.setText("共"+mDataList.get(position).get("giftCount")+"种礼品");
		String juli=mDataList.get(position).get("distance");
		// The switch is on string length: more than three characters, which is 1000 or above for a
		// plain non-negative integer, counts as far. A null distance throws here.
		if(juli.length()>3){//距离相对比较远时
			// Example: "2340" → 2.34, which format "0.#" turns into "2.3". "1000" gives "1"
			// because the optional decimal is dropped. A non-integer string throws in parseInt.
			double juliDouble=(double)Integer.parseInt(juli)/1000;
			DecimalFormat fmt=new DecimalFormat("0.#");
			String juilStr=fmt.format(juliDouble);
			juli=juilStr+mContext.getResources().getString(R.string.km);
		}else {
			// For example, "850" is shown as 850 followed by the R.string.m suffix.
			juli=juli+mContext.getResources().getString(R.string.m);
		}
		holder.txtvDistance.setText(" <"+juli);
		
		return convertView;
	}

	private class ViewHolder{
		ImageView imgvHead;
		TextView txtvTitle,txtvName,txtvGift,txtvDistance;
	}
}

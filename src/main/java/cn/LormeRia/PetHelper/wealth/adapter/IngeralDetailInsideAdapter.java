/*
 * Adapts string maps to rows of the inner points-detail list, inflating each row once and keeping
 * its views in a ViewHolder tag. For each position it builds an image address from the row's
 * picpath and headimage. It hands that address to the Universal Image Loader with XStorage's
 * rounded-image option.
 */
package cn.LormeRia.PetHelper.wealth.adapter;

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
 *我的财富 积分明细 details 里边的 adapter
 */
public class IngeralDetailInsideAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mlistData;

	public IngeralDetailInsideAdapter(Context context,
									  List<Map<String, String>> listData) {
		mContext = context;
		mlistData = listData;
	}

	public int getCount() {
		// No null check, so the list given to the constructor must exist for as long as the
		// adapter is used.
		return mlistData.size();
	}

	public Object getItem(int position) {
		return mlistData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled convertView already carries its holder, so the findViewById lookups run only
		// when a row is first inflated.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.wealth_interal_detail_inside_item, null);
			// 获取控件

			viewHolder.imgvHead = (ImageView) convertView
					.findViewById(R.id.wealth_integral_detail_head_img);
			viewHolder.txtvGoodsName = (TextView) convertView
					.findViewById(R.id.wealth_integral_detail_inside_name_txt);

			viewHolder.txtvGoodsIntegral = (TextView) convertView
					.findViewById(R.id.wealth_integral_detail_inside_count_txt);

			viewHolder.txtvGoodsTime = (TextView) convertView
					.findViewById(R.id.wealth_integral_detail_inside_time_txt);

			viewHolder.txtvGoodsSurplus = (TextView) convertView
					.findViewById(R.id.wealth_integral_detail_inside_surplus_txt);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// The address is XStorage's remote address for /images/web, then picpath, then headimage,
		// then _s.png. For picpath a/ and headimage b, the tail is a/b_s.png. A missing key
		// inserts the text null.
		String url = XStorage.getRomoteUrl("/images/web")+mlistData.get(position).get("picpath") +mlistData.get(position).get("headimage")+ "_s.png";
		// The shared ImageLoader instance must be initialised before any row is drawn.
		ImageLoader.getInstance().displayImage(url,
				viewHolder.imgvHead, XStorage
						.getRoundedImageOption());

		return convertView;
	}

	private class ViewHolder {

		private ImageView imgvHead;
		private TextView txtvGoodsName, txtvGoodsIntegral, txtvGoodsTime,
				txtvGoodsSurplus;

	}

}

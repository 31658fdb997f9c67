/*
 * Binds nearby listings: a rounded head image, a title, a classification badge, a name, a
 * "goodCount" figure and a distance line. The badge text comes from "typeDesc1", with a fixed
 * fallback label when it is empty. The numeric "prodType1" code picks the badge's background
 * drawable and text color from pairs of code values. The distance arrives as a string and is shown
 * with the meter unit up to three characters and converted to kilometers with at most one decimal
 * above that.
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

public class PeripheryListviewAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference; each map must contain "prodType1", "typeDesc1" and "distance", because
	 * methods are called on those values with no null check.
	 */
	private List<Map<String, String>> mDataList;

	public PeripheryListviewAdapter(Context mContext,
			List<Map<String, String>> list) {
		this.mContext = mContext;
		this.mDataList = list;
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.periphery_listview_adapter_item, null);
			holder.imgvHead = (ImageView) convertView
					.findViewById(R.id.periphery_listview_head_img);
			holder.txtvTitle = (TextView) convertView
					.findViewById(R.id.periphery_list_title_txt);
			holder.txtvClassify = (TextView) convertView
					.findViewById(R.id.periphery_list_classify_txt);
			holder.txtvName = (TextView) convertView
					.findViewById(R.id.periphery_list_name_txt);
			holder.txtvLike = (TextView) convertView
					.findViewById(R.id.periphery_list_like_txt);
			holder.txtvDistance = (TextView) convertView
					.findViewById(R.id.periphery_list_distance_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// "url" is a path on the server.
		String urlString = XStorage.getRomoteUrl("")
				+ mDataList.get(position).get("url");
		ImageLoader.getInstance().displayImage(urlString, holder.imgvHead,
				XStorage.getRoundedImageOption());
		// Stays 0 for an empty "prodType1", which matches no pair and so gets the fallback style;
		// a non-numeric value throws NumberFormatException.
		int prodType1 = 0;
		if (!mDataList.get(position).get("prodType1").equals("")) {
			prodType1 = Integer.parseInt(mDataList.get(position).get(
					"prodType1"));
		}
		// The same pairs as in the classified-list adapter: 51 or 52 selects txt_jiao_jing, 5 or
		// 58 selects txt_gou_er, and any unlisted code gets the style of 2 and 54.
		if (prodType1 == 2 || prodType1 == 54) {
			holder.txtvClassify.setBackgroundResource(R.drawable.txt_mei_hun);
			holder.txtvClassify.setTextColor(mContext.getResources().getColor(
					R.color.mei_hun));
		}else if (prodType1 == 51 || prodType1 == 52) {
			holder.txtvClassify.setBackgroundResource(R.drawable.txt_jiao_jing);
			holder.txtvClassify.setTextColor(mContext.getResources().getColor(
					R.color.jiao_jing));
		}else if (prodType1 == 5 || prodType1 == 58) {
			holder.txtvClassify.setBackgroundResource(R.drawable.txt_gou_er);
			holder.txtvClassify.setTextColor(mContext.getResources().getColor(
					R.color.gou_er));
		}else if (prodType1 == 50 || prodType1 == 60) {
			holder.txtvClassify.setBackgroundResource(R.drawable.txt_fang_xi);
			holder.txtvClassify.setTextColor(mContext.getResources().getColor(
					R.color.fang_xi));
		}else if (prodType1 == 55 || prodType1 == 61 ) {
			holder.txtvClassify.setBackgroundResource(R.drawable.txt_she_xiu);
			holder.txtvClassify.setTextColor(mContext.getResources().getColor(
					R.color.she_wei));
		}else if (prodType1 == 53 || prodType1 == 56) {
			holder.txtvClassify.setBackgroundResource(R.drawable.txt_jian_zhan);
			holder.txtvClassify.setTextColor(mContext.getResources().getColor(
					R.color.jian_zhan));
		}else if (prodType1 == 3 || prodType1 == 57) {
			holder.txtvClassify.setBackgroundResource(R.drawable.txt_yu_yan);
			holder.txtvClassify.setTextColor(mContext.getResources().getColor(
					R.color.yu_yan));
		}else if (prodType1 == 6 || prodType1 == 59) {
			holder.txtvClassify.setBackgroundResource(R.drawable.txt_zhao_chong);
			holder.txtvClassify.setTextColor(mContext.getResources().getColor(
					R.color.zhao_chong));
		} else {
			holder.txtvClassify.setBackgroundResource(R.drawable.txt_mei_hun);
			holder.txtvClassify.setTextColor(mContext.getResources().getColor(
					R.color.mei_hun));
		}
		holder.txtvTitle.setText(mDataList.get(position).get("title"));
		// Only an empty description triggers the fallback label; a missing key throws
		// NullPointerException at equals.
		if (mDataList.get(position).get("typeDesc1").equals("")) {
			holder.txtvClassify.setText("其他");
		} else {
			holder.txtvClassify.setText(mDataList.get(position).get("typeDesc1"));
		}
		holder.txtvName.setText(mDataList.get(position).get("name"));
		holder.txtvLike.setText(mDataList.get(position).get("goodCount"));

		String distance = mDataList.get(position).get("distance");
		String distanceStr;
		// The choice rests on string length, not value. "850" shows as 850 plus the meter string,
		// while "2360" becomes 2.36 and formats to 2.4 plus the kilometer string. "1000" gives 1,
		// because the pattern drops a zero decimal.
		if (distance.length() > 3) {
			// A string longer than three characters must be a decimal integer within int range, or
			// parseInt throws NumberFormatException.
			double juli = Integer.parseInt(distance) / 1000.0;
			// The pattern keeps at most one decimal and rounds with DecimalFormat's default
			// half-even mode; a new formatter is built for each such row.
			DecimalFormat fmt = new DecimalFormat("0.#");
			String temp = fmt.format(juli);
			distanceStr = temp
					+ mContext.getResources().getString(R.string.km);
		} else {
			distanceStr = distance + mContext.getResources().getString(R.string.m);
		}
		// The result reads, for example, " <2.4" followed by the kilometer string.
		holder.txtvDistance.setText(" <" + distanceStr);
		return convertView;
	}

	private class ViewHolder {
		ImageView imgvHead;
		TextView txtvTitle;
		TextView txtvClassify;
		TextView txtvName;
		TextView txtvLike;
		TextView txtvDistance;
	}
}

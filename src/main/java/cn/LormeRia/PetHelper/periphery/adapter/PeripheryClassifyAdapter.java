/*
 * Binds classified listings: a rounded head image from "url", a title, a classification badge and
 * a labelled location line. The flag chosen at construction decides where the badge comes from.
 * With 0, the fixed classifyName and classifyId are used for every row; with any other value,
 * "typeDesc1" and "prodType1" are read from each row. The numeric type code then picks the badge's
 * background drawable and text color from pairs of code values, with the txt_mei_hun style as the
 * fallback.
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

public class PeripheryClassifyAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mListData;
	/**
	 * Read only when flag is 0; in that mode classifyId must parse as an int, or getView throws
	 * NumberFormatException.
	 */
	private String classifyName = "";
	private int flag = 0;
	private String classifyId = "";
	public PeripheryClassifyAdapter(Context mContext,
			List<Map<String, String>> list , int flag, String classifyName, String classifyId) {
		this.mContext = mContext;
		this.mListData = list;
		this.classifyName = classifyName;
		this.flag = flag;
		this.classifyId = classifyId;
	}

	@Override
	public int getCount() {
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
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
					R.layout.periphery_classify_listadapter_item, null);
			holder.imgvHead = (ImageView) convertView
					.findViewById(R.id.classify_listview_head_img);
			holder.txtvTitle = (TextView) convertView
					.findViewById(R.id.classify_list_title_txt);
			holder.txtvClassify = (TextView) convertView
					.findViewById(R.id.classify_list_classify_txt);
			holder.txtvLocation = (TextView) convertView
					.findViewById(R.id.classify_list_Location_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(XStorage.getWholeImageUrl(mListData.get(position).get("url"))  ,holder.imgvHead,XStorage.getRoundedImageOption()); 
		holder.txtvTitle.setText(mListData.get(position).get("title"));
		// Starts at 0, so an empty "prodType1" matches no pair and falls through to the fallback
		// style.
		int prodType1 = 0;
		if (flag==0) {
			holder.txtvClassify.setText(classifyName);
			prodType1 = Integer.parseInt(classifyId);
		}else {
			// In per-row mode each map must hold both "prodType1" and "typeDesc1", since equals is
			// called on both values; an empty description shows a fixed fallback label instead.
			if (!mListData.get(position).get("prodType1").equals("")) {
				prodType1 = Integer.parseInt(mListData.get(position).get(
						"prodType1"));
			}
			if (mListData.get(position).get("typeDesc1").equals("")) {
				holder.txtvClassify.setText("其他");
			} else {
				holder.txtvClassify.setText(mListData.get(position).get(
						"typeDesc1"));
			}
		}
		// Codes are checked in pairs, and each pair shares one drawable and one color; for
		// example, 51 or 52 selects txt_jiao_jing. Any unlisted code, including 0, gets the same
		// style as 2 and 54.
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
			// This pair uses the txt_she_xiu drawable with the she_wei color, so here the drawable
			// and color names differ.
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
		// String concatenation turns a missing "location" key into the text "null" after the label
		// instead of throwing.
		holder.txtvLocation.setText("地址："
				+ mListData.get(position).get("location"));
		return convertView;
	}

	private class ViewHolder {
		ImageView imgvHead;
		TextView txtvTitle;
		TextView txtvClassify;
		TextView txtvLocation;
	}
}

/*
 * Builds red-packet rows from string maps showing the title, bean amount and claimer count, then
 * styles each row in one of two looks. When "redEnveNumber" and "personNum" are both present and
 * equal, the row takes the _ed drawables and colours with a fixed label. Otherwise it takes the
 * normal drawables and colours, with a label chosen by the "sign" field. Each branch sets every
 * background, colour and label, so a recycled row never keeps the previous row's look.
 */
package cn.LormeRia.PetHelper.periphery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

import java.util.List;
import java.util.Map;

/**
 * 红包列表适配器
 *
 */
@SuppressLint("ResourceAsColor") public class RedPacketAdapter extends BaseAdapter {

	private List<Map<String, String>> listData;
	private Context mContext;
	
	public RedPacketAdapter(Context c, List<Map<String, String>> listData){
		this.listData = listData;
		
		mContext = c;
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {

		return listData.get(position);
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
			convertView = LayoutInflater.from(mContext)
					.inflate(R.layout.periphery_red_packet_list_item, null);
			holder.txtvTittle = (TextView) convertView.findViewById(R.id.red_packet_title_txt);
			holder.txtvNum = (TextView) convertView.findViewById(R.id.red_packet_num_txt);
			holder.txtvPersonNum = (TextView) convertView.findViewById(R.id.red_packet_person_txt);
			holder.txtvSign = (TextView) convertView.findViewById(R.id.red_packet_sign_txt);
			holder.contextLayout = (LinearLayout) convertView.findViewById(R.id.red_packet_title_layout);
			holder.imgvHead = (ImageView) convertView.findViewById(R.id.red_packet_head_img);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.txtvTittle.setText(listData.get(position).get("title"));
		holder.txtvNum.setText(listData.get(position).get("beanNum")+"吾临豆");
		holder.txtvPersonNum.setText("已有"+listData.get(position).get("personNum")+"人领取");
		
		// Both counts are checked for emptiness first because Integer.parseInt throws on an empty
		// or null string. When present, they must still be integers.
		if(!TextUtils.isEmpty(listData.get(position).get("redEnveNumber"))
				&&!TextUtils.isEmpty(listData.get(position).get("personNum"))){
			// Example: "10" and "10" select the _ed style, while "10" and "7" fall through to the
			// normal style below.
			if(Integer.parseInt(listData.get(position).get("redEnveNumber"))==
					Integer.parseInt(listData.get(position).get("personNum"))){
				holder.imgvHead.setBackgroundResource(R.drawable.red_packet_img_ed);
				holder.contextLayout.setBackgroundResource(R.drawable.red_packet_bg_ed);
				holder.txtvSign.setBackgroundColor(
						mContext.getResources().getColor(R.color.red_deep_ed));
				holder.txtvSign.setText("已抢光");
				holder.txtvSign.setTextColor(
						mContext.getResources().getColor(R.color.txt_red_deep_ed));
				
				holder.txtvTittle.setTextColor(
						mContext.getResources().getColor(R.color.txt_red_deep_ed));
				holder.txtvNum.setTextColor(
						mContext.getResources().getColor(R.color.txt_red_deep_ed));
				holder.txtvPersonNum.setTextColor(
						mContext.getResources().getColor(R.color.txt_red_deep_ed));
			}else{
				// Colours are set explicitly here because this view may previously have been bound
				// to a row in the _ed style.
				holder.txtvTittle.setTextColor(
						mContext.getResources().getColor(R.color.txt_red_deep));
				holder.txtvNum.setTextColor(
						mContext.getResources().getColor(R.color.txt_red_deep));
				holder.txtvPersonNum.setTextColor(
						mContext.getResources().getColor(R.color.txt_red_deep));
				
				
				holder.imgvHead.setBackgroundResource(R.drawable.red_packet_img);
				holder.contextLayout.setBackgroundResource(R.drawable.red_packet_bg);
				holder.txtvSign.setTextColor(
						mContext.getResources().getColor(R.color.txt_red_deep));
				holder.txtvSign.setBackgroundColor(
						mContext.getResources().getColor(R.color.red_deep));
				// A "sign" of 1 shows the fixed label, while any other integer or an empty value
				// shows the R.string.red_packet text. A non-numeric sign throws.
				if(!TextUtils.isEmpty(listData.get(position).get("sign"))){
					if (Integer.parseInt(listData.get(position).get("sign")) == 1) {
						holder.txtvSign.setText("已领取");
						
					} else {
						holder.txtvSign.setText(mContext.getResources()
								.getString(R.string.red_packet));
					}
				}else{
					holder.txtvSign.setText(mContext.getResources()
							.getString(R.string.red_packet));
				}
				
			}
		}else{
			
			// Reached when either count is missing. The row gets the same normal styling and sign
			// label as the unequal case, since equality cannot be tested.
			holder.txtvTittle.setTextColor(
					mContext.getResources().getColor(R.color.txt_red_deep));
			holder.txtvNum.setTextColor(
					mContext.getResources().getColor(R.color.txt_red_deep));
			holder.txtvPersonNum.setTextColor(
					mContext.getResources().getColor(R.color.txt_red_deep));
			
			
			holder.imgvHead.setBackgroundResource(R.drawable.red_packet_img);
			holder.contextLayout.setBackgroundResource(R.drawable.red_packet_bg);
			holder.txtvSign.setTextColor(
					mContext.getResources().getColor(R.color.txt_red_deep));
			holder.txtvSign.setBackgroundColor(
					mContext.getResources().getColor(R.color.red_deep));
			if(!TextUtils.isEmpty(listData.get(position).get("sign"))){
				if (Integer.parseInt(listData.get(position).get("sign")) == 1) {
					holder.txtvSign.setText("已领取");
					
				} else {
					holder.txtvSign.setText(mContext.getResources()
							.getString(R.string.red_packet));
				}
			}else{
				holder.txtvSign.setText(mContext.getResources()
						.getString(R.string.red_packet));
			}
		}
		
		return convertView;
	}

	
	/**
	 * Holds the row's views so getView looks them up only once per inflated row.
	 */
	private class ViewHolder{
		TextView txtvTittle,txtvNum,txtvPersonNum,txtvSign;
		LinearLayout contextLayout;
		ImageView imgvHead;
	}
}

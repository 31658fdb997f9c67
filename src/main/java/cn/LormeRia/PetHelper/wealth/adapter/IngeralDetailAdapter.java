/*
 * Fills the rows of a points-detail list from string maps, one map per row, showing the keys
 * treaddesc, score, createtime and scoreremain. Inflated row views are reused through a ViewHolder
 * kept in each view's tag.
 */
package cn.LormeRia.PetHelper.wealth.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

import java.util.List;
import java.util.Map;

/**
 * 我的财富 积分明细 adapter
 */
public class IngeralDetailAdapter extends BaseAdapter {
	private Context mContext;
	private List<Map<String, String>> mlistData;
	private IngeralDetailInsideAdapter ingeralDetailInsideAdapter;
	private int type;

	public IngeralDetailAdapter(Context context,
			List<Map<String, String>> listData, int t) {
		
		mContext = context;
		mlistData = listData;
		type = t;

	}

	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return mlistData == null ? 0 : mlistData.size();
	}

	public Object getItem(int position) {
		return mlistData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are inflated and looked up only for new rows. Recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.wealth_interal_detail_child_item, null);
			// 获取控件

			viewHolder.content = (TextView) convertView
					.findViewById(R.id.wealth_integral_detail_content);
			viewHolder.score = (TextView) convertView
					.findViewById(R.id.wealth_integral_detail_score);
			viewHolder.time = (TextView) convertView
					.findViewById(R.id.wealth_integral_detail_time);
			viewHolder.remainder = (TextView) convertView
					.findViewById(R.id.wealth_integral_detail_remainder);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();

		}

		viewHolder.content.setText(mlistData.get(position).get("treaddesc"));

		// A score without a minus sign is shown blue with a leading plus; otherwise it is shown
		// red as received. For example, 20 shows as +20 and -5 shows as -5. Each row must carry a
		// score, because contains is called on it.
		if (!mlistData.get(position).get("score").contains("-")) {

			viewHolder.score.setTextColor(0xff3580e8);

			viewHolder.score.setText("+"
					+ mlistData.get(position).get("score"));

		} else {
			viewHolder.score.setTextColor(0xffe74635);

			viewHolder.score.setText(mlistData.get(position).get("score"));
		}

		viewHolder.time.setText(mlistData.get(position).get("createtime"));
		
		// The balance follows the 余额： label; a missing key prints null.
		viewHolder.remainder.setText("余额："+mlistData.get(position).get("scoreremain"));

		return convertView;
	}

	private class ViewHolder {

		private TextView content, score, time,remainder;

	}
}

/*
 * Shows recharge denominations as list rows, where each row is a map holding "num" and "bean". The
 * type given to the constructor decides how getView formats "num"; rows reuse recycled views
 * through a ViewHolder kept in the view's tag.
 */
package cn.LormeRia.PetHelper.adapter;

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
 * 吾临豆充值的面额表格。type 1 话费："num" 是元数；type 2 流量："num" 是流量包名称。
 * "bean" 是要花的吾临豆。
 */
public class BeanUseAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mListData;
	/**
	 * Fixed at construction: 1 appends the yuan unit to "num", and any other value shows "num"
	 * unchanged.
	 */
	private int type;

	public BeanUseAdapter(Context context, List<Map<String, String>> listData, int type) {
		mContext = context;
		mListData = listData;
		this.type = type;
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
		// A new row is inflated and its two TextViews looked up only when no recycled view is
		// given; a recycled view brings its holder back through getTag.
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext, R.layout.common_use_bean_phone_item, null);
			holder.txtvMoney = (TextView) convertView.findViewById(R.id.bean_pay_money_txt);
			holder.txtvBean = (TextView) convertView.findViewById(R.id.bean_pay_bean_num_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (type == 1) {
			holder.txtvMoney.setText(mListData.get(position).get("num") + "元");
		} else {
			holder.txtvMoney.setText(mListData.get(position).get("num"));
		}
		// For example, num "10" and bean "500" with type 1 show "10元" and "500" followed by the
		// bean unit; a missing key prints as "null" because of string concatenation.
		holder.txtvBean.setText(mListData.get(position).get("bean") + "吾临豆");
		return convertView;
	}

	private class ViewHolder {
		TextView txtvMoney;
		TextView txtvBean;
	}
}

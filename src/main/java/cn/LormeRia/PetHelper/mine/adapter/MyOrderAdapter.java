/*
 * Shows one row per order, where each order arrives as the list of its goods maps. getView takes
 * the order number, status, time and total from the first goods map. It then builds the goods
 * views with a fresh MyOrderInsideAdapter and adds them as plain children of the row's layout, so
 * the goods do not scroll on their own. getStatus turns the status code into its label.
 */
package cn.LormeRia.PetHelper.mine.adapter;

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
 * 我的订单：每行一个订单。内层列表是订单里的商品，每个 map 都带有订单的
 * orderid、ordernum、ordertime、orderstatus、orderprice，商品由 MyOrderInsideAdapter 显示。
 */
public class MyOrderAdapter extends BaseAdapter {

	private Context mContext;
	private List<List<Map<String, String>>> mlistData;

	public MyOrderAdapter(Context context, List<List<Map<String, String>>> list) {
		this.mContext = context;
		this.mlistData = list;
	}

	@Override
	public int getCount() {
		return mlistData.size();
	}

	@Override
	public Object getItem(int position) {
		return mlistData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A view is inflated only when none is recycled; the holder with the five views is kept in
		// its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LinearLayout.inflate(mContext,
					R.layout.mine_myorder_child_item, null);
			holder.txtvNum = (TextView) convertView
					.findViewById(R.id.myorder_item_num_txt);
			holder.txtvStatus = (TextView) convertView
					.findViewById(R.id.myorder_item_status_txt);
			holder.txtvTime = (TextView) convertView
					.findViewById(R.id.myorder_item_time_txt);
			holder.txtvTotal = (TextView) convertView
					.findViewById(R.id.myorder_item_total_txt);
			holder.llayGoods = (LinearLayout) convertView
					.findViewById(R.id.myorder_item_goods_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		List<Map<String, String>> goodsList = mlistData.get(position);
		// 订单信息取自第一件商品；没有商品的订单只留空白
		if (goodsList.size() > 0) {
			Map<String, String> order = goodsList.get(0);
			holder.txtvNum.setText("订单号：" + order.get("ordernum"));
			holder.txtvStatus.setText(getStatus(order.get("orderstatus")));
			holder.txtvTime.setText(order.get("ordertime"));
			holder.txtvTotal.setText("合计："
					+ mContext.getResources().getString(R.string.money)
					+ order.get("orderprice") + " "
					+ mContext.getResources().getString(R.string.integralone));
		} else {
			holder.txtvNum.setText("");
			holder.txtvStatus.setText("");
			holder.txtvTime.setText("");
			holder.txtvTotal.setText("");
		}

		// 商品行不滚动，逐行放进订单里（复用的行先清空）
		holder.llayGoods.removeAllViews();
		// A recycled row still holds the previous order's goods, so the layout is emptied first;
		// otherwise goods from several orders would pile up. A new inner adapter is built on every
		// bind with no recycled views, so an order with n goods inflates n views each time its row
		// is shown.
		MyOrderInsideAdapter insideAdapter = new MyOrderInsideAdapter(mContext,
				goodsList);
		for (int i = 0; i < insideAdapter.getCount(); i++) {
			holder.llayGoods.addView(insideAdapter.getView(i, null,
					holder.llayGoods));
		}
		return convertView;
	}

	/**
	 * 订单状态：与查询的 opttype 相同，2 待付款，3 已付款
	 */
	private String getStatus(String status) {
		// Only "2" and "3" have labels; any other code, or null, gives an empty status.
		if ("2".equals(status)) {
			return "待付款";
		} else if ("3".equals(status)) {
			return "已付款";
		}
		return "";
	}

	private class ViewHolder {
		private TextView txtvNum;
		private TextView txtvStatus;
		private TextView txtvTime;
		private TextView txtvTotal;
		private LinearLayout llayGoods;
	}
}

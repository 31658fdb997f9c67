/*
 * Shows the rows chosen in the cart as an order preview with its count and total, and on
 * confirmation submits their ids to the server. The rows arrive as a JSON array string in the
 * "order" extra and getData turns them into maps with the cart's row keys. creatOrder joins the
 * ids into one comma-separated field. On success it broadcasts the cart-refresh action that
 * CartActivity listens for, then closes.
 */
package cn.LormeRia.PetHelper.mine.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.mine.adapter.OrderAdapter;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.widget.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderActivity extends BaseActivity {

	private MyListView orderList;
	private OrderAdapter orderAdapter;
	private List<Map<String, String>> orderData;
	private TextView txtvTotalIntegral;
	private TextView txtvGoodsPrice;
	private TextView txtvCreateOrder;
	/**
	 * JSON array string from CartActivity's "order" extra; getData parses it once.
	 */
	private String orderJson;
	private int totalIntegral = 0;
	private int goodsnum = 0;
	private final String refreshCartData = "REFRESHCARTDATA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initActivity("订单", R.color.green_blue, R.layout.common_bar_title,
				R.layout.mine_create_order);
		// Read before getWidget, whose getData parses it.
		orderJson = getIntent().getStringExtra("order");
		super.onCreate(savedInstanceState);
		getWidget();
	}

	private void getWidget() {
		orderData = new ArrayList<Map<String, String>>();
		orderList = (MyListView) findViewById(R.id.order_listview);
		txtvTotalIntegral = (TextView) findViewById(R.id.order_total_integral_txt);
		txtvGoodsPrice = (TextView) findViewById(R.id.order_num_price_txt);
		txtvCreateOrder = (TextView) findViewById(R.id.order_settle_accounts_txt);
		txtvCreateOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				creatOrder();
			}
		});
		// The adapter is attached before getData fills orderData, and the totals run after so they
		// see the parsed rows.
		setData();
		getData();
		getTotalPrice();
	}

	private void setData() {
		orderAdapter = new OrderAdapter(getBaseContext(), orderData);
		orderList.setAdapter(orderAdapter);
	}

	private void getData() {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(orderJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Map<String, String> map = new HashMap<String, String>();
				map.put("picpath", jsonObject.getString("picpath"));
				map.put("headimage", jsonObject.getString("headimage"));
				map.put("goodsnum", jsonObject.getString("goodsnum"));
				map.put("goodshome", jsonObject.getString("goodshome"));
				map.put("goodsname", jsonObject.getString("goodsname"));
				map.put("goodsintegral",
						jsonObject.getString("goodsintegral"));
				map.put("goodsid", jsonObject.getString("goodsid"));
				map.put("checked", jsonObject.getString("checked"));
				map.put("goodstype", jsonObject.getString("goodstype"));
				orderData.add(map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		orderAdapter.notifyDataSetChanged();
	}

	protected void getTotalPrice() {
		goodsnum = 0;
		totalIntegral = 0;
		for (int i = 0; i < orderData.size(); i++) {
			// Rows from the cart all carry checked "1", so in practice every row counts here.
			if (Integer.parseInt(orderData.get(i).get("checked")) == 1) {
				int num = Integer.parseInt(orderData.get(i).get("goodsnum"));
				goodsnum = goodsnum + num;
				int unitPrice = Integer.parseInt(orderData.get(i).get(
						"goodsintegral"));
				totalIntegral = totalIntegral + num * unitPrice;
			}
		}
		txtvTotalIntegral.setText("合计：￥" + totalIntegral + "分");
		txtvGoodsPrice.setText("共" + goodsnum + "件   总额：￥" + totalIntegral + "分");
		HYLog.i("tagg", "totalprice" + goodsnum + "+" + totalIntegral);
	}

	/**
	 * Joins every row's goodsid with commas: ids "5" and "8" build "5,8," and the substring drops
	 * the last comma to give "5,8".
	 */
	protected void creatOrder() {
		List<String> numberList = new ArrayList<String>();
		StringBuffer idBuffer = new StringBuffer();
		if (orderData != null) {
			for (int i = 0; i < orderData.size(); i++) {
				numberList.add(orderData.get(i).get("goodsid"));
			}
		}
		// Without this return, an empty buffer would reach substring(0, -1) and throw
		// StringIndexOutOfBoundsException.
		if (numberList.isEmpty()) {
			return;
		}
		for (int i = 0; i < numberList.size(); i++) {
			idBuffer.append(numberList.get(i)).append(",");
		}
		String goodsId = idBuffer.substring(0, idBuffer.length() - 1);
		HYLog.i("tagg", "getnumber" + goodsId);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signId", UserInfoModel.getB_sid());
		map.put("itemIds", goodsId);
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(CreateOrderActivity.this, true, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int errorCode, JSONObject jsonBody) {
						// On a non-zero code nothing happens here and the screen stays open.
						if (errorCode == 0) {
							HYToast.show(getBaseContext(), "成功生成订单，我的订单中查看");
							Intent intent = new Intent(refreshCartData);
							CreateOrderActivity.this.sendBroadcast(intent);
							finishActivity();
						}
					}
				}).execute("/client/found/getOrderByCar.do", jsonDoc);
	}
}

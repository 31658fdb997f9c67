/*
 * Shows the user's shopping cart as a paged, pull-to-refresh list in which rows can be checked one
 * by one or all at once, keeps a running count and total for the checked rows, and hands those
 * rows to CreateOrderActivity as a JSON array. getWidget wires the views, then setDataList,
 * isSelectAll, getData and getTotalPrice run in that order. Each row is a string map shared by
 * listData, the adapter and the order list. getData appends each page's rows to listData, so
 * refresh and the broadcast receiver clear it first. stopLoad closes the gesture that started the
 * request.
 */
package cn.LormeRia.PetHelper.mine.activity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.mine.adapter.CartAdapter;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartActivity extends BaseActivity {

	private ImageView imgvSelect;
	private LinearLayout selectLayout;
	private TextView txtvTotalIntegral;
	private TextView txtvSettleAccounts;
	private PullToRefreshLayout pLayout;
	private PullableListView cartList;
	private CartAdapter cartAdapter;
	/**
	 * Cart rows, one map of strings per item; each row's "checked" value is "1" or "0", and this
	 * is the list given to CartAdapter, so changes show after notifyDataSetChanged.
	 */
	private List<Map<String, String>> listData;
	/**
	 * Checked rows collected by getSelectNum just before settling; it holds the same map objects
	 * as listData, not copies.
	 */
	private List<Map<String, String>> orderListData;
	private TextView txtvTotalNumAndPrice;
	/**
	 * Next page to request, counted from 1; mTotalPage is the server's pagecount from the last
	 * successful response and is read by stopLoad.
	 */
	private int mCurrentPage = 1;
	private int mTotalPage = 0;
	/**
	 * True when the latest request came from pull-down refresh; stopLoad and the failure rollback
	 * in getData branch on it.
	 */
	private boolean isRefresh = false;
	private boolean selectAll = false;
	private int numCount = 0;
	private int totalIntegral = 0;
	private int goodsnum = 0;
	/**
	 * Action that CreateOrderActivity broadcasts after a successful order; the receiver below
	 * reloads the cart from page 1 when it arrives.
	 */
	private final String refreshCartData = "REFRESHCARTDATA";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("购物车", R.color.green_blue, R.layout.common_bar_title,
				R.layout.mine_cart);
		getWidget();

	}

	private void getWidget() {
		// Registered before anything else here; onDestroy unregisters it.
		registerBroadcastReceiver();
		listData = new ArrayList<Map<String, String>>();
		orderListData = new ArrayList<Map<String, String>>();
		imgvSelect = (ImageView) findViewById(R.id.cart_select_all_img);
		selectLayout = (LinearLayout) findViewById(R.id.cart_select_layout);
		selectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Flips the flag, rewrites every row's checked value to match, then recomputes the
				// totals.
				if (selectAll) {
					selectAll = false;
					isSelectAll(selectAll);
				} else {
					selectAll = true;
					isSelectAll(selectAll);
				}
				getTotalPrice();

			}
		});
		txtvTotalIntegral = (TextView) findViewById(R.id.cart_total_integral_txt);
		txtvTotalNumAndPrice = (TextView) findViewById(R.id.cart_num_price_txt);
		txtvSettleAccounts = (TextView) findViewById(R.id.cart_settle_accounts_txt);
		txtvSettleAccounts.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rebuilds goodsnum and orderListData from the current checks, so the count below
				// never uses an earlier selection.
				getSelectNum();
				if (goodsnum > 0) {
					Intent intent = new Intent(getBaseContext(),
							CreateOrderActivity.class);
					// Rows go out as a JSON array string under "order"; CreateOrderActivity reads
					// back these same row keys, and every forwarded row has checked "1".
					intent.putExtra("order",
							XJson.listToJsArray(orderListData));

					startActivity(intent);
				} else {
					HYToast.show(getBaseContext(), "请选择商品");
				}
			}
		});
		cartList = (PullableListView) findViewById(R.id.cart_petlist_listview);
		cartList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		pLayout = (PullToRefreshLayout) findViewById(R.id.cart_petlist_layout);
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh restarts at page 1, re-enables load-more, drops select-all and empties
				// the rows before fetching, because getData only appends.
				isRefresh = true;
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				selectAll = false;
				imgvSelect.setImageResource(R.drawable.found_uncheckde_img);
				if (listData != null) {
					listData.clear();
					cartAdapter.notifyDataSetChanged();
				}
				getData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				// The page is advanced before the request; getData rolls it back if the request
				// fails.
				mCurrentPage++;
				getData();
			}
		});
		// The adapter must exist before isSelectAll runs, since that method calls
		// notifyDataSetChanged on it.
		setDataList();
		isSelectAll(selectAll);
		getData();
		getTotalPrice();
	}

	/**
	 * Writes "1" or "0" into every row and swaps the select-all icon to match; on an empty list
	 * only the icon changes.
	 */
	private void isSelectAll(boolean select) {
		if (select) {
			for (int i = 0; i < listData.size(); i++) {
				listData.get(i).put("checked", "1");
			}
			cartAdapter.notifyDataSetChanged();
			imgvSelect.setImageResource(R.drawable.found_checked_img);
		} else {
			for (int i = 0; i < listData.size(); i++) {
				listData.get(i).put("checked", "0");
			}
			cartAdapter.notifyDataSetChanged();
			imgvSelect.setImageResource(R.drawable.found_uncheckde_img);
		}
	}

	/**
	 * Public hook that resets the select-all icon to unchecked when any row is unchecked or the
	 * list is empty; it never sets the checked icon and never changes selectAll.
	 */
	public void goodsChecked() {
		if (listData.size() > 0) {
			int num = 0;
			for (int i = 0; i < listData.size(); i++) {
				if (Integer.parseInt(listData.get(i).get("checked")) == 1) {
					num++;
				}
			}
			if (num != listData.size()) {
				imgvSelect.setImageResource(R.drawable.found_uncheckde_img);
			}
		} else {
			imgvSelect.setImageResource(R.drawable.found_uncheckde_img);
		}
	}

	private void setDataList() {
		cartAdapter = new CartAdapter(CartActivity.this, listData);
		cartList.setAdapter(cartAdapter);
	}

	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signid", UserInfoModel.getB_sid());
		map.put("pagesize", 10);
		map.put("currentpage", mCurrentPage);
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(CartActivity.this, true, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int errorCode, JSONObject jsonBody) {
						if (errorCode == 0) {
							try {
								JSONArray jsonArray = jsonBody
										.getJSONArray("shopPetCartList");
								mTotalPage = jsonBody.getInt("pagecount");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									// Server fields are renamed to the row keys used by the
									// adapter, getTotalPrice and CreateOrderActivity: count to
									// goodsnum, realprice to goodsintegral, from to goodshome, id
									// to goodsid, type to goodstype; each new row starts
									// unchecked.
									Map<String, String> map = new HashMap<String, String>();
									map.put("picpath",
											jsonObject.getString("picpath"));
									map.put("headimage",
											jsonObject.getString("headimage"));
									map.put("goodsnum",
											jsonObject.getString("count"));
									map.put("goodsname",
											jsonObject.getString("goodsName"));
									map.put("goodsintegral",
											jsonObject.getString("realprice"));
									map.put("goodshome",
											jsonObject.getString("from"));
									map.put("goodsid",
											jsonObject.getString("id"));
									map.put("goodstype",
											jsonObject.getString("type"));
									map.put("checked", "0");
									listData.add(map);
								}
							} catch (Exception e) {
								// A parse failure partway through keeps the rows already appended.
								e.printStackTrace();
							}
						}
						if (listData.size() == 0) {
							HYToast.show(CartActivity.this, "购物车空空也");
						}
						// A failed load-more puts the page back: on page 2 the pull makes it 3,
						// the request fails, it returns to 2, and the next pull asks for 3 again.
						if (errorCode != 0 && !isRefresh && mCurrentPage > 1) {
							mCurrentPage--;
						}
						cartAdapter.notifyDataSetChanged();
						stopLoad();
					}
				}).execute("/client/my/GetShoppingCartPet.do", jsonDoc);
	}

	/**
	 * After load-more, once mCurrentPage reaches mTotalPage (page 3 of 3, say) load-more is
	 * switched off; after a refresh the page check is skipped.
	 */
	public void stopLoad() {
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
			if (mCurrentPage >= mTotalPage) {
				pLayout.setCanLoadMore(false);
			}
		}
	}

	private void getSelectNum() {
		if (goodsnum != 0) {
			goodsnum = 0;
		}
		// goodsnum and orderListData are both rebuilt from scratch on each call.
		orderListData.clear();
		for (int i = 0; i < listData.size(); i++) {
			if (Integer.parseInt(listData.get(i).get("checked")) == 1) {
				goodsnum++;
				orderListData.add(listData.get(i));
			}
		}
	}

	/**
	 * Sums quantity and quantity times unit price over checked rows; rows checked with 2 at 15 and
	 * 1 at 30 give 3 items and 60. Both values must parse as int or this throws
	 * NumberFormatException.
	 */
	public void getTotalPrice() {
		numCount = 0;
		totalIntegral = 0;
		for (int i = 0; i < listData.size(); i++) {
			if (Integer.parseInt(listData.get(i).get("checked")) == 1) {
				int num = Integer.parseInt(listData.get(i).get("goodsnum"));
				numCount = numCount + num;
				int unitPrice = Integer.parseInt(listData.get(i).get(
						"goodsintegral"));
				totalIntegral = totalIntegral + num * unitPrice;
			}
		}
		txtvTotalIntegral.setText("合计：￥" + totalIntegral + "吾临豆");
		txtvTotalNumAndPrice.setText("共" + numCount + "件 总额：￥" + totalIntegral
				+ "吾临豆");
	}

	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Same reset as pull-down refresh (page 1, load-more on, rows cleared) before fetching
			// again.
			if (action.equals(refreshCartData)) {
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				if (listData != null) {
					listData.clear();
					cartAdapter.notifyDataSetChanged();
				}
				getData();
				getTotalPrice();
			}
		}
	};

	public void registerBroadcastReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(refreshCartData);
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerBroadcastReceiver in getWidget.
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}

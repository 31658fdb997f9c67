/*
 * Shows one order list filtered by type, which is sent as opttype and kept in the fragment
 * arguments. onViewCreated registers the pull-to-refresh listener, attaches MyOrderAdapter and
 * loads page one. getData posts to "/client/my/getOrderBaseInfo.do" for five orders per page and
 * turns each order into a list of goods maps, each also carrying the order's id, number, time,
 * status and total. stopLoad then decides from pagecount whether load-more stays available and
 * ends the refresh or load-more animation. The myorder_none text appears when the server reports
 * no data and nothing is loaded; it is hidden again at the start of each pull.
 */
package cn.LormeRia.PetHelper.mine.activity.order;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.mine.adapter.MyOrderAdapter;
import cn.LormeRia.PetHelper.utils.HYLog;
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

@SuppressLint("ValidFragment")
public class TotalOrderFragment extends Fragment {
	private PullToRefreshLayout pLayout;
	private PullableListView orderList;
	/**
	 * Outer list has one entry per order; each inner list has one map per goods item in that
	 * order.
	 */
	private List<List<Map<String, String>>> listData;
	private MyOrderAdapter myOrderAdapter;

	private int mCurrentPage = 1;
	private int mTotalPage = 0;
	private boolean isRefresh = false;

	private int type;
	private TextView myorder_none;

	/**
	 * The type goes into the arguments as well as the field, because onCreateView reads it back
	 * from there and an instance made through the no-argument constructor gets it only from the
	 * arguments.
	 */
	public TotalOrderFragment(int type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	public TotalOrderFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Overwrites the field with the value from the arguments, so the arguments are what decide
		// the list's type.
		type = getArguments().getInt("type");
		return inflater.inflate(R.layout.mine_myorder_child, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		myorder_none = (TextView) view.findViewById(R.id.myorder_none);
		listData = new ArrayList<List<Map<String, String>>>();
		orderList = (PullableListView) view.findViewById(R.id.myorder_listview);
		pLayout = (PullToRefreshLayout) view
				.findViewById(R.id.myorder_child_layout);

		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Hides the empty-state text before a new load; a later empty result shows it
				// again.
				if(myorder_none.getVisibility() != View.INVISIBLE){
					myorder_none.setVisibility(View.GONE);
				}
				
				isRefresh = true;
				mCurrentPage = 1;
				if (listData != null) {
					listData.clear();
					myOrderAdapter.notifyDataSetChanged();
				}
				getData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if(myorder_none.getVisibility() != View.INVISIBLE){
					myorder_none.setVisibility(View.GONE);
				}
				isRefresh = false;
				mCurrentPage++;
				getData();

			}
		});
		// setDataList has to run before getData, because the result callback calls
		// notifyDataSetChanged on myOrderAdapter.
		super.onViewCreated(view, savedInstanceState);
		setDataList();
		getData();
	}

	private void setDataList() {
		myOrderAdapter = new MyOrderAdapter(getActivity(), listData);
		orderList.setAdapter(myOrderAdapter);
	}

	protected void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signid", UserInfoModel.getB_sid());
		map.put("opttype", type);
		map.put("pagesize", 5);
		map.put("currentpage", mCurrentPage);

		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "tatalgetdata"+jsonDoc.toString());
		new XHttpClient(getActivity(), true, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

					@Override
					public void mOnResult(int rspHead, JSONObject jsonObject) {
						JSONArray jar;

						if (rspHead == 0) {
							HYLog.i("tagg", "---" + jsonObject.toString());
							try {

								// pagecount is read before lso, so if pagecount is missing nothing
								// is added. A JSON error part-way through keeps the orders already
								// appended to listData and is only logged.
								mTotalPage = jsonObject.getInt("pagecount");

								jar = jsonObject.getJSONArray("lso");

								for (int i = 0; i < jar.length(); i++) {
									List<Map<String, String>> list = new ArrayList<Map<String, String>>();

									JSONObject order = jar.getJSONObject(i);
									String orderid = order.getString("id");
									String orderNum = order.getString("orderid");
									String ordertime = order
											.getString("ordertime");
									String orderstatus = order
											.getString("status");
									String fee = order.getString("total");
									JSONArray jarr = order
											.getJSONArray("shopOrderDetail");
									for (int j = 0; j < jarr.length(); j++) {
										JSONObject orderItem = jarr.getJSONObject(j);
										// Order-level fields are copied into every goods map, so
										// the adapter can read the order header from any row of
										// the inner list.
										HashMap<String, String> map = new HashMap<String, String>();
										map.put("goodsname",
												orderItem.getString("goodsName"));
										map.put("goodsingetral",
												orderItem.getString("realprice"));
										map.put("goodshome",
												orderItem.getString("from"));
										map.put("picpath",
												orderItem.getString("picpath"));
										map.put("headimage",
												orderItem.getString("headimage"));
										map.put("goodsnum",
												orderItem.getString("count"));
										map.put("orderid", orderid);
										map.put("ordernum", orderNum);
										map.put("ordertime", ordertime);
										map.put("orderstatus", orderstatus);
										map.put("orderprice", fee);
										map.put("goodstype",
												orderItem.getString("type"));
										list.add(map);
									}
									listData.add(list);

								}

								HYLog.i("tagg", "+++"+listData.toString());
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (rspHead == XHttpClient.err_nodate) {
							// The empty-state text is shown only when nothing is loaded at all, so
							// an empty later page leaves the existing list visible.
							if(listData.size() == 0){
								myorder_none.setVisibility(View.VISIBLE);
							}
						}
						// Same rollback as on refresh failures elsewhere: a failed load-more
						// returns to the previous page, e.g. from 3 to 2, so the next pull
						// requests page 3 again.
						if (rspHead != 0 && !isRefresh && mCurrentPage > 1) {
							mCurrentPage--;
						}
						myOrderAdapter.notifyDataSetChanged();
						stopLoad();
					}

				}).execute("/client/my/getOrderBaseInfo.do", jsonDoc);

	}

	public void stopLoad() {
		// Recomputed after every load, refresh included. Example: with pagecount 4, page 2 keeps
		// load-more on and page 4 turns it off. If pagecount was never received, mTotalPage stays
		// 0 and page 1 already disables it.
		if (mCurrentPage >= mTotalPage) {
			pLayout.setCanLoadMore(false);
		} else {
			pLayout.setCanLoadMore(true);
		}
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
		}
	}

}

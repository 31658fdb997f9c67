/*
 * Loads the user's stored number items from the server ten per page and shows them in a
 * pull-to-refresh list, with a placeholder when the list is empty. A pull-down or the NUMREFRESH
 * broadcast empties the list and fetches page 1. A pull-up asks for the next page and appends it.
 * Each response is parsed into string maps tagged goodstype "3" and handed to a StorageBoxAdapter
 * built on the same list. The activity reaches that adapter through a public field to switch
 * delete mode. The page counter, the page count and the isRefresh flag are shared by the
 * listeners, the receiver and the response callback; stopLoad ends the gesture and turns off
 * load-more at the last page.
 */
package cn.LormeRia.PetHelper.mine.activity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.mine.adapter.StorageBoxAdapter;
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

public class StorageboxNumFragment extends Fragment {
	private PullableListView numList;
	private TextView storage_num_none;

	/**
	 * One-based page sent as currentpage; mTotalPage takes the response's pagecount and stays 0
	 * until the first successful response.
	 */
	private int mCurrentPage = 1;
	private int mTotalPage = 0;
	/**
	 * Tells stopLoad which gesture to finish, and keeps a failed refresh from rolling the page
	 * back.
	 */
	private boolean isRefresh = false;
	private PullToRefreshLayout pLayout;
	public StorageBoxAdapter numAdapter;
	/**
	 * The adapter holds this same list instance, so it is cleared and appended in place, followed
	 * by notifyDataSetChanged.
	 */
	private List<Map<String, String>> listData;
	private final String numRefresh = "NUMREFRESH";
	/**
	 * On the "NUMREFRESH" broadcast, the list is emptied and page 1 is fetched again, as a
	 * pull-down refresh does.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(numRefresh)) {
				isRefresh = true;
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				if (listData != null) {
					listData.clear();
					numAdapter.notifyDataSetChanged();
				}
				getData();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_storage_box_num, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Registers with the hosting activity; the matching unregister is in onDestroy.
		registerBoradcastReceiver();
		listData = new ArrayList<Map<String, String>>();
		numList = (PullableListView) view
				.findViewById(R.id.storage_numlist_listview);
		storage_num_none = (TextView) view.findViewById(R.id.storage_num_none);
		pLayout = ((PullToRefreshLayout) view
				.findViewById(R.id.storage_numlist_layout));
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				if (listData != null) {
					listData.clear();
					numAdapter.notifyDataSetChanged();
				}
				getData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				// The page is advanced before the request; if the request fails, the callback
				// steps it back.
				mCurrentPage = mCurrentPage + 1;
				getData();
			}
		});
		super.onViewCreated(view, savedInstanceState);
		// The adapter must exist before getData, because the response callback calls
		// numAdapter.notifyDataSetChanged.
		setDataList();
		getData();
	}

	private void setDataList() {
		numAdapter = new StorageBoxAdapter(getActivity(), listData);
		numList.setAdapter(numAdapter);
	}

	protected void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("signid", UserInfoModel.getB_sid());
		map.put("pagesize", 10); // 每页显示多少条
		map.put("currentpage", mCurrentPage); // 当前页数
		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "cartgetdata" + mCurrentPage);
		new XHttpClient(getActivity(), true, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

					@Override
					public void mOnResult(int num, JSONObject jo) {
						// On result 0, each storageNumList entry becomes a map: status to
						// goodsstate, numberid to goodsid, id to storageid, buytime to goodstime
						// and price to goodsprice. The maps are appended, so pages accumulate.
						if (num == 0) {
							HYLog.i("tagg", "storagenum+" + jo.toString());

							try {
								mTotalPage = jo.getInt("pagecount");
								JSONArray ja = jo.getJSONArray("storageNumList");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo2 = ja.getJSONObject(i);

									Map<String, String> map = new HashMap<String, String>();
									map.put("goodsstate",
											jo2.getString("status"));
									map.put("goodsid",
											jo2.getString("numberid"));
									map.put("storageid", jo2.getString("id"));
									map.put("goodstime",
											jo2.getString("buytime"));
									map.put("goodsprice",
											jo2.getString("price"));
									// goodstype "3" tells the shared adapter these rows are number
									// items; the pet list uses "1".
									map.put("goodstype", "3");
									listData.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (num == XHttpClient.err_nodate) {
							if (listData.size() == 0) {
								numList.setVisibility(View.GONE);
								storage_num_none.setVisibility(View.VISIBLE);
							}
						}
						// Visibility is finally decided by the list size whatever the result code,
						// so an empty list always shows the placeholder.
						if (listData.size() > 0) {
							numList.setVisibility(View.VISIBLE);
							storage_num_none.setVisibility(View.GONE);
						} else {
							numList.setVisibility(View.GONE);
							storage_num_none.setVisibility(View.VISIBLE);
						}
						// A failed load-more steps the page back so the next pull-up asks for the
						// same page again. For example, if page 3 fails, mCurrentPage goes from 3
						// to 2 and the next pull-up requests 3. Refreshes stay on page 1.
						if (num != 0 && !isRefresh && mCurrentPage > 1) {
							mCurrentPage = mCurrentPage - 1;
						}
						numAdapter.notifyDataSetChanged();
						// Runs after every response, successful or not, so the pull gesture is
						// always finished.
						stopLoad();
					}
				}).execute(new String[] { "/client/my/GetStorageNum.do",
				jsonDoc });
	}

	/**
	 * Load more is turned off once the page reaches pagecount. For example, with pagecount 3 it is
	 * turned off after page 3. With mTotalPage still 0 it is turned off at once, until a refresh
	 * turns it back on.
	 */
	public void stopLoad() {
		if (mCurrentPage >= mTotalPage) {
			pLayout.setCanLoadMore(false);
		}
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
		}
	}
	
	public void registerBoradcastReceiver() {
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(numRefresh);
		getActivity().registerReceiver(mBroadcastReceiver, mIntentFilter);
	}
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}

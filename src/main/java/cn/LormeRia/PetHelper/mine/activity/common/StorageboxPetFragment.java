/*
 * Loads the user's stored pets from the server ten per page and shows them in a pull-to-refresh
 * list, with a placeholder when nothing is stored. A pull-down or the PETREFRESH broadcast clears
 * the list and fetches page 1, while a pull-up fetches the next page and appends it. Each response
 * entry becomes a string map tagged goodstype "1" and goes into a StorageBoxAdapter that shares
 * the list. The activity uses the public petAdapter to switch delete mode. The paging fields and
 * isRefresh are shared by the listeners, the receiver and the response callback; stopLoad closes
 * the gesture after each response.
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

public class StorageboxPetFragment extends Fragment {
	private PullableListView petList;
	private TextView storage_pet_none;

	/**
	 * One-based page sent as currentpage; mTotalPage is the last response's pagecount and stays 0
	 * until the first success.
	 */
	private int mCurrentPage = 1;
	private int mTotalPage = 0;
	private boolean isRefresh = false;
	private PullToRefreshLayout pLayout;
	public StorageBoxAdapter petAdapter;
	/**
	 * The same list instance backs petAdapter; it is only cleared or appended, with
	 * notifyDataSetChanged after each change.
	 */
	private List<Map<String, String>> listData;

	private final String petRefresh = "PETREFRESH";
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On "PETREFRESH", the list is cleared and page 1 is fetched again; isRefresh is not
			// reset.
			if (intent.getAction().equals(petRefresh)) {
				HYLog.i("tagg", "++++++PETREFRESH");
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				if (listData != null) {
					listData.clear();
					petAdapter.notifyDataSetChanged();
				}
				getData();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.mine_storage_box_pet, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Registered with the hosting activity and unregistered in onDestroy.
		registerBoradcastReceiver();
		listData = new ArrayList<Map<String, String>>();
		petList = (PullableListView) view
				.findViewById(R.id.storage_petlist_listview);
		storage_pet_none = (TextView) view.findViewById(R.id.storage_pet_none);
		pLayout = ((PullToRefreshLayout) view
				.findViewById(R.id.storage_petlist_layout));
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				if (listData != null) {
					listData.clear();
					petAdapter.notifyDataSetChanged();
				}
				getData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				// Advanced before the request; the callback steps it back if the request fails.
				mCurrentPage = mCurrentPage + 1;
				getData();
			}
		});
		super.onViewCreated(view, savedInstanceState);
		// petAdapter has to exist before getData, because its response callback notifies it.
		setDataList();
		getData();
	}

	private void setDataList() {
		petAdapter = new StorageBoxAdapter(getActivity(), listData);
		petList.setAdapter(petAdapter);
	}

	public void getData() {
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
						// On result 0, each storagePetList entry is mapped to the adapter's keys,
						// such as petname to goodsname, petid to goodsid, id to storageid, cname
						// to goodsaffiliation, plus picpath, headimage, petnickname and
						// dynamicimage. The maps are appended after any earlier pages.
						if (num == 0) {
							HYLog.i("tagg", "storagepet+" + jo.toString());

							try {
								mTotalPage = jo.getInt("pagecount");
								JSONArray ja = jo.getJSONArray("storagePetList");
								for (int i = 0; i < ja.length(); i++) {
									JSONObject jo2 = ja.getJSONObject(i);

									Map<String, String> map = new HashMap<String, String>();
									map.put("picpath", jo2.getString("picpath"));
									map.put("headimage",
											jo2.getString("headimage"));
									map.put("goodsname",
											jo2.getString("petname"));
									map.put("goodsstate",
											jo2.getString("status"));
									map.put("goodsid", jo2.getString("petid"));
									map.put("storageid", jo2.getString("id"));
									map.put("goodstime",
											jo2.getString("buytime"));
									map.put("goodsaffiliation",
											jo2.getString("cname"));
									map.put("goodsprice",
											jo2.getString("price"));
									map.put("petnickname",
											jo2.getString("petnickname"));
									map.put("dynamicimage",
											jo2.getString("dynamicimage"));
									// goodstype "1" marks these rows as pets for the adapter it
									// shares with the number list, which uses "3".
									map.put("goodstype", "1");
									listData.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (num == XHttpClient.err_nodate) {
							if (listData.size() == 0) {
								petList.setVisibility(View.GONE);
								storage_pet_none.setVisibility(View.VISIBLE);
							}
						}
						// The final visibility follows the list size, so the placeholder shows
						// exactly when no rows exist.
						if (listData.size() > 0) {
							petList.setVisibility(View.VISIBLE);
							storage_pet_none.setVisibility(View.GONE);
						} else {
							petList.setVisibility(View.GONE);
							storage_pet_none.setVisibility(View.VISIBLE);
						}
						// A failed load-more returns the counter to the previous page; for
						// example, if page 2 fails, it goes back to 1 and the next pull-up retries
						// page 2.
						if (num != 0 && !isRefresh && mCurrentPage > 1) {
							mCurrentPage = mCurrentPage - 1;
						}
						petAdapter.notifyDataSetChanged();
						stopLoad();
					}
				}).execute(
				new String[] { "/client/my/GetStoragePet.do", jsonDoc });
	}

	/**
	 * Load-more is disabled once the current page reaches pagecount, for example after page 2 when
	 * pagecount is 2, and at once while mTotalPage is still 0. Then refreshFinish or
	 * loadmoreFinish is called depending on isRefresh, which after a broadcast still holds the
	 * value set by the last gesture.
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
		mIntentFilter.addAction(petRefresh);
		getActivity().registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
}

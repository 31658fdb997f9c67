/*
 * Shows one page of the activity list, filtered by a status type, with pull-to-refresh and
 * load-more paging. It owns listData, which it hands to PartakeAdapter as the same list object, so
 * both see the same rows. onStart and refresh reset to page 1, load-more advances the page, and
 * getData appends each page's results. stopLoad then ends the pull gesture and turns off load-more
 * once the last page is reached.
 */
package cn.LormeRia.PetHelper.mine.activity.publish;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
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

/**
 *
 * PartakeFragment
 *
 */
@SuppressLint("ValidFragment")
public class PartakeFragment extends Fragment {

	/**
	 * 1-based page number, sent as currentpage.
	 */
	private int mCurrentPage = 1; // 当前页码
	/**
	 * Taken from the response's "pagecount"; stays 0 until the first successful reply.
	 */
	private int mTotalPage = 0; // 总页码
	/**
	 * Tells getData and stopLoad whether the pending request came from a refresh or a load-more;
	 * onStart leaves it at its last value.
	 */
	private boolean isRefresh = false;

	private List<Map<String, String>> listData;

	private PartakeAdapter adapter;
	/**
	 * 列表状态，作为请求参数 status
	 */
	private int type;

	private PullableListView listView;
	private PullToRefreshLayout pLayout;
	private TextView partake_none;

	@SuppressLint("ValidFragment")
	public PartakeFragment(int position) {
		// The type is also stored in the arguments, so it is read back in onCreateView, including
		// after the system recreates the fragment through the empty constructor.
		type = position;
		Bundle args = new Bundle();
		args.putInt("type", position);
		setArguments(args);
	}

	public PartakeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		type = getArguments().getInt("type");
		View view = inflater.inflate(R.layout.mine_publish_partake_frag,
				container, false);
		return view;

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The list must exist before the adapter is built around it, since the adapter keeps this
		// exact object.
		listData = new ArrayList<Map<String, String>>();

		partake_none = (TextView) view.findViewById(R.id.partake_none);
		listView = (PullableListView) view.findViewById(R.id.partake_listview);
		pLayout = (PullToRefreshLayout) view.findViewById(R.id.partake_layout);

		adapter = new PartakeAdapter(getActivity(), listData, type);
		listView.setAdapter(adapter);

		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh turns load-more back on, empties the list and restarts from page 1.
				isRefresh = true;
				pLayout.setCanLoadMore(true);
				if (listData != null) {
					listData.clear();
					adapter.notifyDataSetChanged();
				}
				mCurrentPage = 1;
				getData();
				if (partake_none.getVisibility() != View.INVISIBLE) {
					partake_none.setVisibility(View.GONE);
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (partake_none.getVisibility() != View.INVISIBLE) {
					partake_none.setVisibility(View.GONE);
				}
				isRefresh = false;
				// The page is advanced before the request; getData steps it back if the request
				// fails.
				mCurrentPage++;
				getData();
			}
		});

		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onStart() {
		// Every start reloads from page 1, so changes made on other screens show up when the user
		// returns.
		listData.clear();
		mCurrentPage = 1;
		getData();
		Log.i("", "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.i("", "onResume");
		super.onResume();
	}

	/**
	 * 分页获取活动列表
	 */
	protected void getData() {
		// Example body: {"userid": sid, "status": 1, "pagesize": 10, "currentpage": 2}.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		map.put("status", type);
		map.put("pagesize", 10);
		map.put("currentpage", mCurrentPage);

		String param = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "partake-" + param.toString());

		new XHttpClient(getActivity(), false, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

					@Override
					public void mOnResult(int resultCode, JSONObject jsonb) {

						if (resultCode == 0) {
							try {
								// A missing field throws and stops parsing partway, keeping the
								// rows already appended from this page.
								mTotalPage = jsonb.getInt("pagecount");
								JSONArray jsonArray = jsonb
										.getJSONArray("lActivity");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject = jsonArray
											.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									// Maps server fields to adapter keys: prodTitle to title,
									// areaDetail to address, simpleAddress to url, joinCount to
									// receive and vewCount to browse.
									map.put("title",
											jsonObject.getString("prodTitle"));
									map.put("address", jsonObject
											.getString("areaDetail"));
									map.put("url", jsonObject
											.getString("simpleAddress"));
									map.put("receive",
											jsonObject.getString("joinCount"));
									map.put("browse",
											jsonObject.getString("vewCount"));
									map.put("orderId",
											jsonObject.getString("orderId"));
									map.put("prodId",
											jsonObject.getString("prodId"));
									listData.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (resultCode == XHttpClient.err_nodate) {
							// The empty-state text shows only when the server reports no data and
							// nothing is listed yet.
							if (listData.size() == 0) {
								partake_none.setVisibility(View.VISIBLE);
							}
						}
						// A failed load-more is rolled back: going from page 2 to 3 fails, so
						// mCurrentPage returns to 2 and the next pull asks for 3 again.
						if (resultCode != 0 && !isRefresh && mCurrentPage > 1) {
							mCurrentPage--;
						}
						adapter.notifyDataSetChanged();
						stopLoad();
					}
				}).execute("/client/surrounding/getAllActivity.do", param);
	}

	/**
	 * Ends whichever gesture is pending. On load-more it also disables loading more once the
	 * current page reaches the total; for example, page 3 of 3 turns it off.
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

}

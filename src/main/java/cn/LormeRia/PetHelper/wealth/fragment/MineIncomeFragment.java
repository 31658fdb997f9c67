/*
 * Shows a paged list of score-change records for the current user, filtered by the type given at
 * construction. Page 1 is requested once the adapter is set; pull-to-refresh clears rows and
 * restarts at page 1, while load-more bumps the page first. Each request's callback appends rows
 * to listData, rolls back a failed page, notifies the adapter and calls stopLoad, with isRefresh,
 * mCurrentPage and mTotalPage shared between the listener and the callback.
 */
package cn.LormeRia.PetHelper.wealth.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.wealth.adapter.IngeralDetailAdapter;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类说明：收益Fragment
 */
@SuppressLint("ValidFragment")
public class MineIncomeFragment extends Fragment {
	private PullToRefreshLayout pLayout;
	private PullableListView ingeralDetail_Lv;
	private int mCurrentPage = 1; // 当前要取的页，根据返回的总页数决定是否能够加载下一页
	private int mTotalPage = 0; // 总页数由服务端返回回来
	/**
	 * Set by the refresh and load-more handlers; stopLoad uses it to pick which spinner to finish,
	 * and the callback uses it to skip the page rollback.
	 */
	private boolean isRefresh = false;

	/**
	 * The rows handed to the adapter; they are added and cleared in place, each change followed by
	 * notifyDataSetChanged.
	 */
	private List<Map<String, String>> listData;
	private IngeralDetailAdapter ingeralDetailAdapter;
	// Fragment中的数据
	private int type;
	private TextView noData_Tv;

	/**
	 * Type also goes into the arguments Bundle because onCreateView reads it back from there;
	 * framework re-creation restores arguments, not this field.
	 */
	public MineIncomeFragment(int type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	public MineIncomeFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		type = getArguments().getInt("type");
		return inflater.inflate(
				R.layout.wealth_integral_detail_mineincome, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		HYLog.i("type", type + "");
		listData = new ArrayList<Map<String, String>>();
		ingeralDetail_Lv = (PullableListView) view
				.findViewById(R.id.wealth_integral_detail_listview);
		noData_Tv = (TextView) view.findViewById(R.id.integral_no_data_tv);
		pLayout = (PullToRefreshLayout) view
				.findViewById(R.id.wealth_integral_detail_mineincome_layout);
		/**
		 * 设置适配器
		 */
		setDataList();
		// Runs after setDataList, so the adapter exists when the callback calls
		// notifyDataSetChanged.
		getData();
		/**
		 * 刷新，加载更多监听
		 */

		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				pLayout.setCanLoadMore(true); // 设置此标志后即能够执行加载更多的操作了
				mCurrentPage = 1; // 刷新之后要加载第一页的数据
				listData.clear();
				getData();
				// The empty-state text is hidden while data loads; it comes back only when the
				// server reports no data and the list is empty.
				if (noData_Tv.getVisibility() != View.INVISIBLE) {
					noData_Tv.setVisibility(View.GONE);
				}
				if (listData != null) {
					listData.clear();
					ingeralDetailAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (noData_Tv.getVisibility() != View.INVISIBLE) {
					noData_Tv.setVisibility(View.GONE);
				}
				isRefresh = false;
				mCurrentPage++;
				getData();
			}
		});

		super.onViewCreated(view, savedInstanceState);
	}

	private void setDataList() {
		ingeralDetailAdapter = new IngeralDetailAdapter(getActivity(), listData,
				type);
		ingeralDetail_Lv.setAdapter(ingeralDetailAdapter);
	}

	/**
	 * 信息从服务端获取的方法
	 */
	protected void getData() {
		// 提交所需的参数
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		map.put("treadtype", type);
		map.put("pagesize", 10);
		map.put("currentpage", mCurrentPage);

		String args = XJson.mapToJsonObject(map);
		XHttpClient clients = new XHttpClient(getActivity(), true, "");
		// 返回数据在mOnResult，通过JsonBody获取数据
		clients.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int resultCode, JSONObject JsonBody) {
				if (resultCode == 0) {
					HYLog.i("Integral", JsonBody.toString());
					try {
						// pagecount arrives as a string and is parsed; a non-numeric value throws
						// into the catch below before any row is added.
						mTotalPage = Integer.parseInt(JsonBody
								.getString("pagecount"));
						JSONArray arrays = JsonBody
								.getJSONArray("scoreChangeList");

						for (int i = 0; i < arrays.length(); i++) {
							@SuppressWarnings("unused")
							List<String> arr = new ArrayList<String>();
							JSONObject object = arrays.getJSONObject(i);
							// 将收益表中的字段存入Map中
							Map<String, String> map = new HashMap<String, String>();
							// 直接拿字段的值对键值赋值，然后将map作为listData的每一条
							map.put("treaddesc", object.getString("treaddesc"));
							map.put("score", object.getString("score"));
							map.put("month", object.getString("month"));
							map.put("createtime",
									object.getString("createtime"));
							map.put("scoreremain",
									object.getString("scoreremain"));

							listData.add(map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (resultCode == XHttpClient.err_nodate) {
					// Only an empty list shows the no-data text, so a load-more that returns
					// nothing keeps the rows already shown.
					if (listData.size() == 0) {
						noData_Tv.setVisibility(View.VISIBLE);
					}
				}
				// Example: load-more asks for page 3 and it fails, so mCurrentPage returns to 2
				// and the next load-more asks for 3 again; a refresh or page 1 is not rolled back.
				if (resultCode != 0 && !isRefresh && mCurrentPage > 1) {
					mCurrentPage--;
				}
				ingeralDetailAdapter.notifyDataSetChanged();
				stopLoad();
			}
		}).execute(new String[] { "/client/wealth/getScoreChanges.do", args });
	}

	/**
	 * The page check runs only after load-more: with pagecount 3, finishing page 3 disables
	 * further loading until a refresh turns it back on.
	 */
	public void stopLoad() {
		if (isRefresh) {
			// 下拉刷新操作
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);

			// 根据返回数据的总页数来确定是否停止加载更多
			if (mCurrentPage >= mTotalPage) {
				// 设置之后，上拉加载更多会显示已加载全部数据
				pLayout.setCanLoadMore(false);
			}
		}
	}
}

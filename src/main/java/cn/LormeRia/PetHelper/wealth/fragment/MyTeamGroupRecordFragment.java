/*
 * Shows a paged list of monthly team records, fetched for the signed-in user or for a group id
 * taken from the hosting activity's intent. Page 1 is requested once the adapter is set; refresh
 * clears rows and restarts at page 1, and load-more bumps the page first. The callback appends
 * rows, rolls back a failed page, notifies the adapter and calls stopLoad. There is no empty-state
 * view, and type is not sent to the server; it only reaches the adapter.
 */
package cn.LormeRia.PetHelper.wealth.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.wealth.adapter.MyTeamGroupRecordAdapter;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @类说明：团队记录Fragment
 */
@SuppressLint("ValidFragment")
public class MyTeamGroupRecordFragment extends Fragment {
	private PullToRefreshLayout pLayout;
	private PullableListView myTeamGroupRecord_Lv;
	private int mCurrentPage = 1; // 当前要取的页，根据返回的总页数决定是否能够加载下一页
	private int mTotalPage = 0; // 总页数由服务端返回回来
	private boolean isRefresh = false;

	private List<Map<String, String>> listData;
	private MyTeamGroupRecordAdapter myTeamGroupRecordAdapter;
	// Fragment中的数据
	private int type;

	/**
	 * Type is also stored in the arguments Bundle because onCreateView reloads it from there.
	 */
	public MyTeamGroupRecordFragment(int type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	public MyTeamGroupRecordFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		type = getArguments().getInt("type");
		return inflater.inflate(
				R.layout.myteam_group_record, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		HYLog.i("TeamRecords", "11111111");
		listData = new ArrayList<Map<String, String>>();
		myTeamGroupRecord_Lv = (PullableListView) view
				.findViewById(R.id.myteam_group_record_listview);
		pLayout = (PullToRefreshLayout) view
				.findViewById(R.id.myteam_group_record_layout);

		/**
		 * 刷新，加载更多监听
		 */
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				// Rows are cleared and the adapter notified before the request, so stale rows
				// vanish at once and page 1 fills an empty list.
				mCurrentPage = 1; // 刷新之后要加载第一页的数据
				pLayout.setCanLoadMore(true); // 设置此标志后即能够执行加载更多的操作了
				if (listData != null) {
					listData.clear();
					myTeamGroupRecordAdapter.notifyDataSetChanged();
				}
				getData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				// Incremented before the request; the callback steps it back if the page fails.
				mCurrentPage++;
				getData();
			}
		});

		myTeamGroupRecord_Lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		super.onViewCreated(view, savedInstanceState);
		// The adapter is created before getData, so the callback's notifyDataSetChanged has an
		// adapter to call.
		setDataList();

		/**
		 * 由于是异步，所以加载了空数据后，还没从服务端拿到数据，setDataList在读完数据之前就显示了，
		 * 所以先显示了空数据的列表项，当新数据从服务端传来，刷新了一遍才显示出新列表
		 */
		getData();
	}

	private void setDataList() {
		myTeamGroupRecordAdapter = new MyTeamGroupRecordAdapter(getActivity(),
				listData, type);
		myTeamGroupRecord_Lv.setAdapter(myTeamGroupRecordAdapter);

	}

	/**
	 * 信息从服务端获取的方法
	 */
	protected void getData() {
		// 提交所需的参数
		Map<String, Object> map = new HashMap<String, Object>();
		// 判断本人还是组员
		String flag = getActivity().getIntent().getStringExtra("flag");
		// A flag of "1" loads the signed-in user's own records; any other value sends the groupId
		// extra as the user id.
		if (flag.equals("1")) {
			map.put("userid", UserInfoModel.getB_sid());
		} else {
			map.put("userid", getActivity().getIntent()
					.getStringExtra("groupId"));
		}
		map.put("pagesize", 10);
		map.put("currentpage", mCurrentPage);

		String args = XJson.mapToJsonObject(map);
		XHttpClient clients = new XHttpClient(getActivity(), true, "");
		// 返回数据在mOnResult，通过JsonBody获取数据
		clients.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int resultCode, JSONObject JsonBody) {
				if (resultCode == 0) {
					HYLog.i("tagg", "group+" + JsonBody.toString());
					try {
						// getInt accepts the count as a number or numeric string; anything else
						// throws into the catch and adds no rows.
						mTotalPage = JsonBody.getInt("pagecount");
						JSONArray arrays = JsonBody
								.getJSONArray("teamRecordList");

						for (int i = 0; i < arrays.length(); i++) {
							JSONObject object = arrays.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();

							// 直接拿字段的值对键值赋值，然后将map作为listData的每一条
							map.put("statismonth",
									object.getString("statismonth"));
							map.put("groupScore",
									object.getString("groupScore"));
							map.put("contributevalue",
									object.getString("contributevalue"));

							// An item missing one of the three keys stops the loop in the catch;
							// rows added before it remain.
							listData.add(map);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Example: a failed load-more of page 4 sets mCurrentPage back to 3, so the next
				// attempt retries page 4.
				if (resultCode != 0 && !isRefresh && mCurrentPage > 1) {
					mCurrentPage--;
				}
				myTeamGroupRecordAdapter.notifyDataSetChanged();
				stopLoad();
			}
		}).execute(new String[] { "/client/wealth/getTeamRecords.do", args });

	}

	/**
	 * Finishes whichever gesture started the load; after a load-more reaches mTotalPage, e.g. page
	 * 2 of 2, load-more stays off until a refresh re-enables it.
	 */
	public void stopLoad() {
		if (isRefresh) {
			// 下拉刷新操作
			pLayout.refreshFinish(0);
		} else {

			// 上拉加载操作
			pLayout.loadmoreFinish(0);

			// 根据返回数据的总页数来确定是否停止加载更多
			if (mCurrentPage >= mTotalPage) {
				// 设置之后，上拉加载更多会显示已加载全部数据
				pLayout.setCanLoadMore(false);
			}
		}
	}

	/**
	 * 测试数据
	 */
	private void Test() {

		for (int i = 0; i < 5; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", i + "标题");
			map.put("content", i + "内容");
			listData.add(map);
		}

		myTeamGroupRecordAdapter.notifyDataSetChanged();

	}
}

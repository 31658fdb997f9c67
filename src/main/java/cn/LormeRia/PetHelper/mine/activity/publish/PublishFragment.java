/*
 * Shows one status category of the user's published activities as a paged list with
 * pull-to-refresh and load-more. The status code comes in through the constructor and travels in
 * the arguments Bundle, and getData sends it to the server as prodCreateStatus. Each request
 * appends parsed rows to listData, which the adapter shares. mCurrentPage, mTotalPage and
 * isRefresh connect the gesture handlers, the response callback and stopLoad. Every onResume
 * resets the list to page 1 and reloads it.
 */
package cn.LormeRia.PetHelper.mine.activity.publish;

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
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PublishFragment extends Fragment {
	private PullableListView listView;
	private List<Map<String, String>> listData;
	/**
	 * This is a 1-based page number sent as currentpage. mTotalPage holds pagecount from the last
	 * successful response.
	 */
	private int mCurrentPage = 1;
	private int mTotalPage = 0;
	private PullToRefreshLayout pLayout;
	private PublishAdapter adapter;
	private TextView publish_none;
	/**
	 * This is set by the last pull gesture: true for refresh, false for load-more. stopLoad and
	 * the page rollback in getData read it.
	 */
	private boolean isRefresh = false;
	private int type;

	@SuppressLint("ValidFragment")
	public PublishFragment(int type) {
		this.type = type;
		// The type is also stored in the arguments so that onCreateView can recover it when the
		// fragment is recreated through the empty constructor.
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	public PublishFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The arguments must have been set, which only the one-argument constructor does here.
		type = getArguments().getInt("type");
		return inflater.inflate(R.layout.mine_publish_fragment, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		listData = new ArrayList<Map<String, String>>();
		publish_none = (TextView) view.findViewById(R.id.publish_none);
		listView = (PullableListView) view.findViewById(R.id.publish_listview);
		pLayout = (PullToRefreshLayout) view.findViewById(R.id.publish_layout);
		adapter = new PublishAdapter(getActivity(), listData, type);
		listView.setAdapter(adapter);
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				pLayout.setCanLoadMore(true);
				if (publish_none.getVisibility() != View.INVISIBLE) {
					publish_none.setVisibility(View.GONE);
				}
				if (listData != null) {
					// A refresh drops the old rows at once, so page 1 is appended to an empty
					// list.
					listData.clear();
					adapter.notifyDataSetChanged();
				}
				mCurrentPage = 1;
				getData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (publish_none.getVisibility() != View.INVISIBLE) {
					publish_none.setVisibility(View.GONE);
				}
				isRefresh = false;
				// The page is advanced before the request; getData moves it back if the request
				// fails.
				mCurrentPage++;
				getData();
			}
		});
		super.onViewCreated(view, savedInstanceState);
	}

	protected void getData() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("userid", UserInfoModel.getB_sid());
		paramsMap.put("prodCreateStatus", type);
		paramsMap.put("pagesize", 10);
		paramsMap.put("currentpage", mCurrentPage);
		String paramsStr = XJson.mapToJsonObject(paramsMap);
		new XHttpClient(getActivity(), false, "").mSetOnGetResultListener(
				new XHttpClient.mGetResultListener() {

					@Override
					public void mOnResult(int resultCode, JSONObject result) {
						if (resultCode == 0) {
							HYLog.i("tagg", "publish+" + result.toString());
							try {
								// pagecount is read before the items, so a parsing error later
								// still updates the total. Rows added before the failing item stay
								// in the list.
								mTotalPage = result.getInt("pagecount");
								JSONArray jsonArray = result
										.getJSONArray("lActivity");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									// Several fields are stored twice under different keys (prodId
									// as id and prodId, scoreRemain as surplus and scoreRemain,
									// scoreUsed as total and scoreUsed).
									map.put("url", obj.getString("simpleAddress"));
									map.put("title", obj.getString("prodTitle"));
									map.put("location",
											obj.getString("areaDetail"));
									map.put("id", obj.getString("prodId"));
									map.put("single",
											obj.getString("clickScore"));
									map.put("surplus",
											obj.getString("scoreRemain"));
									map.put("total", obj.getString("scoreUsed"));
									map.put("isshake", obj.getString("isShark"));
									map.put("prodId", obj.getString("prodId"));
									map.put("prodStatus",
											obj.getString("prodStatus"));
									map.put("typeDesc1",
											obj.getString("typeDesc1"));
									map.put("prodType1",
											obj.getString("prodType1"));
									map.put("scoreRemain",
											obj.getString("scoreRemain"));
									map.put("scoreUsed",
											obj.getString("scoreUsed"));
									map.put("joinCount",
											obj.getString("joinCount"));
									map.put("goodCount",
											obj.getString("goodCount"));
									map.put("vewCount",
											obj.getString("vewCount"));
									listData.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (resultCode == XHttpClient.err_nodate && listData.size() == 0) {
							// The empty-state text appears only when the server reports err_nodate
							// and nothing is loaded yet, so an empty later page keeps the existing
							// rows.
							publish_none.setVisibility(View.VISIBLE);
						}
						// A failed load-more past page 1 steps back a page: if page 2 fails, the
						// page returns to 1 and the next pull asks for page 2 again.
						if (resultCode != 0 && !isRefresh && mCurrentPage > 1) {
							mCurrentPage--;
						}
						adapter.notifyDataSetChanged();
						stopLoad();
					}
				}).execute("/client/surrounding/getSurActivityX.do",
				paramsStr);
	}

	public void stopLoad() {
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
			// For example, with pagecount 3, once page 3 loads, 3 >= 3 and load-more is switched
			// off until a refresh or onResume turns it back on.
			if (mCurrentPage >= mTotalPage)
				pLayout.setCanLoadMore(false);
		}

	}

	@Override
	public void onResume() {
		// isRefresh keeps its last value here, so stopLoad closes whichever indicator matches the
		// previous gesture.
		listData.clear();
		mCurrentPage = 1;
		pLayout.setCanLoadMore(true);
		getData();
		super.onResume();
	}
}

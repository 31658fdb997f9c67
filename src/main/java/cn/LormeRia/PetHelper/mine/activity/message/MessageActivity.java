/*
 * Shows a paged list of system messages for the signed-in user, loaded ten at a time from
 * "/client/base/getSysMessage.do" inside a pull-to-refresh layout. init binds the adapter to
 * listData, registers the refresh listener and loads the first page. onRefresh clears the list and
 * restarts at page 1, and onLoadMore advances the page; both then call getData. Its result
 * callback appends rows to listData, undoes the page advance on a failed load-more, and calls
 * stopLoad to end the matching animation. isRefresh, mCurrentPage and mTotalPage carry the state
 * between these steps.
 */
package cn.LormeRia.PetHelper.mine.activity.message;

import android.os.Bundle;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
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

/**
 * 消息Activity
 */
public class MessageActivity extends BaseActivity {
	private PullToRefreshLayout pLayout;
	private PullableListView listView;

	/**
	 * Each map holds msgTime, msgTitle and msgContent for one message; the adapter keeps this same
	 * list instance, so it is cleared and appended in place, never replaced.
	 */
	private List<Map<String, String>> listData;
	private MessageAdapter adapter;

	/**
	 * One-based page index sent as currentpage; mTotalPage is filled from the server's pagecount.
	 */
	private int mCurrentPage = 1;
	private int mTotalPage = 0;

	/**
	 * Tells stopLoad which animation to finish, and limits the page rollback to load-more
	 * requests.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("消息", R.color.green_blue, R.layout.common_bar_title,
				R.layout.mine_message);

		init();
	}

	private void init() {
		listData = new ArrayList<Map<String, String>>();
		listView = (PullableListView) findViewById(R.id.message_listview);
		pLayout = (PullToRefreshLayout) findViewById(R.id.message_layout);
		adapter = new MessageAdapter(this, listData);
		listView.setAdapter(adapter);

		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				mCurrentPage = 1;
				// Refresh turns load-more back on, since stopLoad may have disabled it after the
				// last page.
				pLayout.setCanLoadMore(true);
				if (listData != null) {
					listData.clear();
					adapter.notifyDataSetChanged();
				}
				getData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				mCurrentPage++;
				getData();

			}
		});
		getData();
	}

	protected void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		map.put("pagesize", 10);
		map.put("currentpage", mCurrentPage);

		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(this, true, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

					@Override
					public void mOnResult(int rspHead, JSONObject jsonObject) {
						if (rspHead == 0) {
							try {
								JSONArray jar = jsonObject
										.getJSONArray("sysMessages");

								mTotalPage = jsonObject.getInt("pagecount");
								for (int i = 0; i < jar.length(); i++) {
									JSONObject jtemp = jar.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("msgTime", jtemp.getString("msgTime"));
									map.put("msgTitle", jtemp.getString("msgTitle"));
									map.put("msgContent", jtemp.getString("msgContent"));
									listData.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else if (rspHead == XHttpClient.err_nodate) {
							HYToast.show(getApplicationContext(), "暂无数据");
						}
						// A failed load-more undoes the increment from onLoadMore so the next pull
						// asks for the same page; for example, an error while loading page 3
						// leaves mCurrentPage at 2. Refresh is excluded because it always stays on
						// page 1.
						if (rspHead != 0 && !isRefresh && mCurrentPage > 1) {
							mCurrentPage--;
						}
						adapter.notifyDataSetChanged();
						stopLoad();
					}

				}).execute("/client/base/getSysMessage.do", jsonDoc);
	}

	public void stopLoad() {
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
			// Example: with pagecount 3, finishing page 3 gives 3 >= 3 and load-more is switched
			// off.
			if (mCurrentPage >= mTotalPage) {
				pLayout.setCanLoadMore(false);
			}
		}
	}

}

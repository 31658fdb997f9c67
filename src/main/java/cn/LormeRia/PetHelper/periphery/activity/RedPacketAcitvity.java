/*
 * Shows a paged list of red packets, titled "天天抢红包". getWidget wires the pull-to-refresh layout
 * and item clicks but requests nothing itself. onResume clears the list and reloads page 1 every
 * time the screen comes to the foreground, including its first start. getRedData appends each page
 * of up to 10 entries to listData, which RedPacketAdapter shares, and stopLoad ends the gesture
 * and turns off load-more at the last page. Tapping an entry opens RedPacketDetailActivity with a
 * flag, or opens login when there is no session id.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.periphery.adapter.RedPacketAdapter;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.UserLocation;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedPacketAcitvity extends BaseActivity {

	private PullableListView redList;

	private TextView txtvNoEvent;

	private List<Map<String, String>> listData;

	private RedPacketAdapter redAdapter;

	private PullToRefreshLayout pLayout;

	private boolean isRefresh = false;

	// 当前第几页
	private int mCurrentPage = 1;
	// 总页码
	private int mTotalPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActivity("天天抢红包", R.color.green_blue, R.layout.common_bar_title,
				R.layout.periphery_red_packet);

		getWidget();
	}

	// 获取界面组件
	private void getWidget() {
		listData = new ArrayList<Map<String, String>>();
		pLayout = (PullToRefreshLayout) findViewById(R.id.periphery_red_packet_layout);
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				if (listData != null) {
					listData.clear();
					redAdapter.notifyDataSetChanged();
				}

				getRedData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				++mCurrentPage;

				getRedData();
			}
		});

		redList = (PullableListView) findViewById(R.id.periphery_red_packet_listview);
		redList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Without a session id, any tap opens login.
				if (!TextUtils.isEmpty(UserInfoModel.getB_sid())) {
					// Both counts must be present; otherwise the tap is ignored.
					if (!TextUtils.isEmpty(listData.get(position).get(
							"redEnveNumber"))
							&& !TextUtils.isEmpty(listData.get(position).get(
									"personNum"))) {
						// Different counts mean packets are still left, for example redEnveNumber
						// 10 against personNum 7. The detail screen then opens with flag 1 when
						// sign is 1, or flag 0 otherwise.
						if (Integer.parseInt(listData.get(position).get(
								"redEnveNumber")) != Integer.parseInt(listData
								.get(position).get("personNum"))) {// 没抢完
							// An empty sign makes the tap do nothing.
							if (!TextUtils.isEmpty(listData.get(position)
									.get("sign"))) {
								if (Integer.parseInt(listData.get(position).get(
										"sign")) == 1) {
									Intent intent = new Intent(
											RedPacketAcitvity.this,
											RedPacketDetailActivity.class);
									intent.putExtra(RedPacketDetailActivity.ID, listData.get(position)
											.get("id"));
									intent.putExtra("flag", 1);
									startActivity(intent);
								} else {
									Intent intent = new Intent(
											RedPacketAcitvity.this,
											RedPacketDetailActivity.class);
									intent.putExtra(RedPacketDetailActivity.ID, listData.get(position)
											.get("id"));
									intent.putExtra("flag", 0);
									startActivity(intent);
								}
							}
						} else {// 抢完
							if (!TextUtils.isEmpty(listData.get(position)
									.get("sign"))) {
								if (Integer.parseInt(listData.get(position).get(
										"sign")) == 1) {
									Intent intent = new Intent(
											RedPacketAcitvity.this,
											RedPacketDetailActivity.class);
									intent.putExtra(RedPacketDetailActivity.ID, listData.get(position)
											.get("id"));
									intent.putExtra("flag", 1);
									startActivity(intent);
								}
							}
						}
					}
				} else {
					Intent i = new Intent(RedPacketAcitvity.this,
							LoginActivity.class);
					startActivity(i);
				}
			}
		});

		// The first data load happens in onResume, not here.
		setListData();
	}

	private void setListData() {
		redAdapter = new RedPacketAdapter(this, listData);
		redList.setAdapter(redAdapter);
	}

	private void getRedData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// In this request, addressX carries latitude and addressY carries longitude.
		map.put("addressX", UserLocation.getUser_latitude());
		map.put("addressY", UserLocation.getUser_longitude());
		map.put("userid", UserInfoModel.getB_sid());
		map.put("currentpage", mCurrentPage);
		map.put("pagesize", 10);

		String doc = XJson.mapToJsonObject(map);
		new XHttpClient(this, true, "").mSetOnGetResultListener(
				new XHttpClient.mGetResultListener() {

					@Override
					public void mOnResult(int ret, JSONObject mjs) {
						if (ret == 0) {

							try {
								JSONArray jsonArray = mjs
										.getJSONArray("redList");
								mTotalPage = mjs.getInt("pagecount");
								for (int i = 0; i < jsonArray.length(); ++i) {
									JSONObject json = jsonArray
											.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("title",
											json.getString("redEnveTitle"));
									map.put("beanNum",
											json.getString("wlBeanNumber"));
									map.put("redEnveNumber",
											json.getString("redEnveNumber"));
									// The server's getNumber is stored as personNum, and everGet
									// as sign; the click handler compares and reads these values.
									map.put("personNum",
											json.getString("getNumber"));
									map.put("id",
											json.getString("redEnveId"));
									map.put("sign",
											json.getString("everGet"));
									listData.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else if (!isRefresh && mCurrentPage > 1) {
							--mCurrentPage;
						}

						redAdapter.notifyDataSetChanged();
						stopLoad();
					}
				}).execute(new String[] { "/client/red/getRedTitleList.do",
				doc });
	}

	@Override
	protected void onResume() {
		super.onResume();
		// the list is reloaded from the first page
		mCurrentPage = 1;
		pLayout.setCanLoadMore(true);
		if (listData != null) {
			listData.clear();
			redAdapter.notifyDataSetChanged();
		}
		getRedData();
	}

	public void stopLoad() {
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
			// For example, with pagecount 2, load-more is turned off once page 2 has loaded.
			if (mCurrentPage >= mTotalPage) {
				pLayout.setCanLoadMore(false);
			}
		}
	}

}

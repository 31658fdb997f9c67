/*
 * Shows the logged-in user's team: a one-row summary of the user, a count of first-level members,
 * and a paged pull-to-refresh member list, each fetched from its own endpoint with the session id
 * sent as userid. Both lists are bound to their adapters before any request, so each result
 * handler can fill a list and notify an adapter that already exists. mCurrentPage, mTotalPage and
 * isRefresh are paging state shared by the refresh listener, getTeamData and stopLoadTeam. Tapping
 * a row opens MyTeamMineRecord, with flag 1 for the summary row, or with flag 2 plus the member's
 * groupempuserid.
 */
package cn.LormeRia.PetHelper.wealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.wealth.adapter.MyGroupAdapter;
import cn.LormeRia.PetHelper.wealth.adapter.MyGroupCountAdapter;
import cn.LormeRia.PetHelper.widget.MyListView;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/***
 * 
 * 类描述：我的团队
 * 
 * 类全名：cn.LormeRia.PetHelper.wealth.activity.MyTeam
 *
 */
public class MyTeam extends BaseActivity implements View.OnClickListener {

	private ImageView barLeftImg;
	private MyListView myGroupMineLv;
	private PullableListView myGroupCountLv;
	private PullToRefreshLayout pLayout;
	private PullToRefreshLayout pLayout2;
	private TextView teamCountTv;
	private List<Map<String, String>> listviewDataList;
	private List<Map<String, String>> listviewDataList2;
	/**
	 * Pages are counted from 1; onLoadMore raises this before it requests, and a failed load-more
	 * lowers it back.
	 */
	private int mCurrentPage = 1;
	private int mTotalPage = 0;
	private boolean isRefresh = false;
	private MyGroupAdapter myGroupMineAdapter = null;
	private MyGroupCountAdapter myGroupConutAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("我的团队", R.color.green_blue, R.layout.common_bar_title,
				R.layout.wealth_my_team_layout);
		listviewDataList = new ArrayList<Map<String, String>>();
		listviewDataList2 = new ArrayList<Map<String, String>>();
		getWidget();
		setListview();
		// This catch only sees exceptions thrown inside these three calls. Parsing errors in the
		// result listeners are caught by the listeners themselves.
		try {
			getMineListData();
			getTeamCount();
			getTeamData();
		} catch (Exception e) {
			HYToast.show(MyTeam.this, "网络异常，请检查您的网络连接！");
			e.printStackTrace();
		}
	}

	private void getWidget() {
		teamCountTv = (TextView) findViewById(R.id.wealth_my_group_count_tv);
		barLeftImg = (ImageView) findViewById(R.id.bar_left_img);
		barLeftImg.setVisibility(View.VISIBLE);
		barLeftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		myGroupMineLv = (MyListView) findViewById(R.id.wealth_my_lv);
		myGroupMineLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(MyTeam.this, MyTeamMineRecord.class);
				intent.putExtra("flag", "1");
				startActivity(intent);
			}
		});
		myGroupCountLv = (PullableListView) findViewById(R.id.wealth_my_group_lv);
		myGroupCountLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(MyTeam.this, MyTeamMineRecord.class);
				intent.putExtra("flag", "2");
				// arg2 is the clicked position and is used directly as an index into
				// listviewDataList2, so the list rows and the list entries must line up one to
				// one.
				intent.putExtra("groupId", listviewDataList2.get(arg2).get(
						"groupempuserid"));
				startActivity(intent);
			}
		});
		pLayout2 = (PullToRefreshLayout) findViewById(R.id.wealth_my_group_ll);
		pLayout2
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// 下拉刷新操作
						isRefresh = true;
						mCurrentPage = 1;
						pLayout2.setCanLoadMore(true);
						if (listviewDataList2 != null) {
							listviewDataList2.clear();
							myGroupConutAdapter.notifyDataSetChanged();
						}
						getTeamData();
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						// 加载操作
						isRefresh = false;
						mCurrentPage++;
						getTeamData();
					}
				});
	}

	private void setListview() {
		// The null checks create each adapter only once. Both adapters hold the lists created in
		// onCreate, so later code must change those lists in place rather than replace them.
		if (myGroupMineAdapter == null) {
			myGroupMineAdapter = new MyGroupAdapter(this, listviewDataList);
			myGroupMineLv.setAdapter(myGroupMineAdapter);
		}
		if (myGroupConutAdapter == null) {
			myGroupConutAdapter = new MyGroupCountAdapter(this,
					listviewDataList2);
			myGroupCountLv.setAdapter(myGroupConutAdapter);
		}
	}

	/**
	 * 我的数据
	 */
	private void getMineListData() {
		String uid = UserInfoModel.getB_sid();
		// An empty session id counts as not logged in: a toast is shown and no request is sent.
		// getTeamData and getTeamCount apply the same check.
		if (uid.equals("")) {
			HYLog.i("Team", "uerId为空！");
			HYToast.show(MyTeam.this, "未登录，请您先登录！");
			return;
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", uid);
			String json = XJson.mapToJsonObject(map);
			new XHttpClient(MyTeam.this, true, "").mSetOnGetResultListener(
					new XHttpClient.mGetResultListener() {
						@Override
						public void mOnResult(int statusCode, JSONObject body) {
							// Only status 0 counts as success. On any other status the summary
							// keeps its previous contents, and the adapter is notified either way.
							if (statusCode == 0) {
								HYLog.i("Team", body.toString());
								try {
									// Clearing first keeps the summary at one row. If any field is
									// missing, getString throws after the clear, so the list ends
									// up empty.
									listviewDataList.clear();
									JSONObject jb = body
											.getJSONObject("userInfoCur");
									Map<String, String> map = new HashMap<String, String>();
									map.put("photo", jb.getString("photo"));
									map.put("usernicik",
											jb.getString("usernicik"));
									map.put("groupempcount",
											jb.getString("groupempcount"));
									map.put("groupcontrbutevalue",
											jb.getString("groupcontrbutevalue"));
									map.put("accountnumber",
											jb.getString("accountnumber"));
									listviewDataList.add(map);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							myGroupMineAdapter.notifyDataSetChanged();
						}
					}).execute("/client/wealth/getMyTeaminfo.do", json);
		}
	}

	/**
	 * 我的团队
	 */
	private void getTeamData() {
		String uid = UserInfoModel.getB_sid();
		if (uid.equals("")) {
			HYToast.show(MyTeam.this, "未登录，请您先登录！");
			return;
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", uid);
			// Each request asks for a fixed page of 10 rows.
			map.put("currentpage", mCurrentPage);
			map.put("pagesize", 10);
			String json = XJson.mapToJsonObject(map);
			new XHttpClient(MyTeam.this, true, "").mSetOnGetResultListener(
					new XHttpClient.mGetResultListener() {
						@Override
						public void mOnResult(int statusCode, JSONObject body) {
							if (statusCode == 0) {
								HYLog.i("TeamCount2", body.toString());
								try {
									// pagecount is read before the rows, so if it is missing no
									// rows are added and mTotalPage keeps its old value. If a
									// later row lacks a field, the rows parsed before it stay in
									// the list.
									mTotalPage = body.getInt("pagecount");
									JSONArray js = body
											.getJSONArray("userGroupInfoList");
									for (int i = 0; i < js.length(); i++) {
										List<Map<String, String>> list = new ArrayList<Map<String, String>>();
										JSONObject jb = js.getJSONObject(i);
										Map<String, String> map = new HashMap<String, String>();
										map.put("groupnickname",
												jb.getString("groupnickname"));
										map.put("groupcontrbutevalue",
												jb.getString("groupcontrbutevalue"));
										map.put("groupempcount",
												jb.getString("groupempcount"));
										map.put("photo", jb.getString("photo"));
										map.put("groupempuserid",
												jb.getString("groupempuserid"));
										listviewDataList2.add(map);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Only a failed load-more undoes the page increase; a failed refresh
							// stays on page 1. Example: on page 2, a pull-up asks for page 3, and
							// a non-zero status sets mCurrentPage back to 2 so the next pull-up
							// asks for page 3 again.
							if (statusCode != 0 && !isRefresh) {
								mCurrentPage--;
							}
							myGroupConutAdapter.notifyDataSetChanged();
							// This runs on success and on failure alike, so the refresh or
							// load-more indicator always stops.
							stopLoadTeam();
						}
					}).execute("/client/wealth/getUserGroupInfos.do", json);
		}
	}

	/**
	 * 团队有效人数
	 */
	private void getTeamCount() {
		String uid = UserInfoModel.getB_sid();
		if (uid.equals("")) {
			HYToast.show(MyTeam.this, "未登录，请您先登录！");
			return;
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("userid", uid);
			String json = XJson.mapToJsonObject(map);
			new XHttpClient(MyTeam.this, false, "").mSetOnGetResultListener(
					new XHttpClient.mGetResultListener() {
						@Override
						public void mOnResult(int statusCode, JSONObject body) {
							if (statusCode == 0) {
								HYLog.i("TeamCount", body.toString());
								try {
									String temCounts = body
											.getString("teamNumCount");
									HYLog.i("TeamCount", temCounts);
									teamCountTv.setText("一级成员团队:"
											+ temCounts);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}).execute("/client/wealth/getMyTeamCount.do", json);
		}
	}

	// 结束刷新或加载
	public void stopLoadTeam() {
		// Example: with pagecount 3, loading page 3 makes mCurrentPage equal mTotalPage, and
		// load-more stays off until the next refresh. The first load from onCreate also takes the
		// load-more branch, because isRefresh starts false, and while mTotalPage is still 0 the
		// check always turns load-more off.
		if (isRefresh) {
			pLayout2.refreshFinish(0);
		} else {
			pLayout2.loadmoreFinish(0);
			// 已到最后一页，不再允许加载更多
			if (mCurrentPage >= mTotalPage) {
				pLayout2.setCanLoadMore(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}

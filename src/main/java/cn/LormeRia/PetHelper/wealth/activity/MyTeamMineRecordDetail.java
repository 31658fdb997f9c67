/*
 * Shows one month's daily contribution records for the current user as a paged, pull-to-refresh
 * list. onCreate reads the month and a position flag from the launching intent, wires the list and
 * refresh layout, then requests page one. getData posts the user id, month, page and a page size
 * of 10, appends each returned record to listData and notifies the shared adapter. A refresh
 * clears listData and resets the page to 1, while load-more increments it; stopLoad then closes
 * whichever gesture isRefresh marks. Tapping a row opens a day detail screen for that row's
 * dealdate.
 */
package cn.LormeRia.PetHelper.wealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.wealth.adapter.MyTeamMineRecordDetailAdapter;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyTeamMineRecordDetail extends BaseActivity implements View.OnClickListener {

	/** 刷新控件 **/
	private PullToRefreshLayout pLayout;
	private PullableListView myTeamGroupRecordDetail_lv;
	private List<Map<String, String>> listData;
	/**
	 * Page to request next; it starts at 1 and is decremented again when a load-more request
	 * fails.
	 */
	private int mCurrentPage = 1;
	/**
	 * pagecount from the last successful response; stopLoad compares the current page against it.
	 */
	private int mTotalPage = 0;
	/**
	 * Selects which finish call stopLoad makes: refreshFinish when true, loadmoreFinish otherwise.
	 */
	private boolean isRefresh = false;
	private MyTeamMineRecordDetailAdapter myTeamRecordDetailAdapter = null;
	public String month;
	/**
	 * position extra from the intent, defaulting to 0; when it is 0, the first row of page one
	 * gets app.userValue() added to its contribution.
	 */
	private int flag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		month = intent.getStringExtra("monthDetail");
		flag = intent.getIntExtra("position", 0);
		initActivity("我的" + month + "月贡献值",
				R.color.green_blue,
				R.layout.common_bar_title,
				R.layout.wealth_my_team_mine_record_detail_layout);
		listData = new ArrayList<Map<String, String>>();
		// 获取ListView对象
		myTeamGroupRecordDetail_lv = (PullableListView) this
				.findViewById(R.id.my_team_group_record_detail_lv);
		myTeamGroupRecordDetail_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent i = new Intent(MyTeamMineRecordDetail.this,
								MyTeamMineRecordDayDetail.class);
						// The row position indexes listData directly, so the adapter must show
						// listData in the same order.
						i.putExtra("dealdate", listData.get(position).get("dealdate"));
						startActivity(i);
					}
				});
		pLayout = (PullToRefreshLayout) findViewById(R.id.my_team_group_record_detail_ll);
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				if (listData != null) {
					listData.clear();
					myTeamRecordDetailAdapter.notifyDataSetChanged();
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
		// The adapter must exist before getData runs, because the result callback calls
		// notifyDataSetChanged on it.
		setListview();

		getData();
	}

	private void setListview() {

		if (myTeamRecordDetailAdapter == null) {
			myTeamRecordDetailAdapter = new MyTeamMineRecordDetailAdapter(
					MyTeamMineRecordDetail.this, listData);
			myTeamGroupRecordDetail_lv.setAdapter(myTeamRecordDetailAdapter);
		}
	}

	/**
	 * 获取月份
	 */
	protected void getData() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userid", UserInfoModel.getB_sid());
		params.put("statismonth", month);
		params.put("currentpage", mCurrentPage);
		params.put("pagesize", 10);

		String jsonStr = XJson.mapToJsonObject(params);
		HYLog.i("tagg", "月份+" + jsonStr.toString());
		new XHttpClient(this, true, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int resultCode,
							JSONObject resultJSONObject) {
						if (resultCode == 0) {
							HYLog.i("MyTeamMineRecordDetail_Month",
									resultJSONObject.toString());
							try {
								// pagecount arrives as a string and is parsed; a parse failure or
								// a missing key jumps to the catch and skips this response's
								// records.
								mTotalPage = Integer
										.parseInt(resultJSONObject
												.getString("pagecount"));
								JSONArray arr = resultJSONObject
										.getJSONArray("personalReordList");
								for (int i = 0; i < arr.length(); i++) {
									JSONObject obj = arr.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("dealdate", obj.getString("dealdate"));
									map.put("contributevalue",
											obj.getString("contributevalue"));
									listData.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Example: with flag 0, a first row value of "120" and a userValue of
							// 30, the row shows "150". Because a refresh clears the list before
							// page one reloads, the value is added once per load.
							if (flag==0 && mCurrentPage==1 && listData.size()>0) {
								Map<String, String> listDatamap = listData.get(0);
								int userValue = app.userValue();
								int i = Integer.parseInt(listData.get(0).get("contributevalue")) + userValue;
								listDatamap.put("contributevalue", ""+i+"");
							}
							
						}
						// A failed load-more rolls the page back, so the next pull retries the
						// same page; a failed refresh stays on page 1.
						if (resultCode != 0 && !isRefresh && mCurrentPage > 1) {
							mCurrentPage--;
						}
						// Runs on success and failure alike, so both the list and the pull
						// indicator are settled.
						myTeamRecordDetailAdapter.notifyDataSetChanged();
						stopLoad();
					}
				}).execute("/client/wealth/getPersonalRecordsDay.do",
						jsonStr);

	}

	public void stopLoad() {
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
			// Example: with a pagecount of 3 and page 3 just loaded, further load-more is
			// disabled; the next refresh turns it back on.
			if (mCurrentPage >= mTotalPage) {
				pLayout.setCanLoadMore(false);
			}
		}
	}

	/**
	 * Adds one map, then five more references to that same map, so all six rows share a single
	 * object.
	 */
	private void getListData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("month", "4月");
		map.put("integral", "200");
		listData.add(map);

		for (int i = 0; i < 5; i++) {
			listData.add(listData.get(0));
		}
		myTeamRecordDetailAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

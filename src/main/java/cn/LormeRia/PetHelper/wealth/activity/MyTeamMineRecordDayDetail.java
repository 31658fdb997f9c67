/*
 * Shows the signed-in user's contribution entries for one day, taken from the "dealdate" extra, in
 * a pull-to-refresh list loaded ten rows per page. Pulling down resets to page 1 and clears the
 * rows. Pulling up requests the next page. Each reply appends its rows to the list the adapter
 * shares. stopLoad then ends whichever gesture ran and allows loading more only while pages
 * remain.
 */
package cn.LormeRia.PetHelper.wealth.activity;

import android.os.Bundle;
import android.view.View;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.wealth.adapter.MyTeamMineRecordDetailDayAdapter;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * （个人）我的每天贡献值记录
 */
public class MyTeamMineRecordDayDetail extends BaseActivity implements View.OnClickListener{
	
	private PullableListView myTeamGroupRecordDetailDay_lv;
	private List<Map<String, String>> listviewDataList;
	private PullToRefreshLayout pLayout;
	
	/**
	 * Pages are numbered from 1. mTotalPage comes from the reply's pagecount and stays 0 until a
	 * reply has been parsed.
	 */
	private int mCurrentPage = 1;
	private int mTotalPage = 0;
	/**
	 * Chooses which finish call stopLoad makes. The first load in getWidget runs with false, so it
	 * ends through loadmoreFinish.
	 */
	private boolean isRefresh = false;
	private String dealdate;
	private MyTeamMineRecordDetailDayAdapter myTeamRecordDetailDayAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dealdate = getIntent().getStringExtra("dealdate");
		initActivity("我的"+dealdate+"贡献值记录", R.color.green_blue, R.layout.common_bar_title, R.layout.wealth_my_team_mine_record_detail_day_layout);
		listviewDataList = new ArrayList<Map<String, String>>();
		getWidget();
		setListview();
	}
	
	private void getWidget(){
		myTeamGroupRecordDetailDay_lv = (PullableListView)findViewById(R.id.my_team_group_record_detail_day_lv);
		pLayout = (PullToRefreshLayout)findViewById(R.id.my_team_group_record_detail_day_layout);
		
		myTeamRecordDetailDayAdapter = new MyTeamMineRecordDetailDayAdapter(this, listviewDataList);
		myTeamGroupRecordDetailDay_lv.setAdapter(myTeamRecordDetailDayAdapter);
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				mCurrentPage = 1;
				// The rows are cleared before the request, so the refreshed first page replaces
				// the list instead of being appended to it.
				if (listviewDataList != null){
					listviewDataList.clear();
					myTeamRecordDetailDayAdapter.notifyDataSetChanged();
				}
				getData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				// The page is advanced before the request and stepped back if the request
				// fails.
				mCurrentPage++;
				getData();
			}
		});
		getData();
	}
	//根据时间查看个人记录
	protected void getData(){
		Map<String, Object> maps = new HashMap<String, Object>();
		
		maps.put("userid", UserInfoModel.getB_sid());
		maps.put("dealdate", getIntent().getStringExtra("dealdate"));
		// currentpage and pagesize together choose which ten entries of that day the server
		// returns.
		maps.put("currentpage", mCurrentPage);
		maps.put("pagesize", 10);
		
		String jsonDoc = XJson.mapToJsonObject(maps);
		
		new XHttpClient(MyTeamMineRecordDayDetail.this,true,"").mSetOnGetResultListener(
				new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int code, JSONObject json) {
						switch (code) {
						case 0:
							HYLog.i("MyTeamMineRecordDetail_Day",json.toString());
							try {
								// Each entry becomes a map of dealtime, valuefromtitle and
								// contributevalue strings. If an entry fails to parse, the rows
								// already added stay and the page counter is not stepped back.
								JSONArray jData = json.getJSONArray("personalReordList");
								mTotalPage = json.getInt("pagecount");
								for (int i = 0; i < jData.length(); i++) {
									JSONObject jNow = jData.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("dealtime", jNow.getString("dealtime"));
									map.put("valuefromtitle",jNow.getString("valuefromtitle"));
									map.put("contributevalue", jNow.getString("contributevalue"));
									listviewDataList.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							break;
						default:
							// For example, a load-more from page 2 to 3 that fails returns the
							// counter to 2, so the next pull asks for page 3 again. A failed
							// refresh keeps page 1.
							if (!isRefresh && mCurrentPage > 1) {
								mCurrentPage--;
							}
							break;
						}
						// Runs after success and failure alike, so the list redraws and the pull
						// gesture always ends.
						myTeamRecordDetailDayAdapter.notifyDataSetChanged();
						stopLoad();
					}
				}).execute("/client/wealth/getPersonalRecordsTime.do", jsonDoc);  //我的日记录
	}
	
	private void setListview() {
		// Builds the adapter only if getWidget has not already built it.
		if (myTeamRecordDetailDayAdapter == null) {
			myTeamRecordDetailDayAdapter = new MyTeamMineRecordDetailDayAdapter(
					this, listviewDataList);
			myTeamGroupRecordDetailDay_lv.setAdapter(myTeamRecordDetailDayAdapter);
		}
	}
	
	/**
	 * Adds one fixed row and then five more references to that same map, so all six rows share a
	 * single object.
	 */
	private void getListData(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("month", "4月");
		map.put("integral",  "200");
		listviewDataList.add(map);
		for (int i = 0; i < 5; i++) {
			listviewDataList.add(listviewDataList.get(0));
		}
		myTeamRecordDetailDayAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
	}
	public void stopLoad(){
		if(isRefresh){
			pLayout.refreshFinish(0);
		}else{
			pLayout.loadmoreFinish(0);
		}
	    // For example, with pagecount 3, reaching page 3 disables further loading. With pagecount
	    // 0 after a failed first load, page 1 already counts as the last page.
	    if(mCurrentPage >= mTotalPage){
	    	pLayout.setCanLoadMore(false);
	    }else{
	    	pLayout.setCanLoadMore(true);
	    }
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

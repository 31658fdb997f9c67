/*
 * Shows the current user's recharge history as a paged list with pull-to-refresh and pull-up
 * loading. onCreate binds one adapter to listviewDataList and requests data through getData, which
 * posts the user id, a page size of 10 and mCurrentPage. Each reply's rows go into that shared
 * list, with page 1 clearing it first, and then the adapter is told to redraw. stopLoad ends
 * whichever gesture isRefresh names and turns off load-more once the page count from pagecount is
 * reached.
 */
package cn.LormeRia.PetHelper.wealth.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.wealth.adapter.RechargeRecordAdapter;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值记录
 */
public class RechargeRecords extends BaseActivity implements View.OnClickListener
{

	/**
	 * 1-based page sent as currentpage: reset to 1 on refresh, raised on load-more, and stepped
	 * back if a later page fails.
	 */
	private int mCurrentPage = 1;
	/**
	 * Taken from the last parsed pagecount. It stays 0 until a reply is parsed.
	 */
	private int mTotalPage = 0;
	/**
	 * The adapter renders this same list object, so rows are changed in place and then announced
	 * with notifyDataSetChanged.
	 */
	private List<Map<String,String>>listviewDataList;
	private PullToRefreshLayout pLayout;
	private PullableListView rechargeRecord_Lv;
	/**
	 * Picks refreshFinish or loadmoreFinish in stopLoad and blocks the page rollback. The first
	 * load runs with false, so it ends through the load-more path.
	 */
	private boolean isRefresh = false;
	private RechargeRecordAdapter rechargeRecordAdapter = null;
	private TextView noData_Tv;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		initActivity("充值记录",R.color.green_blue, R.layout.common_bar_title, R.layout.recharge_records_layout);
		listviewDataList = new ArrayList<>();
		rechargeRecord_Lv = (PullableListView)findViewById(R.id.recharge_record_lv);
		noData_Tv = (TextView)findViewById(R.id.recharge_no_data_tv);
		pLayout = (PullToRefreshLayout)findViewById(R.id.recharge_record_lv_layout);
		// Must follow the list's creation, because the adapter keeps that list reference.
		setListview();
		getData();
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(
					PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				// A refresh starts over at page 1, so load-more is enabled again in case the last
				// page had turned it off.
				pLayout.setCanLoadMore(true);
				mCurrentPage = 1;
				listviewDataList.clear();
				getData();
				if(noData_Tv.getVisibility() != View.INVISIBLE){
					noData_Tv.setVisibility(View.GONE);
				}
				if(listviewDataList != null){
					listviewDataList.clear();
					rechargeRecordAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onLoadMore(
					PullToRefreshLayout pullToRefreshLayout) {
				if(noData_Tv.getVisibility() != View.INVISIBLE){
					noData_Tv.setVisibility(View.GONE);
				}

				isRefresh = false;
				mCurrentPage++;
				getData();
			}
		});
		getData();
	}

	/**
	 * 初始化数据及listveiw适配器的方法
	 */
	private void setListview() {
		if(rechargeRecordAdapter == null){
			rechargeRecordAdapter = new RechargeRecordAdapter(RechargeRecords.this,listviewDataList);
			rechargeRecord_Lv.setAdapter(rechargeRecordAdapter);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	@Override
	public void onClick(View v)
	{

	}

	/**
	 * 获取数据方法
	 */
	protected void getData() {

		// Request body: the UserInfoModel user id, 10 rows per page and the page to fetch, turned
		// into a JSON string by XJson.
		Map<String,Object> map = new HashMap<>();
		map.put("userid",UserInfoModel.getB_sid());
		map.put("pagesize", 10);
		map.put("currentpage", mCurrentPage);
		String string = XJson.mapToJsonObject(map);
		XHttpClient xHttpClient = new XHttpClient(this, true, "");
		xHttpClient.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int result, JSONObject object) {
				if (result == 0) {
					HYLog.i("rechargeRecord",object.toString());
					try {
						// A response for page 1 replaces the list; later pages append their rows.
						if (mCurrentPage == 1) {
							listviewDataList.clear();
						}
						// A missing or non-numeric pagecount throws before any row is added, so
						// no rows from this page are added. A bad row field stops the loop but
						// keeps the earlier rows.
						mTotalPage = Integer.parseInt(object.getString("pagecount"));
						JSONArray jsonArray = object.getJSONArray("scoreChangeList");
						for(int i=0;i<jsonArray.length();i++){
							List<String> tempList = new ArrayList<>();
							JSONObject j = jsonArray.getJSONObject(i);
							Map<String,String > map = new HashMap<>();
							map.put("createtime",j.getString("createtime"));
							map.put("fee",j.getString("fee"));
							map.put("score",j.getString("score"));
							listviewDataList.add(map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (result == XHttpClient.err_nodate) {
					// The hint appears only when nothing is listed, so an empty later page leaves
					// the earlier rows visible.
					if (listviewDataList.size()==0) {
						noData_Tv.setVisibility(View.VISIBLE);
					}
				}
				// A failed load-more steps the page back so the next pull-up asks for it again.
				// For example, a failure on page 3 sets mCurrentPage to 2, and the next pull-up
				// requests 3.
				if (result != 0 && !isRefresh && mCurrentPage > 1) {
					mCurrentPage--;
				}
				// Runs for every result code, so the gesture ends even when the request failed.
				rechargeRecordAdapter.notifyDataSetChanged();
				stopLoad();
			}
		});
		xHttpClient.execute("/client/wealth/getRechargeChanges.do", string);
	}

	public void stopLoad() {
		// 0: finished successfully
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
			// With pagecount 3, finishing page 3 gives 3 >= 3 and pull-up is disabled. If
			// pagecount was never parsed, mTotalPage is 0 and the first load-more finish disables
			// it.
			if(mCurrentPage >= mTotalPage) {
				pLayout.setCanLoadMore(false);
			}
		}
	}
}

/*
 * Shows a paged, pull-to-refresh list of contribution records for the signed-in user, or for the
 * groupId passed to the host activity, chosen by the intent's flag extra. Setting up the view
 * starts a chain of requests: fetch a server time string, decide from the "settings" preferences
 * whether a cached value for today can be reused or must be fetched, and only then load page 1.
 * For type 1, today's value is added to the first record on page 1, and tapping a row opens a
 * detail screen for that row's month. The refresh listeners, getData and stopLoad share the paging
 * fields mCurrentPage, mTotalPage and isRefresh.
 */
package cn.LormeRia.PetHelper.wealth.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.wealth.activity.MyTeamMineRecordDetail;
import cn.LormeRia.PetHelper.wealth.adapter.MyTeamMineRecordAdapter;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 个人日常记录
 */
@SuppressLint("ValidFragment")
public class MyTeamMineRecordFragment extends Fragment{
	private PullableListView myTeamMineRecord_Lv;
	private MyTeamMineRecordAdapter myTeamMineRecordAdapter;
	private PullToRefreshLayout pLayout;

	private List<Map<String, String>> listData;

	/**
	 * Page number sent by getData. It is reset to 1 on refresh, raised by one on load more, and
	 * lowered again when a load-more request fails.
	 */
	private int mCurrentPage = 1;
	/**
	 * Taken from "pagecount" in the last successful response. While it is still 0, a failed first
	 * load makes stopLoad turn off load more, because 1 >= 0.
	 */
	private int mTotalPage = 0;
	/**
	 * Tells stopLoad whether to finish the refresh header or the load-more footer.
	 */
	private boolean isRefresh = false;

	private int type;
	
	private TextView contrbutevalue; //个人累计贡献
	private TextView groupcontrbutevalue; //团队累计贡献
	
	private BaseApplication baseApp;
	
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Mirrors the "ifRecord" preference, which is set to true only after today's value was fetched
	 * successfully.
	 */
	private boolean isRecord = false;
	
	/**
	 * todayData holds the time string from getNowTime.do and is compared with the cached
	 * "todayData". todayValue is the amount added to the first record.
	 */
	private String todayData = ""; 
	private int todayValue = 0;
	
	/**
	 * Keeps type in the arguments as well, so onCreateView can read it back from there.
	 */
	public MyTeamMineRecordFragment(int type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	public MyTeamMineRecordFragment() {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		type = getArguments().getInt("type");
		return inflater.inflate(R.layout.myteam_mine_record, container, false);
	}
	
	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		sharedPreferences = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		baseApp = (BaseApplication) getActivity().getApplication();
		listData = new ArrayList<Map<String,String>>();
		myTeamMineRecord_Lv = (PullableListView) v.findViewById(R.id.myteam_mine_record_listview);
		pLayout = (PullToRefreshLayout) v.findViewById(R.id.myteam_mine_record_layout);
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener(){

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Clearing the list before fetching makes page 1 replace the old rows instead of
				// being appended to them. Load more is switched back on because stopLoad may have
				// turned it off.
				isRefresh = true;
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				if(listData != null){
					listData.clear();
					myTeamMineRecordAdapter.notifyDataSetChanged();
				}
				getData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				// The next page is appended to listData, because getData only adds rows and never
				// clears them.
				mCurrentPage += 1;
				getData();
			}
			
		});
		
		myTeamMineRecord_Lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Only type 1 lists open a detail screen. arg2 is the row position and is used
				// directly as the index into listData.
				if(type == 1){
					Intent intent = new Intent(getActivity(), MyTeamMineRecordDetail.class);
					intent.putExtra("monthDetail", listData.get(arg2).get("statismonth"));
					intent.putExtra("position", arg2);
					startActivity(intent);
				}
			}
		});
		
		super.onViewCreated(v, savedInstanceState);
		// getTodayData starts the request chain that ends in getData, whose callback calls
		// notifyDataSetChanged on the adapter that setDataList creates here.
		getTodayData();
		setDataList();
	}
	
	/**
	 * 获取当前时间
	 */
	private void getTodayData(){
		HYLog.i("tagg", "123456789========123456");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("currentpage", 1);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(getActivity(),false,"");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			
			@Override
			public void mOnResult(int result, JSONObject response) {
				HYLog.i("tagg", "todaydata+" + response.toString());
				if(result == 0){
					try {
						todayData = response.getString("nowTime");
						HYLog.i("tagg","todaydata+" + todayData);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// If the time request fails, todayData falls back to the application's own
					// value. A failed parse of a successful response leaves the previous value in
					// place.
					todayData = baseApp.todayData();
				}
				// On first use the key is written as false, so later runs find it and choose the
				// fetch path until a fetch succeeds.
				if(sharedPreferences.contains("ifRecord")){
					isRecord = sharedPreferences.getBoolean("ifRecord", false);
				}else{
					isRecord = false;
					editor.putBoolean("ifRecord", false);
					editor.commit();
					
				}
				if(isRecord){
					getTodayRecord();
				}else{
					getTodayValue();
				}
				
				
			}
		});
		client.execute("/client/wealth/getNowTime.do", jsonDoc);
		
	}
	
	/**
	 * 获取当天的记录
	 */
	private void getTodayRecord() {
		String today_data = sharedPreferences.getString("todayData", "");
		HYLog.i("tagg",today_data+"+"+todayData);
		// The cached value is reused only when both the stored userId and the stored date match.
		// For example, if a different user signs in, the value is fetched again even when the date
		// is the same.
		if(UserInfoModel.getB_sid().equals(sharedPreferences.getString("userId", ""))){
			HYLog.i("tagg","-=-=-=-=-1");
			if(today_data.equals(todayData)){
				HYLog.i("tagg","-=-=-=-=-2");
				todayValue = sharedPreferences.getInt("todayValue", 0);
				getData();
			}else{
				HYLog.i("tagg","-=-=-=-=-3");
				getTodayValue();
			}
		}else{
			HYLog.i("tagg","-=-=-=-=-4");
			getTodayValue();
		}
	}
	
	/**
	 * 获取当天的值
	 */
	private void getTodayValue(){
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg",jsonDoc.toString());
		XHttpClient client = new XHttpClient(getActivity(), true, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int result, JSONObject response) {
				HYLog.i("tagg","todayvalue+"+response.toString());
				if(result == 0){
					try {
						// On success the cache stores "dealdate" from this response as its date,
						// and getTodayRecord later compares that with the server time string.
						JSONObject j = response.getJSONObject("personalRecords");
						todayValue = j.getInt("contributevalue");
						HYLog.i("tagg","当天贡献值作为比较+" + todayValue);
						editor.putBoolean("ifRecord", true);
						editor.putString("userId", UserInfoModel.getB_sid());
						editor.putString("todayData", j.getString("dealdate"));
						editor.putInt("todayValue", todayValue);
						editor.commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else{
					// On failure the value becomes 0 and ifRecord is stored as false, so the next
					// launch tries the request again.
					todayValue = 0;
					editor.putBoolean("ifRecord", false);
					editor.putString("userId", UserInfoModel.getB_sid());
					editor.putString("todayData", todayData);
					editor.putInt("todayValue", todayValue);
					editor.commit();
				}
				// getData runs on success and on failure alike, so the list always loads after
				// this request.
				getData();
			}
		});
		client.execute("/client/wealth/getNowDateCon.do", jsonDoc);
	}

	/**
	 * 设置数据列表
	 */
	private void setDataList() {
		myTeamMineRecordAdapter = new MyTeamMineRecordAdapter(getActivity(),listData,type);
		myTeamMineRecord_Lv.setAdapter(myTeamMineRecordAdapter);
	}

	/**
	 * 获取个人日常记录
	 */
	protected void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		if(getActivity().getIntent().getStringExtra("flag").equals("1")){ //flag 为 1 时查询自己的记录，否则查询 groupId 的记录
			map.put("userid", UserInfoModel.getB_sid());
		}else{
			map.put("userid",getActivity().getIntent().getStringExtra("groupId"));
		}
		// Ten rows per page. The value of mCurrentPage decides which slice the server returns.
		map.put("pagesize", 10);
		map.put("currentpage", mCurrentPage);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(getActivity(), true, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int result, JSONObject response) {
				HYLog.i("PersonalRecords", response.toString());
				if(result == 0){
					try {
						// If a row is missing one of its keys, the exception stops the loop, but
						// the rows added before it stay in the list.
						mTotalPage = response.getInt("pagecount");
						JSONArray j = response.getJSONArray("personalReordList");
						for(int i = 0;i < j.length();i++){
							JSONObject jb = j.getJSONObject(i);
							Map<String,String> mapJ = new HashMap<String, String>();
							mapJ.put("statismonth", jb.getString("statismonth"));
							mapJ.put("contributevalue", jb.getString("contributevalue"));
							mapJ.put("contributeScore", jb.getString("contributeScore"));
							listData.add(mapJ);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					HYLog.i("tagg","listdata+"+ listData.size()+"+"+todayValue+"+"+(listData.size() > 0 ? Integer.parseInt(listData.get(0).get("contributevalue")) : ""));
					// 当天贡献值只在第一页加载时累加到第一条记录
					if(listData.size() > 0 && type == 1 && mCurrentPage == 1){
						Integer a = Integer.parseInt(listData.get(0).get("contributevalue"));
						Map<String,String> map = listData.get(0);
						String b = String.valueOf(a + todayValue);
						map.put("contributevalue", b+"");
					}
					
				}
				// Rolls back a failed load more so that the next pull asks for the same page
				// again. For example, if page 3 fails, mCurrentPage goes back to 2.
				if (result != 0 && !isRefresh && mCurrentPage > 1) {
					mCurrentPage--;
				}
				myTeamMineRecordAdapter.notifyDataSetChanged();
				stopLoad();
			}
		});
		client.execute("/client/wealth/getPersonalRecords.do", jsonDoc);
	}
	
	/** 停止加载 */
	public void stopLoad() {
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
			// Once the last page is shown, load more is turned off. For example, with mCurrentPage
			// 3 and mTotalPage 3 it is disabled until the next refresh.
			if (mCurrentPage >= mTotalPage) {
				pLayout.setCanLoadMore(false);
			}
		}
	}

}

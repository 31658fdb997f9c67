/*
 * Shows the current user's joined activities as a paged, pull-to-refresh list with three sort tabs
 * and a multi-select delete mode. getWidget binds the views, attaches the adapter to goodsData and
 * loads page 1 through getData, whose callback appends rows and calls stopLoad to end the pull
 * gesture. Refresh, load-more, the tabs and a successful delete all change the shared paging
 * fields (mCurrentPage, isRefresh, orderType) before calling getData. The selection count and the
 * comma-joined id list are rebuilt by getDelectNum from each row's "checked" flag.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.found.adapter.JoinAdapter;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryDetailActivity;
import cn.LormeRia.PetHelper.utils.HYLog;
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

@SuppressLint("ResourceAsColor")
public class JoinActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each row holds the string keys name, location, url, prodId, checked, type and orderId; the
	 * adapter is built on this same list, so it must be created before setData runs.
	 */
	private PullableListView joinListView;
	private List<Map<String, String>> goodsData;
	private JoinAdapter joinAdapter;
	private PullToRefreshLayout joinLayout;

	/**
	 * Chooses how stopLoad ends a request: true finishes the pull-down refresh, false finishes
	 * load-more and may turn it off.
	 */
	private boolean isRefresh = false;
	/**
	 * One-based page requested by getData; stopLoad compares it with mTotalPage, the "pagecount"
	 * from the last successful response.
	 */
	private int mCurrentPage = 1;
	private int mTotalPage = 0;
	private int flag = 0;
	private RelativeLayout defaultLayout;
	private RelativeLayout popLayout;
	private RelativeLayout timeLayout;
	private TextView txtvDefault;
	private TextView txtvTime;
	private TextView txtvPop;
	private TextView txtvDelect;
	private ImageView imgvSelect;
	private LinearLayout joinLine;
	private LinearLayout historyLayout;
	/**
	 * True while delete mode is on; item clicks then toggle selection instead of opening details.
	 */
	private boolean delect = false;
	private ImageView barimg;
	private TextView barTxt;
	private RelativeLayout delectLayout;
	private boolean isSelectAll = false;
	/**
	 * Count of checked rows and their orderIds joined by commas, both rebuilt by getDelectNum and
	 * sent by delect.
	 */
	private int select = 0;
	/**
	 * Sort sent to the server: "1" for the default tab, "2" for time, "3" for popularity.
	 */
	private String orderType = "1";
	private LinearLayout titleLayout;
	private String idString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("已参与", R.color.green_blue, R.layout.common_bar_title,
				R.layout.found_join);
		getWidget();

	}

	private void setData() {
		joinAdapter = new JoinAdapter(this, goodsData);
		joinListView.setAdapter(joinAdapter);
	}

	private void getWidget() {
		goodsData = new ArrayList<Map<String, String>>();
		barimg = (ImageView) findViewById(R.id.bar_right_img);
		barimg.setImageResource(R.drawable.delect_white);
		barimg.setVisibility(View.VISIBLE);
		barTxt = (TextView) findViewById(R.id.bar_right_txt);
		barTxt.setText(getResources().getString(R.string.cancel));
		txtvDefault = (TextView) findViewById(R.id.join_default_txt);
		txtvTime = (TextView) findViewById(R.id.join_time_txt);
		txtvPop = (TextView) findViewById(R.id.join_popularity_txt);
		imgvSelect = (ImageView) findViewById(R.id.join_delect_select_img);
		txtvDelect = (TextView) findViewById(R.id.join_delect_txt);
		txtvDelect.setText("删除(" + select + ")");
		txtvDelect.setOnClickListener(this);
		imgvSelect.setOnClickListener(this);
		txtvDefault.setOnClickListener(this);
		txtvTime.setOnClickListener(this);
		txtvPop.setOnClickListener(this);
		joinListView = (PullableListView) findViewById(R.id.join_goodslist_listview);
		joinListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In delete mode a tap flips "checked" and recounts. Otherwise a row whose numeric
				// "type" (the server's prodStatus) is not 0 opens the detail screen with its
				// prodId; type 0 rows ignore the tap.
				if (delect) {
					// toggle the item's checked state between "0" and "1"
					int txt = Math.abs(Integer.parseInt(goodsData
							.get(position).get("checked")) - 1);
					goodsData.get(position).put("checked",
							new StringBuilder(String.valueOf(txt)).toString());
					joinAdapter.notifyDataSetChanged();
					getDelectNum();
				} else if (Integer.parseInt(goodsData.get(position).get("type")) != 0) {
					Intent intent = new Intent(JoinActivity.this,
							PeripheryDetailActivity.class);
					intent.putExtra(PeripheryDetailActivity.ID, goodsData.get(position).get(
							"prodId"));
					startActivity(intent);
				}
			}
		});
		joinLayout = (PullToRefreshLayout) findViewById(R.id.join_goodslist_layout);
		joinLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// A refresh discards all rows and the selection, goes back to page 1 and turns
				// load-more back on, since stopLoad may have turned it off.
				if (goodsData != null) {
					goodsData.clear();
					joinAdapter.notifyDataSetChanged();
				}
				select = 0;
				idString = "";
				txtvDelect.setText("删除(0)");
				isRefresh = true;
				joinLayout.setCanLoadMore(true);
				mCurrentPage = 1;
				getData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				// The page is bumped before the request; the result callback steps it back if a
				// later page fails.
				mCurrentPage++;
				getData();
			}

		});

		// The default tab starts selected with its underline colored, matching orderType "1".
		txtvDefault.setSelected(true);
		delectLayout = (RelativeLayout) findViewById(R.id.join_delect_layout);
		joinLine = (LinearLayout) findViewById(R.id.join_line);
		titleLayout = (LinearLayout) findViewById(R.id.join_layout);
		joinLine.getChildAt(0).setBackgroundResource(R.color.find_detail_color);
		historyLayout = (LinearLayout) findViewById(R.id.found_history_layout);
		historyLayout.setOnClickListener(this);
		barimg.setOnClickListener(this);
		barTxt.setOnClickListener(this);
		// setData has to run before getData so that the callback's notifyDataSetChanged has an
		// adapter.
		setData();
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both bar controls toggle delete mode and tell the adapter through setSelectAll; only the
		// text control's exit branch hides the delete bar.
		case R.id.bar_right_img:
			if (delect) {
				delect = false;
				joinAdapter.setSelectAll(delect);
				joinAdapter.notifyDataSetChanged();
				barimg.setVisibility(View.VISIBLE);
				barTxt.setVisibility(View.GONE);
			} else {
				delect = true;
				joinAdapter.setSelectAll(delect);
				joinAdapter.notifyDataSetChanged();
				delectLayout.setVisibility(View.VISIBLE);
				barimg.setVisibility(View.GONE);
				barTxt.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.bar_right_txt:
			if (delect) {
				delect = false;
				joinAdapter.setSelectAll(delect);
				joinAdapter.notifyDataSetChanged();
				barimg.setVisibility(View.VISIBLE);
				delectLayout.setVisibility(View.GONE);
				barTxt.setVisibility(View.GONE);
			} else {
				delect = true;
				joinAdapter.setSelectAll(delect);
				joinAdapter.notifyDataSetChanged();
				barimg.setVisibility(View.GONE);
				barTxt.setVisibility(View.VISIBLE);
			}
			break;
		// Switching tabs resets the list, selection and paging like a refresh, but keeps isRefresh
		// false so stopLoad takes the load-more path.
		case R.id.join_default_txt:
			if (goodsData != null) {
				goodsData.clear();
				joinAdapter.notifyDataSetChanged();
			}
			select = 0;
			idString = "";
			txtvDelect.setText("删除(0)");
			mCurrentPage = 1;
			isRefresh = false;
			joinLayout.setCanLoadMore(true);
			flag = 0;
			orderType = "1";
			selectTab(flag);
			getData();
			break;
		case R.id.join_time_txt:
			if (goodsData != null) {
				goodsData.clear();
				joinAdapter.notifyDataSetChanged();
			}
			select = 0;
			idString = "";
			txtvDelect.setText("删除(0)");
			mCurrentPage = 1;
			isRefresh = false;
			joinLayout.setCanLoadMore(true);
			flag = 1;
			selectTab(flag);
			orderType = "2";
			getData();
			break;
		case R.id.join_popularity_txt:
			if (goodsData != null) {
				goodsData.clear();
				joinAdapter.notifyDataSetChanged();
			}
			select = 0;
			idString = "";
			txtvDelect.setText("删除(0)");
			mCurrentPage = 1;
			isRefresh = false;
			joinLayout.setCanLoadMore(true);
			flag = 2;
			orderType = "3";
			selectTab(flag);
			getData();
			break;
		case R.id.found_history_layout:
			Intent intent = new Intent(JoinActivity.this, HistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.join_delect_select_img:
			// isSelectAll is flipped here, and getDelectNum then sets it again from the actual
			// count.
			if (isSelectAll) {
				isSelectAll = false;
				selectAll(isSelectAll);
			} else {
				isSelectAll = true;
				selectAll(isSelectAll);
			}
			getDelectNum();
			break;
		case R.id.join_delect_txt:
			// Deleting with nothing checked only shows a toast; no request is sent.
			if (select > 0) {
				delect();
			} else {
				HYToast.show(JoinActivity.this, "请选择活动");
			}
			break;
		default:
			break;
		}
	}

	protected void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		map.put("orderType", orderType);
		// The page size is fixed at 10, and mTotalPage comes back as "pagecount" in the response.
		map.put("pagesize", 10);
		map.put("currentpage", mCurrentPage);

		String mJson = XJson.mapToJsonObject(map);
		new XHttpClient(JoinActivity.this, true, "").mSetOnGetResultListener(
				new XHttpClient.mGetResultListener() {

					@Override
					public void mOnResult(int code, JSONObject jsonObject) {
						if (code == 0) {
							try {
								// A JSON error partway through keeps the rows already added from
								// this page; every new row starts unchecked.
								mTotalPage = jsonObject.getInt("pagecount");
								JSONArray array = jsonObject
										.getJSONArray("lActivity");
								for (int i = 0; i < array.length(); i++) {
									JSONObject json = array.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("name",
											json.getString("prodTitle"));
									map.put("location",
											json.getString("areaDetail"));
									map.put("url",
											json.getString("simpleAddress"));
									map.put("prodId", json.getString("prodId"));
									map.put("checked", "0");
									map.put("type",
											json.getString("prodStatus"));
									map.put("orderId",
											json.getString("orderId"));
									goodsData.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else if (mCurrentPage > 1) {
							// A failed page is asked for again on the next load-more.
							mCurrentPage--;
						}
						// This runs for success and failure alike, so the pull gesture always
						// ends.
						joinAdapter.notifyDataSetChanged();
						stopLoad();
					}
				}).execute(
				"/client/surrounding/getJoinedActivityList.do",
				mJson);
	}

	private void getDelectNum() {

		List<String> numberList = new ArrayList<String>();
		idString = "";
		select = 0;
		StringBuffer num = new StringBuffer();
		// For example, if the rows with orderIds "7" and "9" are checked, select becomes 2 and
		// idString becomes "7,9" after the trailing comma is cut.
		for (int i = 0; i < goodsData.size(); i++) {
			if (Integer.parseInt((goodsData.get(i).get("checked"))) == 1) {
				numberList.add(goodsData.get(i).get("orderId"));
			}
		}
		select = numberList.size();
		if (select > 0) {
			for (int i = 0; i < select; i++) {
				num.append(numberList.get(i)).append(",");
			}
			idString = num.substring(0, num.length() - 1);
		}
		txtvDelect.setText("删除(" + select + ")");
		// With an empty list the count 0 equals the size 0, so the all-selected icon shows and
		// isSelectAll becomes true.
		if (select == goodsData.size()) {
			imgvSelect.setImageResource(R.drawable.found_checked_img);
			isSelectAll = true;
		} else {
			imgvSelect.setImageResource(R.drawable.found_uncheckde_img);
			isSelectAll = false;
		}
	}

	private void delect() {
		Map<String, Object> map = new HashMap<String, Object>();
		// The ids sent under "prodId" are the orderIds collected by getDelectNum, not the rows'
		// prodId values.
		map.put("delType", 1);
		map.put("prodId", idString);
		String mJson = XJson.mapToJsonObject(map);
		new XHttpClient(JoinActivity.this, false, "").mSetOnGetResultListener(
				new XHttpClient.mGetResultListener() {

					@Override
					public void mOnResult(int code, JSONObject jsonObject) {
						// A non-zero code leaves the list and the selection as they were.
						if (code == 0) {
							HYLog.i("tagg", "join=" + jsonObject.toString());
							// After a successful delete the rows are cleared and reloaded. The
							// reload starts again from the first page with the current orderType,
							// and stopLoad follows the last isRefresh value.
							goodsData.clear();
							joinAdapter.notifyDataSetChanged();
							select = 0;
							isSelectAll = false;
							imgvSelect.setImageResource(R.drawable.found_uncheckde_img);
							mCurrentPage = 1;
							joinLayout.setCanLoadMore(true);
							getData();
							txtvDelect.setText("删除(0)");
						}

					}
				}).execute("/client/surrounding/delJhl.do",
				mJson);
	}

	/**
	 * Sets every row's "checked" to "1" or "0" and updates the icon, but leaves select and
	 * idString as they were; callers run getDelectNum afterwards.
	 */
	private void selectAll(boolean flag) {
		if (flag) {
			for (int i = 0; i < goodsData.size(); i++) {
				goodsData.get(i).put("checked", "1");
			}
			joinAdapter.notifyDataSetChanged();
			imgvSelect.setImageResource(R.drawable.found_checked_img);
		} else {
			for (int i = 0; i < goodsData.size(); i++) {
				goodsData.get(i).put("checked", "0");
			}
			joinAdapter.notifyDataSetChanged();
			imgvSelect.setImageResource(R.drawable.found_uncheckde_img);
		}
	}

	/**
	 * Load-more is turned off once the current page reaches the total. For example, with pagecount
	 * 3 it stops after page 3; with pagecount 0 it stops after the first load.
	 */
	public void stopLoad() {
		if (isRefresh) {
			joinLayout.refreshFinish(0);

		} else {
			joinLayout.loadmoreFinish(0);
			if (mCurrentPage >= mTotalPage) {
				joinLayout.setCanLoadMore(false);
			}
		}
	}

	/**
	 * The tabs sit at even child indexes 0, 2 and 4 of titleLayout and match underline i/2 in
	 * joinLine. For example, pos 1 selects child 2 and colors underline 1, and underlines 0 and 2
	 * turn white. Children at odd indexes are only deselected.
	 */
	private void selectTab(int pos) {

		for (int i = 0; i < 5; i++) {
			if (i == pos * 2) {
				joinLine.getChildAt(pos).setBackgroundResource(
						R.color.find_detail_color);
				titleLayout.getChildAt(i).setSelected(true);
			} else {
				if (i % 2 == 0) {
					joinLine.getChildAt(i / 2).setBackgroundResource(
							R.color.white);
				}
				titleLayout.getChildAt(i).setSelected(false);
			}
		}

	}
}

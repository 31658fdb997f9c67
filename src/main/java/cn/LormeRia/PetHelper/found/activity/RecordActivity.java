/*
 * Shows the user's browsing history as a paged pull-to-refresh list and lets them pick entries and
 * delete them on the server. getWidget wires the views and listeners, attaches the adapter over
 * goodsData and requests page one. getData appends each page's rows to that shared list, and
 * stopLoad ends the pull animation and turns off load-more on the last page. A delete mode,
 * switched from the title bar, makes row taps flip each row's checked flag instead of opening
 * details. getDelectNum recounts the checked rows into select and idString, which delect sends
 * before reloading from page one.
 */
package cn.LormeRia.PetHelper.found.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.found.adapter.RecordAdapter;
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

/**
 * 浏览记录
 */
public class RecordActivity extends BaseActivity implements View.OnClickListener {
	private PullableListView recordListView;
	private PullToRefreshLayout recordLayout;
	private RecordAdapter recordAdapter;
	private RelativeLayout delectLayout;
	private ImageView barimg, imgvSelect;
	private TextView barTxt, txtvDelect;
	/**
	 * Each row map holds name, location, time, type (prodStatus), checked as "0" or "1", prodId
	 * taken from the response's accessId, and id taken from its prodId; the adapter shares this
	 * list, so it must be notified after every change.
	 */
	private List<Map<String, String>> goodsData;
	/**
	 * True while a pull-down refresh is in flight and false during load-more; stopLoad and the
	 * failure path of getData branch on it.
	 */
	private boolean isRefresh = false;
	/**
	 * mCurrentPage is the page last requested, starting at 1; mTotalPage holds the server's
	 * pagecount once a page arrives.
	 */
	private int mCurrentPage = 1, mTotalPage = 0, flag = 0;
	/**
	 * delect is true in multi-select delete mode; isSelectAll mirrors whether every row is
	 * checked.
	 */
	private boolean delect = false, isSelectAll = false;
	/**
	 * select counts the checked rows and idString joins their prodId values; getDelectNum rebuilds
	 * both.
	 */
	private int select = 0;
	private String idString = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("浏览记录", R.color.green_blue, R.layout.common_bar_title,
				R.layout.found_record);
		getWidget();
	}

	private void getWidget() {
		goodsData = new ArrayList<Map<String, String>>();
		barimg = (ImageView) findViewById(R.id.bar_right_img);
		barimg.setImageResource(R.drawable.delect_white);
		barimg.setVisibility(View.VISIBLE);
		barTxt = (TextView) findViewById(R.id.bar_right_txt);
		barTxt.setText(getResources().getString(R.string.cancel));
		imgvSelect = (ImageView) findViewById(R.id.record_delect_select_img);
		txtvDelect = (TextView) findViewById(R.id.record_delect_txt);
		txtvDelect.setText("删除(" + select + ")");
		txtvDelect.setOnClickListener(this);
		imgvSelect.setOnClickListener(this);
		recordListView = (PullableListView) findViewById(R.id.record_goodslist_listview);
		recordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (delect) {
					// 删除多选模式下切换选中状态
					int checked = Math.abs(Integer.parseInt(goodsData.get(
							position).get("checked")) - 1);
					// abs(checked - 1) flips "0" to 1 and "1" to 0; getDelectNum then recounts the
					// selection and updates the select-all icon.
					goodsData.get(position).put("checked", checked + "");
					recordAdapter.notifyDataSetChanged();
					getDelectNum();
				} else {
					// Outside delete mode, rows whose type is "0" are not opened; any other type
					// opens the detail screen with the row's id value.
					if (Integer.parseInt(goodsData.get(position).get("type")) != 0) {
						Intent intent = new Intent(RecordActivity.this,
								PeripheryDetailActivity.class);
						intent.putExtra(PeripheryDetailActivity.ID, goodsData.get(position).get("id"));
						startActivity(intent);
					}
				}
			}
		});
		recordLayout = (PullToRefreshLayout) findViewById(R.id.record_goodslist_layout);
		recordLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						// Refresh starts from scratch: the list is emptied and the selection
						// counters are zeroed before page 1 is requested, so the append in getData
						// does not duplicate rows.
						if (goodsData != null) {
							goodsData.clear();
							recordAdapter.notifyDataSetChanged();
						}
						select = 0;
						idString = "";
						txtvDelect.setText("删除(" + select + ")");
						isRefresh = true;
						// Re-enabled because stopLoad may have switched load-more off after the
						// last page.
						recordLayout.setCanLoadMore(true);
						mCurrentPage = 1;
						getData();
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						isRefresh = false;
						// The page is advanced before the request, and getData steps it back if
						// the request fails.
						mCurrentPage++;
						getData();
					}
				});
		delectLayout = (RelativeLayout) findViewById(R.id.record_delect_layout);
		barimg.setOnClickListener(this);
		barTxt.setOnClickListener(this);
		// The adapter must exist before getData runs, since the result callback notifies it.
		setData();
		getData();
	}

	private void setData() {
		recordAdapter = new RecordAdapter(this, goodsData);
		recordListView.setAdapter(recordAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The cancel text leaves delete mode and hides the bottom delete bar; outside delete mode
		// it enters the mode without showing that bar.
		case R.id.bar_right_txt:
			if (delect) {
				delect = false;
				recordAdapter.setSelectAll(delect);
				recordAdapter.notifyDataSetChanged();
				barimg.setVisibility(View.VISIBLE);
				delectLayout.setVisibility(View.GONE);
				barTxt.setVisibility(View.GONE);
			} else {
				delect = true;
				recordAdapter.setSelectAll(delect);
				recordAdapter.notifyDataSetChanged();
				barimg.setVisibility(View.GONE);
				barTxt.setVisibility(View.VISIBLE);
			}
			break;
		// The trash icon enters delete mode and shows the bottom delete bar together with the
		// cancel text.
		case R.id.bar_right_img:
			if (delect) {
				delect = false;
				recordAdapter.setSelectAll(delect);
				recordAdapter.notifyDataSetChanged();
				barimg.setVisibility(View.VISIBLE);
				barTxt.setVisibility(View.GONE);
			} else {
				delect = true;
				recordAdapter.setSelectAll(delect);
				recordAdapter.notifyDataSetChanged();
				delectLayout.setVisibility(View.VISIBLE);
				barimg.setVisibility(View.GONE);
				barTxt.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.record_delect_select_img:
			if (isSelectAll) {// 已全选取消全选
				isSelectAll = false;
				selectAll(isSelectAll);
			} else {// 未全选执行全选
				isSelectAll = true;
				selectAll(isSelectAll);
			}
			getDelectNum();
			break;
		case R.id.record_delect_txt:// 删除选中商品
			// select is only current after getDelectNum, which each row toggle and the select-all
			// button call.
			if (select > 0) {
				delect();
			} else {
				HYToast.show(this, "请选择商品");
			}
			break;
		}
	}

	protected void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userid", UserInfoModel.getB_sid());
		// Pages are requested ten rows at a time.
		map.put("pagesize", 10);
		map.put("currentpage", mCurrentPage);
		String jsonDoc = XJson.mapToJsonObject(map);

		new XHttpClient(this, true, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

					@Override
					public void mOnResult(int where, JSONObject obj) {
						// A where value of 0 is treated as success. Rows are appended, so a
						// load-more adds page N after the rows already shown.
						if (where == 0) {
							HYLog.i("tagg", "record+" + obj.toString());
							try {
								// If any field is missing, the exception ends the loop and keeps
								// the rows parsed before it.
								mTotalPage = obj.getInt("pagecount");
								JSONArray array = obj.getJSONArray("lActivity");
								for (int i = 0; i < array.length(); i++) {
									JSONObject jObj = array.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("name", jObj
											.getString("prodTitle"));
									map.put("location",
											jObj.getString("areaDetail"));
									map.put("checked", "0");
									map.put("time", jObj
											.getString("accessTime"));
									map.put("type",
											jObj.getString("prodStatus"));
									map.put("prodId",
											jObj.getString("accessId"));
									map.put("id", jObj.getString("prodId"));
									goodsData.add(map);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (goodsData.size() == 0) {
								HYToast.show(RecordActivity.this, "暂无数据");
							}
						} else if (!isRefresh && mCurrentPage > 1) {
							// A failed load-more rolls the page back, for example from 3 to 2, so
							// the next pull asks for page 3 again; a failed refresh keeps page 1.
							mCurrentPage--;
						}
						// This runs on success and failure alike, so the pull indicator is always
						// stopped.
						recordAdapter.notifyDataSetChanged();
						stopLoad();
					}
				}).execute(
						new String[] { "/client/surrounding/getLookActivityList.do",
								jsonDoc });
	}

	private void getDelectNum() {
		select = 0;
		idString = "";
		List<String> numberList = new ArrayList<String>();
		StringBuffer num = new StringBuffer();
		for (int i = 0; i < goodsData.size(); i++) {
			// Only rows marked "1" count; their prodId values, which came from accessId, become
			// the ids to delete.
			if (Integer.parseInt(goodsData.get(i).get("checked")) == 1) {
				numberList.add(goodsData.get(i).get("prodId"));
			}
		}
		select = numberList.size();
		if (select > 0) {
			for (int i = 0; i < select; i++) {
				num.append(numberList.get(i) + ",");
			}
			// Drops the trailing comma, so ids 7 and 9 give "7,9".
			idString = num.substring(0, num.length() - 1);
		}
		txtvDelect.setText("删除(" + select + ")");
		// With an empty list, select and size are both 0, so the select-all icon shows as checked.
		if (select == goodsData.size()) {
			// 已全选
			imgvSelect.setImageResource(R.drawable.found_checked_img);
			isSelectAll = true;
		} else {
			// 未全选
			imgvSelect.setImageResource(R.drawable.found_uncheckde_img);
			isSelectAll = false;
		}
	}

	private void delect() {
		HYLog.i("tagg", "====" + idString);
		Map<String, Object> map = new HashMap<String, Object>();
		// prodId carries the comma-joined list built by getDelectNum.
		map.put("delType", 3);
		map.put("prodId", idString);
		String jsonDoc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "delect+" + jsonDoc.toString());
		new XHttpClient(this, false, "")
				.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

					@Override
					public void mOnResult(int where, JSONObject obj) {
						if (where == 0) {
							HYLog.i("tagg", "join=" + obj.toString());
							// After a successful delete, the list is rebuilt from the server
							// rather than by removing rows locally; on failure nothing changes.
							goodsData.clear();
							recordAdapter.notifyDataSetChanged();
							select = 0;
							isSelectAll = false;
							imgvSelect.setImageResource(R.drawable.found_uncheckde_img);
							// 列表已清空，从第一页重新加载
							mCurrentPage = 1;
							recordLayout.setCanLoadMore(true);
							getData();
							txtvDelect.setText("删除(0)");
						}
					}
				}).execute(
						new String[] { "/client/surrounding/delJhl.do", jsonDoc });
	}

	/**
	 * Sets every row's checked flag to match selectAll and updates the icon; the caller then
	 * recounts with getDelectNum.
	 */
	private void selectAll(boolean selectAll) {
		if (selectAll) {
			for (int i = 0; i < goodsData.size(); i++) {
				goodsData.get(i).put("checked", "1");
			}
			recordAdapter.notifyDataSetChanged();
			imgvSelect.setImageResource(R.drawable.found_checked_img);
		} else {
			for (int i = 0; i < goodsData.size(); i++) {
				goodsData.get(i).put("checked", "0");
			}
			recordAdapter.notifyDataSetChanged();
			imgvSelect.setImageResource(R.drawable.found_uncheckde_img);
		}
	}

	/**
	 * 刷新分页
	 * */
	public void stopLoad() {
		if (isRefresh) {
			// 刷新成功
			recordLayout.refreshFinish(0);
		} else {
			// 加载成功
			recordLayout.loadmoreFinish(0);
			// Load-more stops once the requested page reaches the page count, for example page 3
			// of 3; after a refresh this check is skipped.
			if (mCurrentPage >= mTotalPage) {
				recordLayout.setCanLoadMore(false);
			}
		}
	}

}

/*
 * Shows a paged list of nearby activities that match a search keyword, fetched from the server for
 * the user's current city. onCreate takes the keyword from the launching intent, and getWidget
 * wires the back button, the pull-to-refresh layout, the list, the search box and the adapter,
 * then requests page 1. getSearchData appends each returned page of up to 10 items to listData,
 * which the adapter shares. Refresh, load-more and a new search each reset or advance mCurrentPage
 * before calling it. stopLoad ends the pull gesture and turns off load-more once the last page has
 * been reached.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.periphery.adapter.PeripheryClassifyAdapter;
import cn.LormeRia.PetHelper.utils.HYLog;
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

/**
 * @Description: 活动搜索结果
 *
 */
public class PeripherySearchResultActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView imgvBcak;

	private TextView txtvSearch, txtvNoEvent;

	private EditText txtvSearchEdit;

	private PullableListView searchList;

	private List<Map<String, String>> listData;

	private PeripheryClassifyAdapter searchAdapter;

	private PullToRefreshLayout pLayout;

	private boolean isRefresh = false;

	// 当前第几页
	private int mCurrentPage = 1;
	// 总页码
	private int mTotalPage = 0;

	private String searchData = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before any content view is set, so this
		// call must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.periphery_search_result);

		// The keyword passed in by the caller prefills the edit box and is also the first query
		// sent.
		searchData = getIntent().getStringExtra("searchData");

		getWidget();
	}

	// 获取界面组件
	private void getWidget() {
		// The adapter is built over this same list, so any add or clear made later shows up after
		// notifyDataSetChanged.
		listData = new ArrayList<Map<String, String>>();
		imgvBcak = (ImageView) findViewById(R.id.search_result_back_img);
		imgvBcak.setOnClickListener(this);

		pLayout = (PullToRefreshLayout) findViewById(R.id.periphery_search_result_layout);
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Refresh drops every loaded page and asks for page 1 again. isRefresh tells
				// stopLoad which gesture to finish.
				isRefresh = true;
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				if (listData != null) {
					listData.clear();
					searchAdapter.notifyDataSetChanged();
				}

				getSearchData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = false;
				// The page number is advanced before the request. If the request fails, the result
				// callback steps it back.
				++mCurrentPage;

				getSearchData();
			}
		});

		searchList = (PullableListView) findViewById(R.id.periphery_search_result_listview);
		searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(PeripherySearchResultActivity.this,
						PeripheryDetailActivity.class);
				// position indexes listData directly; the "id" key holds the server's prodId.
				intent.putExtra(PeripheryDetailActivity.ID, listData.get(position).get("id"));
				startActivity(intent);
			}
		});

		txtvSearch = (TextView) findViewById(R.id.search_result_search_btn);
		txtvSearch.setOnClickListener(this);

		txtvSearchEdit = (EditText) findViewById(R.id.search_result_search_txt);
		txtvSearchEdit.setText(searchData);

		txtvNoEvent = (TextView) findViewById(R.id.periphery_search_result_noevent_txt);

		// The adapter must exist before the first request, because the callback notifies it.
		setListData();

		getSearchData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_result_back_img:
			onBackPressed();
			break;

		case R.id.search_result_search_btn:
			// An empty keyword, or one equal to the current search, does nothing, so tapping again
			// does not reload the same results.
			if (txtvSearchEdit.getText().toString().equals("")
					|| txtvSearchEdit.getText().toString().equals(searchData)) {

			} else {
				searchData = txtvSearchEdit.getText().toString();
				// a new keyword starts again from the first page
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				if (listData != null) {
					listData.clear();
					searchAdapter.notifyDataSetChanged();
				}
				getSearchData();
			}
			break;
		default:
			break;
		}
	}

	private void setListData() {
		searchAdapter = new PeripheryClassifyAdapter(this, listData, 1, "", "");
		searchList.setAdapter(searchAdapter);
		searchAdapter.notifyDataSetChanged();
	}

	private void getSearchData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Request body: the city from UserLocation, the keyword, a 1-based page number and a fixed
		// page size of 10.
		map.put("areaCity", UserLocation.getUser_city());
		map.put("findKey", searchData);
		map.put("currentpage", mCurrentPage);
		map.put("pagesize", 10);

		String doc = XJson.mapToJsonObject(map);
		HYLog.i("tagg", "screen" + doc.toString());
		new XHttpClient(this, true, "").mSetOnGetResultListener(
				new XHttpClient.mGetResultListener() {

					@Override
					public void mOnResult(int ret, JSONObject mjs) {
						// Only ret 0 is treated as success; only then is mTotalPage refreshed from
						// the server's pagecount.
						if (ret == 0) {
							HYLog.i("tagg", "classifydata+" + mjs.toString());
							try {
								JSONArray array = mjs.getJSONArray("lActivity");
								mTotalPage = mjs.getInt("pagecount");
								for (int i = 0; i < array.length(); ++i) {
									JSONObject json = array.getJSONObject(i);
									Map<String, String> map = new HashMap<String, String>();
									map.put("url",
											json.getString("simpleAddress"));
									map.put("title", json.getString("prodTitle"));
									map.put("typeDesc1",
											json.getString("typeDesc1"));
									map.put("prodType1",
											json.getString("prodType1"));
									map.put("location",
											json.getString("areaDetail"));
									map.put("id", json.getString("prodId"));
									listData.add(map);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							searchAdapter.notifyDataSetChanged();
						} else if (!isRefresh && mCurrentPage > 1) {
							--mCurrentPage;
						}

						// An empty result hides the list layout and shows the no-event text
						// instead.
						if (listData.size() > 0) {
							pLayout.setVisibility(View.VISIBLE);
							txtvNoEvent.setVisibility(View.GONE);
						} else {
							pLayout.setVisibility(View.GONE);
							txtvNoEvent.setVisibility(View.VISIBLE);
						}

						searchAdapter.notifyDataSetChanged();
						stopLoad();
					}
				}).execute(new String[] { "/client/surrounding/getActivityByParams.do",
				doc });
	}

	public void stopLoad() {
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
			// The first load also takes this branch, because isRefresh starts false. For example,
			// with pagecount 3, load-more stops after page 3 arrives; with pagecount 1 it stops
			// right after the first load.
			if (mCurrentPage >= mTotalPage) {
				pLayout.setCanLoadMore(false);
			}
		}
	}

}

/*
 * Lists offers of one product type near the user, paged 10 at a time, with a publish button in the
 * title bar. The type and title come from the launching intent, and init builds the button, the
 * list, the refresh listener and item clicks, then loads page 1. getData appends each returned
 * page to listData, which PreferentialAdapter shares, and shows a placeholder when the server
 * reports no data for an empty list. stopLoad ends the gesture and turns off load-more at the last
 * page.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.mine.activity.publish.PublishActivity;
import cn.LormeRia.PetHelper.periphery.adapter.PreferentialAdapter;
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
import org.json.JSONObject;

public class PreferentialActivity extends BaseActivity {
	private int mCurrentPage = 1;// 当前第几页
	private int mTotalPage = 0;// 总页码
	private boolean isRefresh = false;
	private List<Map<String, String>> listData;
	private PreferentialAdapter adapter;
	private PullableListView listView;
	private PullToRefreshLayout pLayout;
	private TextView right;
	private String type, title;
	private TextView periphery_none;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra named "prodId" holds the product type. It is sent as prodType and passed to
		// the publish screen as "type".
		type = getIntent().getStringExtra("prodId");
		title = getIntent().getStringExtra("title");
		initActivity(title, R.color.green_blue, R.layout.common_bar_title,
				R.layout.periphery_perferential);
		init();
	}

	private void init() {
		right = (TextView) findViewById(R.id.bar_right_txt);
		right.setText("发布");
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent;
				// An empty session id sends the user to login. Otherwise the publish screen opens
				// with classfy 1 plus this screen's title and type.
				if (UserInfoModel.getB_sid().equals("")) {
					intent = new Intent(getApplicationContext(), LoginActivity.class);
				} else {
					intent = new Intent(PreferentialActivity.this, PublishActivity.class);
					intent.putExtra("classfy", 1);
					intent.putExtra("title", title);
					intent.putExtra("type", type);
				}
				startActivity(intent);
			}
		});

		listData = new ArrayList<Map<String, String>>();
		periphery_none = (TextView) findViewById(R.id.periphery_none);
		listView = (PullableListView) findViewById(R.id.preferential_listview);
		pLayout = (PullToRefreshLayout) findViewById(R.id.preferential_layout);

		adapter = new PreferentialAdapter(this, listData);
		listView.setAdapter(adapter);
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				mCurrentPage = 1;
				pLayout.setCanLoadMore(true);
				// The empty placeholder is hidden while a new page loads; a view set to INVISIBLE
				// is left as it is.
				if (periphery_none.getVisibility() != View.INVISIBLE) {
					periphery_none.setVisibility(View.GONE);
				}
				if (listData != null) {
					listData.clear();
					adapter.notifyDataSetChanged();
				}
				getData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				if (periphery_none.getVisibility() != View.INVISIBLE) {
					periphery_none.setVisibility(View.GONE);
				}
				isRefresh = false;
				++mCurrentPage;
				getData();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				Intent intent = new Intent(PreferentialActivity.this,
						PeripheryDetailActivity.class);
				// The detail screen is given the item's prodId and an isFrom value of "1".
				intent.putExtra(PeripheryDetailActivity.ID, listData.get(position).get("prodId"));
				intent.putExtra("isFrom", "1");
				startActivity(intent);
			}
		});

		getData();
	}

	// 获取优惠类数据
	protected void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Longitude is sent as addressX and latitude as addressY, together with the user id, page
		// and type.
		map.put("userId", UserInfoModel.getB_sid());
		map.put("pageSize", 10);
		map.put("currentPage", mCurrentPage);
		map.put("prodType", type);
		map.put("addressX", UserLocation.getUser_longitude());
		map.put("addressY", UserLocation.getUser_latitude());
		map.put("areaCity", UserLocation.getUser_city());

		String doc = XJson.mapToJsonObject(map);
		new XHttpClient(this, true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {

			@Override
			public void mOnResult(int ret, JSONObject mjs) {
				if (ret == 0) {
					try {
						JSONArray array = mjs.getJSONArray("lActivity");
						mTotalPage = mjs.getInt("pagecount");
						for (int i = 0; i < array.length(); ++i) {
							JSONObject json = array.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("prodId", json.getString("prodId"));
							map.put("simpleAddress", json.getString("simpleAddress"));
							map.put("prodTitle", json.getString("prodTitle"));
							map.put("areaDetail", json.getString("areaDetail"));
							map.put("distance", json.getString("distance"));
							map.put("goodCount", json.getString("goodCount"));
							map.put("createTime", json.getString("createTime"));
							map.put("shopName", json.getString("shopName"));
							listData.add(map);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else if (ret == XHttpClient.err_nodate && listData.size()==0) {//没有数据的话，那么就显示缺省图
					periphery_none.setVisibility(View.VISIBLE);
				}
				// Any non-zero result during load-more rolls the page back. For example, if page 4
				// returns err_nodate, the counter goes back to 3 and the next pull asks for 4
				// again.
				if (ret != 0 && !isRefresh && mCurrentPage > 1) {
					--mCurrentPage;
				}
				adapter.notifyDataSetChanged();
				stopLoad();
			}
		}).execute(new String[]{"/client/surrounding/getActivityBySearchOne.do", doc});
	}

	public void stopLoad() {
		if (isRefresh) {
			pLayout.refreshFinish(0);
		} else {
			pLayout.loadmoreFinish(0);
			// Load-more is turned off once mCurrentPage reaches pagecount. The initial load also
			// takes this branch, because isRefresh starts false.
			if (mCurrentPage >= mTotalPage) {
				pLayout.setCanLoadMore(false);
			}
		}
	}
}

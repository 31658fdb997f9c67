/*
 * Lets the user pick an activity category and returns its numeric id and name to the caller with
 * setResult. A left list of top-level categories is fetched when the screen opens. Picking one
 * either loads its subcategories into the right grid or, when the classfy extra is 1, becomes the
 * answer itself. id_fisrt, id_second and classifyName are shared between the click handlers and
 * the request callbacks. Each list or reply pre-selects its first entry, so a result exists before
 * the user taps anything.
 */
package cn.LormeRia.PetHelper.mine.activity.publish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.mine.adapter.ClassifyLiftAdapter;
import cn.LormeRia.PetHelper.mine.adapter.ClassifyRightAdapter;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.widget.MyListView;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableGridView;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublishClassifyActivity extends BaseActivity {

	private MyListView mLeftListview;
	private PullableGridView mRightGridview;
	private ClassifyLiftAdapter leftAdapter;
	private List<Map<String, String>> leftData;
	private List<Map<String, String>> rightData;
	private ClassifyRightAdapter rightAdapter;
	private TextView right;
	private PullToRefreshLayout pLayout;
	private PullableScrollView pScrollview;
	private int hint = 1;
	/**
	 * id_fisrt is the selected top-level prodType sent with the subcategory request. id_second is
	 * the prodType that backData returns.
	 */
	private String id_fisrt = null, id_second = null;
	private String classifyName = "";
	/**
	 * Taken from the classfy extra and defaults to 0. Only the value 1 switches the screen to
	 * single-level selection.
	 */
	private int tag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("选择活动类别", R.color.green_blue, R.layout.common_bar_title, R.layout.publish_classify);
		// tag must be read before getWidget, because the first request and the left click handler
		// both branch on it.
		tag = getIntent().getIntExtra("classfy", 0);
		getWidget();
	}

	private void setLiftData() {
		leftAdapter = new ClassifyLiftAdapter(this, leftData);
		mLeftListview.setAdapter(leftAdapter);
	}

	private void setRightData() {
		rightAdapter = new ClassifyRightAdapter(this, rightData);
		mRightGridview.setAdapter(rightAdapter);
	}

	/**
	 * The lists and adapters are created before getLiftData runs, so its callback only fills
	 * leftData and calls notifyDataSetChanged on adapters that already exist.
	 */
	private void getWidget() {
		right = (TextView) findViewById(R.id.bar_right_txt);
		right.setVisibility(View.VISIBLE);
		right.setText("确定");
		leftData = new ArrayList<Map<String, String>>();
		rightData = new ArrayList<Map<String, String>>();
		mLeftListview = (MyListView) findViewById(R.id.classfy_lsv_left);
		mRightGridview = (PullableGridView) findViewById(R.id.classfy_lsv_right);
		mLeftListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				id_fisrt = leftData.get(position).get("prodType");
				leftAdapter.setChecked(position);
				leftAdapter.notifyDataSetChanged();
				if (tag != 1) {// tag为1时只用一级分类，其他情况加载二级分类
					getRightData();
				} else {
					// In single-level mode the tapped left item is itself the result, so no
					// subcategory request is made.
					classifyName = leftData.get(position).get("typeDesc");
					id_second = leftData.get(position).get("prodType");
				}
			}
		});
		mRightGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				classifyName = rightData.get(position).get("typeDesc");
				id_second = rightData.get(position).get("prodType");
				rightAdapter.setChecked(position);
				rightAdapter.notifyDataSetChanged();
			}
		});

		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backData();
			}
		});
		setLiftData();
		setRightData();
		getLiftData();
	}

	private void getLiftData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Type "1" asks for top-level categories, and "3" asks for the list used when only one
		// level is picked.
		if (tag != 1) {
			map.put("type", "1");
		} else {
			map.put("type", "3");
		}
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, true, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int code, JSONObject jsonBody) {
				if (code == 0) {
					try {
						JSONArray jsonArray = jsonBody.getJSONArray("lat");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("typeDesc", jsonObject.getString("typeDesc"));
							map.put("prodType", jsonObject.getString("prodType"));
							leftData.add(map);
						}
						// An empty lat array makes get(0) throw, and the catch skips the defaults;
						// notifyDataSetChanged still runs after the catch.
						id_fisrt = leftData.get(0).get("prodType");
						if (tag != 1) {
							getRightData();
						}
						// These are set right after getRightData is called. If its reply comes in
						// later, the first subcategory replaces this default.
						classifyName = leftData.get(0).get("typeDesc");
						id_second = leftData.get(0).get("prodType");
					} catch (Exception e) {
						e.printStackTrace();
					}
					leftAdapter.notifyDataSetChanged();
				}
			}
		}).execute("/client/surrounding/getFl.do", jsonDoc);
	}

	/**
	 * Sends type "2" with the selected top-level prodType, and the reply's lat array replaces the
	 * right grid contents.
	 */
	private void getRightData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("type", "2");
		map.put("prodTypeF", id_fisrt);
		String jsonDoc = XJson.mapToJsonObject(map);
		XHttpClient client = new XHttpClient(this, true, "");
		client.mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int code, JSONObject jsonBody) {
				if (code == 0) {
					try {
						// Clearing first keeps subcategories of an earlier top-level choice out of
						// the new list.
						rightData.clear();
						JSONArray jsonArray = jsonBody.getJSONArray("lat");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("typeDesc", jsonObject.getString("typeDesc"));
							map.put("prodType", jsonObject.getString("prodType"));
							rightData.add(map);
						}
						// The first subcategory is pre-selected. If the array is empty, get(0)
						// throws, the catch keeps the previous selection, and the grid is still
						// refreshed.
						id_second = rightData.get(0).get("prodType");
						classifyName = rightData.get(0).get("typeDesc");

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (code == XHttpClient.err_nodate) {
					// When the server reports no data, the grid is emptied and the selection falls
					// back to the first left-list entry.
					classifyName = leftData.get(0).get("typeDesc");
					id_second = leftData.get(0).get("prodType");
					rightData.clear();
				}
				rightAdapter.notifyDataSetChanged();
			}
		}).execute("/client/surrounding/getFl.do", jsonDoc);
	}

	private void backData() {
		Intent intent = new Intent();
		// A null or empty id_second returns 0; otherwise the text must parse as an int, so "12"
		// returns 12.
		if (TextUtils.isEmpty(id_second)) {
			intent.putExtra("id", 0);
		} else {
			intent.putExtra("id", Integer.parseInt(id_second));
		}
		intent.putExtra("name", classifyName);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back also returns the current selection with RESULT_OK, so leaving this way still
		// reports a chosen category.
		backData();
		super.onBackPressed();
	}
}

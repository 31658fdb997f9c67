/*
 * Lists the gifts of one merchant activity whose id arrives as "actId". getData posts that id as
 * JSON to /client/sag/getBusinGift.do through XHttpClient. On code 0 it appends one string map per
 * gift to listData. GiftListAdapter renders that list, and the item click reads it to open
 * GiftDetailActivity with the gift's id and flag 0. Pull-down refresh empties the list and calls
 * getData again, load-more is switched off, and an empty result shows the "none" text.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;
import cn.LormeRia.PetHelper.utils.XStorage;
import cn.LormeRia.PetHelper.widget.pulltorefresh.PullToRefreshLayout;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 免费领礼品：一个商家活动（"actId"）下的礼品列表，点击礼品进入详情领取
 */
public class GiftAcitivity extends BaseActivity {

	private PullToRefreshLayout pLayout;
	private PullableListView listView;
	private TextView txtvNone;
	private List<Map<String, String>> listData;
	private GiftListAdapter adapter;
	private String actId = "";
	/**
	 * This flag is set on the first pull-down and never reset, so from then on each result also
	 * ends the refresh animation. The first load, started from getWidget, runs before any refresh
	 * and skips that call.
	 */
	private boolean isRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actId = getIntent().getStringExtra("actId");
		initActivity("礼品列表", R.color.green_blue, R.layout.common_bar_title,
				R.layout.mine_gift);
		getWidget();
	}

	private void getWidget() {
		listData = new ArrayList<Map<String, String>>();
		txtvNone = (TextView) findViewById(R.id.gift_none_txt);
		listView = (PullableListView) findViewById(R.id.gift_listview);
		pLayout = (PullToRefreshLayout) findViewById(R.id.gift_refresh_layout);
		// 礼品一次全部返回，没有下一页
		pLayout.setCanLoadMore(false);
		pLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				isRefresh = true;
				// The list is cleared and redrawn before the request, so the old rows, and clicks
				// on their positions, are gone while new data loads.
				listData.clear();
				adapter.notifyDataSetChanged();
				getData();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Load-more is disabled, but if it still fires, this ends it at once so the footer
				// does not keep spinning.
				pLayout.loadmoreFinish(0);
			}
		});

		adapter = new GiftListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 领取免费礼品
				Intent intent = new Intent(GiftAcitivity.this, GiftDetailActivity.class);
				intent.putExtra("id", listData.get(position).get("id"));
				intent.putExtra("flag", 0);
				startActivity(intent);
			}
		});
		getData();
	}

	// 获取活动的礼品
	private void getData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("actId", actId);
		String jsonDoc = XJson.mapToJsonObject(map);
		new XHttpClient(this, true, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int code, JSONObject jsonBody) {
				// Any other code leaves listData unchanged, which after a refresh means empty, so
				// the none text appears.
				if (code == 0) {
					try {
						JSONArray list = jsonBody.getJSONArray("list");
						// Keys are renamed on the way in to the names the adapter reads:
						// giftSmallPic to url, giftsRema to surplus, giftsTotal to giftTotal. A
						// missing field throws and ends the loop, keeping the gifts already added.
						for (int i = 0; i < list.length(); i++) {
							JSONObject obj = list.getJSONObject(i);
							Map<String, String> m = new HashMap<String, String>();
							m.put("url", obj.getString("giftSmallPic"));
							m.put("title", obj.getString("giftTitle"));
							m.put("shopName", obj.getString("shopName"));
							m.put("id", obj.getString("giftId"));
							m.put("surplus", obj.getString("giftsRema"));
							m.put("giftTotal", obj.getString("giftsTotal"));
							listData.add(m);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// This runs for every result whatever the code, so the empty-state text and the
				// refresh indicator are updated even on failure.
				adapter.notifyDataSetChanged();
				txtvNone.setVisibility(listData.size() == 0 ? View.VISIBLE : View.GONE);
				if (isRefresh) {
					pLayout.refreshFinish(0);
				}
			}
		}).execute("/client/sag/getBusinGift.do", jsonDoc);
	}

	/**
	 * The adapter reads the outer listData directly, so getCount and getView see what getData
	 * appended once notifyDataSetChanged is called.
	 */
	private class GiftListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listData.size();
		}

		@Override
		public Object getItem(int position) {
			return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and then reused, and the holder keeps the looked-up views so
			// scrolling does not repeat findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LinearLayout.inflate(GiftAcitivity.this, R.layout.mine_gift_list_item, null);
				holder.imgvHead = (ImageView) convertView.findViewById(R.id.gift_list_head_img);
				holder.txtvTitle = (TextView) convertView.findViewById(R.id.gift_list_title_txt);
				holder.txtvName = (TextView) convertView.findViewById(R.id.gift_list_name_txt);
				holder.txtvSign = (TextView) convertView.findViewById(R.id.gift_list_get_sign_txt);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> item = listData.get(position);
			ImageLoader.getInstance().displayImage(XStorage.getWholeImageUrl(item.get("url")),
					holder.imgvHead, XStorage.getNormalImageOption());
			holder.txtvTitle.setText(item.get("title"));
			holder.txtvName.setText(item.get("shopName"));
			// This shows the remaining count over the total: surplus "3" and total "10" give
			// "剩余3/10份".
			holder.txtvSign.setText("剩余" + item.get("surplus") + "/" + item.get("giftTotal") + "份");
			return convertView;
		}

		private class ViewHolder {
			ImageView imgvHead;
			TextView txtvTitle, txtvName, txtvSign;
		}
	}
}

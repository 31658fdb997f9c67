/*
 * Lets the user pick one shop category for the current shop and return it to the calling screen.
 * getWidget creates the empty list and its adapter, then getdata asks the server for the
 * categories. The callback fills the shared list and refreshes the adapter. Tapping a row returns
 * that row's name and id with RESULT_OK. Pressing back returns the same extras, left empty.
 */
package cn.LormeRia.PetHelper.mine.activity.publish;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.utils.XHttpClient;
import cn.LormeRia.PetHelper.utils.XJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishShopActivity extends BaseActivity {
	/**
	 * This list is shared with the inner ShopAdapter, which reads it directly. getdata fills it
	 * once, and each map holds "desc" and "id".
	 */
	private List<Map<String, String>> list;
	private ListView listview;
	private ShopAdapter adapter;
	private TextView publish_shop_none;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("选择店铺分类", R.color.green_blue, R.layout.common_bar_title,
				R.layout.mine_publish_shop);
		getWidget();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The result extras carry the tapped row's shopTypeName as "name" and shopTypeId
				// as "id".
				intent.putExtra("name", list.get(position).get("desc"));
				intent.putExtra("id", list.get(position).get("id"));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void getWidget() {
		publish_shop_none = (TextView) findViewById(R.id.publish_shop_none);
		// The empty-state text stays hidden unless the request returns a non-zero code.
		publish_shop_none.setVisibility(View.GONE);
		listview = (ListView) findViewById(R.id.publish_shop_lv);
		list = new ArrayList<Map<String, String>>();
		// The adapter starts with the empty list and shows rows only after getdata's callback
		// calls notifyDataSetChanged.
		adapter = new ShopAdapter(getApplicationContext());
		listview.setAdapter(adapter);
		getdata();
	}

	private void getdata() {
		Map<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("shopid", UserInfoModel.getShopid());
		String paramsStr = XJson.mapToJsonObject(paramsMap);
		new XHttpClient(this, true, "").mSetOnGetResultListener(
				new XHttpClient.mGetResultListener() {

					@Override
					public void mOnResult(int resultCode, JSONObject result) {
						if (resultCode == 0) {
							try {
								// org.json's getString coerces its value to text, so an empty
								// array reads as "[]" and simply gives no rows. Parsing is skipped
								// only for an empty string, and a missing "list" key throws into
								// the catch, leaving the list empty.
								String data = result.getString("list");
								if (!TextUtils.isEmpty(data)) {
									JSONArray jsonArray = result
											.getJSONArray("list");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject json = (JSONObject) jsonArray
												.get(i);
										Map<String, String> map = new HashMap<String, String>();
										map.put("desc",
												json.getString("shopTypeName"));
										map.put("id",
												json.getString("shopTypeId"));
										list.add(map);
									}
								}
								// The adapter is refreshed only on the success path.
								adapter.notifyDataSetChanged();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// Any non-zero result code shows the empty text. A successful reply
							// with no categories leaves a blank list without it.
							publish_shop_none.setVisibility(View.VISIBLE);
						}

					}
				}).execute("/client/shop/getShopTypeBeans.do", paramsStr);
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Back also reports RESULT_OK, so the caller must read an empty id as no selection.
		intent.putExtra("name", "");
		intent.putExtra("id", "");
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}

	class ShopAdapter extends BaseAdapter {
		private Context mContext;

		public ShopAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in the view's tag instead of looking up
			// their children again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LinearLayout.inflate(mContext,
						R.layout.mine_publish_shop_item, null);
				holder.publish_shop_item_txt = (TextView) convertView
						.findViewById(R.id.publish_shop_item_txt);
				holder.publish_shop_item_img = (ImageView) convertView
						.findViewById(R.id.publish_shop_item_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the category text is bound; the image view is looked up but left as the layout
			// defines it.
			holder.publish_shop_item_txt.setText(list.get(position).get("desc"));
			return convertView;
		}

		private class ViewHolder {
			private TextView publish_shop_item_txt;
			private ImageView publish_shop_item_img;
		}
	}
}

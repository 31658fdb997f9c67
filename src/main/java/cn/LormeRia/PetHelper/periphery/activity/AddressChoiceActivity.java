/*
 * Lets the user pick a location and returns it to the caller as extras. onCreate reads the last
 * located position from the "settings" preferences. The user can return that position as it is,
 * return it with a typed detail address, or pick one of up to ten nearby addresses that the
 * Geocoder finds for its coordinates. Every choice goes through backResult, which sets RESULT_OK
 * with the same six extras and closes the screen. Gaps in a picked address are filled from the
 * located province, city, district and coordinates.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.utils.HYToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择位置：当前定位地址、当前位置附近的地址列表，或在当前位置输入详细地址
 * 返回 "address"、"areaProv"、"areaCity"、"areaSale"（省市区）、"longitude"、"latitude"
 * 调用方不判空直接读取结果，返回键也带回一个空结果
 */
public class AddressChoiceActivity extends BaseActivity {

	private TextView txtvLocation;
	private EditText editAddress;
	private TextView txtvSure;
	private ListView addressListView;
	private List<Address> addressList;

	// 当前定位信息
	private String address = "";
	private String province = "";
	private String city = "";
	private String area = "";
	/**
	 * 0 when no stored coordinate could be read; getWidget treats 0 as having no location.
	 */
	private double longitude;
	private double latitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or empty title falls back to the default one.
		String title = getIntent().getStringExtra("title");
		if (TextUtils.isEmpty(title)) {
			title = "选择位置";
		}
		initActivity(title, R.color.green_blue, R.layout.common_bar_title,
				R.layout.periphery_address_choice);
		// Set before any choice is made, so leaving without choosing returns RESULT_CANCELED with
		// an empty intent; backResult replaces it.
		setResult(RESULT_CANCELED, new Intent());

		SharedPreferences sp = getSharedPreferences("settings", Context.MODE_PRIVATE);
		address = sp.getString("address", "");
		province = sp.getString("province", "");
		city = sp.getString("city", "");
		area = sp.getString("area", "");
		longitude = toDouble(sp.getString("longitude", ""));
		latitude = toDouble(sp.getString("latitude", ""));
		getWidget();
	}

	private void getWidget() {
		txtvLocation = (TextView) findViewById(R.id.address_choice_location);
		editAddress = (EditText) findViewById(R.id.address_choice_edit);
		txtvSure = (TextView) findViewById(R.id.address_choice_sure_txt);
		addressListView = (ListView) findViewById(R.id.address_choice_listview);

		// 当前位置
		if (TextUtils.isEmpty(address)) {
			txtvLocation.setText("暂无定位信息");
		} else {
			txtvLocation.setText(address);
		}
		txtvLocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This returns the stored values even when no location is known, in which case the
				// address is empty.
				backResult(address, province, city, area, longitude, latitude);
			}
		});

		// 在当前位置输入详细地址
		txtvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String input = editAddress.getText().toString().trim();
				if (TextUtils.isEmpty(input)) {
					HYToast.show(AddressChoiceActivity.this, "请输入详细地址");
				} else {
					// The typed text replaces only the address; province, city, district and
					// coordinates stay the located ones.
					backResult(input, province, city, area, longitude, latitude);
				}
			}
		});

		// 附近地址
		addressList = new ArrayList<Address>();
		// The lookup is skipped when either coordinate is 0, leaving the list empty. Geocoder
		// takes latitude first and at most 10 addresses are requested. An I/O failure also leaves
		// the list empty.
		if (longitude != 0 && latitude != 0) {
			try {
				List<Address> result = new Geocoder(this, Locale.CHINA)
						.getFromLocation(latitude, longitude, 10);
				if (result != null) {
					addressList.addAll(result);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The adapter is set after the lookup, so the list is complete from the start and does not
		// change later.
		addressListView.setAdapter(new AddressAdapter());
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Example: an item with a province and city but no sub-locality returns its own
				// province and city together with the stored district.
				Address item = addressList.get(position);
				// 地址里缺的省市区、坐标用当前定位补上
				backResult(getLine(item),
						TextUtils.isEmpty(item.getAdminArea()) ? province : item.getAdminArea(),
						TextUtils.isEmpty(item.getLocality()) ? city : item.getLocality(),
						TextUtils.isEmpty(item.getSubLocality()) ? area : item.getSubLocality(),
						item.hasLongitude() ? item.getLongitude() : longitude,
						item.hasLatitude() ? item.getLatitude() : latitude);
			}
		});
	}

	// 返回所选位置
	private void backResult(String address, String areaProv, String areaCity,
			String areaSale, double longitude, double latitude) {
		Intent intent = new Intent();
		intent.putExtra("address", address);
		intent.putExtra("areaProv", areaProv);
		intent.putExtra("areaCity", areaCity);
		intent.putExtra("areaSale", areaSale);
		intent.putExtra("longitude", longitude);
		intent.putExtra("latitude", latitude);
		setResult(RESULT_OK, intent);
		finish();
	}

	// 地址全文
	private String getLine(Address item) {
		// The first address line is used only when the address has one and it is non-empty;
		// otherwise the place name is used.
		if (item.getMaxAddressLineIndex() >= 0 && !TextUtils.isEmpty(item.getAddressLine(0))) {
			return item.getAddressLine(0);
		}
		return getName(item);
	}

	// 地点名称
	private String getName(Address item) {
		if (!TextUtils.isEmpty(item.getFeatureName())) {
			return item.getFeatureName();
		}
		// Falls back from the feature name to the street, then to an empty string, so a row never
		// shows null.
		return TextUtils.isEmpty(item.getThoroughfare()) ? "" : item.getThoroughfare();
	}

	private double toDouble(String value) {
		try {
			return Double.parseDouble(value);
		} catch (NumberFormatException e) {
			// Example: "" or "abc" gives 0, and "116.4" gives 116.4.
			return 0;
		}
	}

	/**
	 * Reads addressList directly; each row shows the place name above the full address line.
	 */
	private class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Only inflation is reused; the two text views are looked up again on every bind.
			if (convertView == null) {
				convertView = LinearLayout.inflate(AddressChoiceActivity.this,
						R.layout.periphery_address_choice_item, null);
			}
			TextView txtvName = (TextView) convertView.findViewById(R.id.address_choice_item_name);
			TextView txtvAddr = (TextView) convertView.findViewById(R.id.address_choice_item_addr);
			txtvName.setText(getName(addressList.get(position)));
			txtvAddr.setText(getLine(addressList.get(position)));
			return convertView;
		}
	}
}

/*
 * Shows one place's name, phone and coordinates, read from the launching Intent in onCreate, and
 * offers two actions on them. Tapping the call row asks for confirmation in a myDialogTips and
 * then dials. The map button hands a geo URI to whatever app handles ACTION_VIEW. onCreate fills
 * the name, phone, longitude and latitude fields before getWidget runs, because getWidget copies
 * them into the views and the click handlers read them later.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.widget.myDialogTips;

/**
 * 地址详情：显示名称、电话和坐标，可拨打电话，或在地图应用中查看位置
 * 传入 "number"（名称\n电话）、"addressX"（经度）、"addressY"（纬度）
 */
public class AddressDetailActivity extends BaseActivity {

	private TextView txtvName;
	private TextView txtvPoint;
	private LinearLayout callLayout;
	private TextView txtvCall;
	private Button btnMap;
	private String name = "";
	private String phone = "";
	private double longitude;// 经度
	private double latitude;// 纬度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("位置详情", R.color.green_blue, R.layout.common_bar_title,
				R.layout.periphery_address_detail);
		// Only the first line break splits the extra (limit 2), so "A\nB\nC" gives name "A" and
		// phone "B\nC". With no break the phone stays empty, and with a null extra both keep their
		// empty defaults.
		String number = getIntent().getStringExtra("number");
		if (number != null) {
			String[] parts = number.split("\n", 2);
			name = parts[0];
			if (parts.length > 1) {
				phone = parts[1];
			}
		}
		// Missing coordinates fall back to 0, so the text and the map URI then show 0.0.
		longitude = getIntent().getDoubleExtra("addressX", 0);
		latitude = getIntent().getDoubleExtra("addressY", 0);
		getWidget();
	}

	private void getWidget() {
		txtvName = (TextView) findViewById(R.id.address_detail_name_txt);
		txtvPoint = (TextView) findViewById(R.id.address_detail_point_txt);
		callLayout = (LinearLayout) findViewById(R.id.address_detail_call_layout);
		txtvCall = (TextView) findViewById(R.id.address_detail_call_txt);
		btnMap = (Button) findViewById(R.id.address_map);

		txtvName.setText(name);
		txtvPoint.setText("经度：" + longitude + "  纬度：" + latitude);
		txtvCall.setText(phone);

		// 拨打电话
		callLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openPhone();
			}
		});

		// 在地图应用中查看
		btnMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Latitude comes first in a geo URI. The q part repeats the point and adds the
				// encoded name in parentheses as the pin label, so spaces or brackets in the name
				// do not break the URI.
				Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q="
						+ latitude + "," + longitude + "(" + Uri.encode(name) + ")");
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
	}

	// 打开电话
	private void openPhone() {
		final myDialogTips dialog = new myDialogTips(AddressDetailActivity.this,
				getResources().getString(R.string.dialog_cancel),
				getResources().getString(R.string.dialog_sure));
		dialog.setContent("是否拨打电话:" + phone);
		dialog.myShow();
		dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {
			@Override
			public void onClicked(int index) {
				dialog.myDismiss();
				// Only index 1 dials, and ACTION_CALL places the call without first showing the
				// dialer; any other index just closes the dialog.
				if (1 == index) {
					Intent callIntent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + phone));
					startActivity(callIntent);// 直接拨号
				}
			}
		});
	}
}

/*
 * Lets the user pick a city and returns it to the caller under "cityName". DatabaseHelper fills
 * one shared cityList that the adapter, the item click handler and setIndex all read. Typing in
 * the search box refills that same list in place: all cities when the box is empty, matches
 * otherwise. It then notifies the adapter and rebuilds the letter index so the positions stay in
 * step. The located city is read from the "settings" preferences.
 */
package cn.LormeRia.PetHelper.periphery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.dataBase.DatabaseHelper;
import cn.LormeRia.PetHelper.periphery.adapter.ChoseCityListAdapter;
import cn.LormeRia.PetHelper.utils.City;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市：定位城市、按城市名或拼音搜索、按拼音首字母分组的城市列表（本地tb_city）
 * 返回"cityName"（完整城市名，如"郑州市"）；不选直接返回时带回传入的"city"
 */
public class ChoseCityActivity extends BaseActivity {

	private ImageView imgvBack;
	private TextView txtvTitle;
	private EditText editSearch;
	private TextView txtvGpsCity;
	private ListView cityListView;
	private LinearLayout indexLayout;

	private DatabaseHelper dbHelper;
	private List<City> cityList;
	private ChoseCityListAdapter adapter;
	// 定位到的城市
	private String gpsCity = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.periphery_chose_city);

		// 调用方不检查结果，返回键也要带回城市：默认带回当前城市
		Intent back = new Intent();
		// This default is set before anything else, so any exit other than choseCity still returns
		// the incoming city, whether by the back key or the back arrow. choseCity later replaces
		// it with RESULT_OK.
		back.putExtra("cityName", getIntent().getStringExtra("city"));
		setResult(RESULT_CANCELED, back);

		// An empty value means there is no located city: the row then shows a placeholder and its
		// click does nothing.
		gpsCity = getSharedPreferences("settings", Context.MODE_PRIVATE).getString("city", "");
		dbHelper = new DatabaseHelper(this);
		getWidget();
	}

	private void getWidget() {
		imgvBack = (ImageView) findViewById(R.id.chose_location_back);
		txtvTitle = (TextView) findViewById(R.id.chose_location_txt);
		editSearch = (EditText) findViewById(R.id.chose_search_city_txt);
		txtvGpsCity = (TextView) findViewById(R.id.chose_city_gps_txt);
		cityListView = (ListView) findViewById(R.id.chose_city_listview);
		indexLayout = (LinearLayout) findViewById(R.id.chose_city_index_view);

		txtvTitle.setText("选择城市");
		imgvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 定位城市
		if (TextUtils.isEmpty(gpsCity)) {
			txtvGpsCity.setText("暂无定位城市");
		} else {
			txtvGpsCity.setText(gpsCity);
		}
		txtvGpsCity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(gpsCity)) {
					choseCity(gpsCity);
				}
			}
		});

		cityList = new ArrayList<City>();
		// The helper fills the list passed in, so the adapter and the handlers keep working on
		// this one list object.
		dbHelper.getAllCity(cityList);
		adapter = new ChoseCityListAdapter(this, cityList);
		cityListView.setAdapter(adapter);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The city is read from cityList at click time, which is why the search refills
				// this list in place instead of replacing it.
				choseCity(cityList.get(position).getCityName());
			}
		});
		setIndex();

		// 输入城市名或拼音即时搜索，清空后显示全部城市
		editSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				// The list is cleared first because each helper call is handed this list to fill.
				cityList.clear();
				if (TextUtils.isEmpty(key)) {
					dbHelper.getAllCity(cityList);
				} else {
					dbHelper.searchCity(key, cityList);
				}
				adapter.notifyDataSetChanged();
				// Index entries hold positions into the previous contents, so the index is rebuilt
				// after every change.
				setIndex();
			}
		});
	}

	/**
	 * 右侧字母索引：列表中出现的拼音首字母，点击跳到该字母的第一个城市
	 */
	private void setIndex() {
		indexLayout.removeAllViews();
		// One letter view is added per run of equal first letters, in list order. For pinyin
		// "beijing", "baoding", "chengdu" it adds B pointing to position 0 and C pointing to
		// position 2. Only neighbouring repeats are skipped, so a letter appears once only when
		// the list is grouped by first letter.
		String last = "";
		for (int i = 0; i < cityList.size(); i++) {
			String pin = cityList.get(i).getPinYinName();
			// Cities without pinyin get no index entry but stay in the list.
			if (TextUtils.isEmpty(pin)) {
				continue;
			}
			String letter = pin.substring(0, 1).toUpperCase();
			if (letter.equals(last)) {
				continue;
			}
			last = letter;
			// The index is copied into a final local because the click listener needs it after the
			// loop has moved on.
			final int position = i;
			TextView txtvLetter = new TextView(this);
			txtvLetter.setText(letter);
			txtvLetter.setTextSize(12);
			txtvLetter.setTextColor(0xFF1BB5A6);
			txtvLetter.setGravity(Gravity.CENTER);
			txtvLetter.setPadding(0, 2, 0, 2);
			txtvLetter.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					cityListView.setSelection(position);
				}
			});
			indexLayout.addView(txtvLetter, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	// 返回所选城市
	private void choseCity(String cityName) {
		Intent intent = new Intent();
		intent.putExtra("cityName", cityName);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// The helper opened in onCreate lives as long as the activity, since every search
		// keystroke queries it.
		dbHelper.close();
		super.onDestroy();
	}
}

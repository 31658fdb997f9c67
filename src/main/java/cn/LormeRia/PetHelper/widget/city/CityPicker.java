/*
 * Three NumberPicker wheels side by side pick a province, a city and an area from rows that
 * DatabaseHelper puts into lists of string maps. The wheels cascade: a province change reloads the
 * cities, and that reload in turn reloads the areas. Each reload resets the lower wheel to its
 * first entry and opens and closes its own DatabaseHelper. getCity_string reads each wheel's
 * current position as an index into its list.
 */
package cn.LormeRia.PetHelper.widget.city;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.LormeRia.PetHelper.dataBase.DatabaseHelper;

/**
 * 省、市、区三个滚轮，数据来自本地数据库的 tb_city 表。
 * 换省时重新读取该省的市，换市时重新读取该市的区。
 */
public class CityPicker extends LinearLayout {

	private Context mContext;
	private NumberPicker provincePicker;
	private NumberPicker cityPicker;
	private NumberPicker areaPicker;

	private List<Map<String, String>> provinceList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> cityList = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> areaList = new ArrayList<Map<String, String>>();

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		setOrientation(LinearLayout.HORIZONTAL);

		provincePicker = addPicker();
		cityPicker = addPicker();
		areaPicker = addPicker();

		provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				loadCity();
			}
		});
		cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				loadArea();
			}
		});

		// Provinces are read only once; the cities and areas then follow from the first province
		// through loadCity.
		DatabaseHelper db = new DatabaseHelper(mContext);
		db.getProvince(provinceList);
		db.close();
		fill(provincePicker, provinceList, "name");
		loadCity();
	}

	private NumberPicker addPicker() {
		NumberPicker picker = new NumberPicker(mContext);
		// 不弹出输入法
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		// Width 0 with weight 1 gives each of the three wheels an equal third of the row.
		addView(picker, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	/**
	 * 读取当前省的市
	 */
	private void loadCity() {
		cityList.clear();
		if (!provinceList.isEmpty()) {
			DatabaseHelper db = new DatabaseHelper(mContext);
			// Cities are looked up by the selected province's id, while areas are looked up by the
			// selected city's name.
			db.getCity(provinceList.get(provincePicker.getValue()).get("id"), cityList);
			db.close();
		}
		fill(cityPicker, cityList, "name");
		loadArea();
	}

	/**
	 * 读取当前市的区
	 */
	private void loadArea() {
		areaList.clear();
		if (!cityList.isEmpty()) {
			DatabaseHelper db = new DatabaseHelper(mContext);
			db.getArea(cityList.get(cityPicker.getValue()).get("name"), areaList);
			db.close();
		}
		fill(areaPicker, areaList, "itemName");
	}

	/**
	 * 把列表的名字放进滚轮，选中第一项
	 */
	private void fill(NumberPicker picker, List<Map<String, String>> list, String key) {
		// An empty list still yields one blank entry so the wheel has a value range of 0 to 0. The
		// wheel then shows nothing, and selected() returns an empty string because it checks the
		// list, not the wheel.
		String[] names = new String[Math.max(1, list.size())];
		names[0] = "";
		for (int i = 0; i < list.size(); i++) {
			names[i] = list.get(i).get(key);
		}
		// 先清掉旧的显示值，否则新的最大值超出旧数组会出错
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		picker.setValue(0);
		picker.setWrapSelectorWheel(false);
	}

	/**
	 * fill keeps wheel values in list order, so the wheel value is used directly as the list
	 * index.
	 */
	private String selected(NumberPicker picker, List<Map<String, String>> list, String key) {
		if (list.isEmpty()) {
			return "";
		}
		return list.get(picker.getValue()).get(key);
	}

	/**
	 * 选中的 "省 市 区"
	 */
	public String getCity_string() {
		return selected(provincePicker, provinceList, "name") + " "
				+ selected(cityPicker, cityList, "name") + " "
				+ selected(areaPicker, areaList, "itemName");
	}
}

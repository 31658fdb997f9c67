/*
 * Shows a pull-to-refresh expandable list of score changes and opens with every group expanded.
 * The list is filled by test with rows generated on the device, not fetched from anywhere. Each
 * inner list of mDataList is one group, and ScoreChageAdapter receives the nested list directly.
 */
package cn.LormeRia.PetHelper.wealth.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.mine.adapter.ScoreChageAdapter;
import cn.LormeRia.PetHelper.widget.pulltorefresh.child.PullableExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MyFortuneScoreActivity extends Activity {

	private List<List<Map<String, String>>> mDataList;
	private PullableExpandableListView elsvFortune;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_fortune_score_change_activity);
		elsvFortune = (PullableExpandableListView) findViewById(R.id.elsv_mime_myfortune);
		mDataList = new ArrayList<List<Map<String, String>>>();
		test();
	}

	private void test() {
		Random r = new Random();
		List<Map<String, String>> mDataListChild;
		// Builds eight groups labelled 1月 to 8月, each with 1 to 10 children, because nextInt(10)
		// gives 0 to 9 before the +1. Every child carries the same fixed name prefix, date, cost
		// and remaining values.
		for (int i = 0; i < 8; i++) {
			mDataListChild = new ArrayList<Map<String, String>>();
			int l = r.nextInt(10) + 1;
			for (int j = 0; j < l; j++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("groupname", (i + 1) + "月");
				map.put("childid", j + "");
				map.put("childname", "测试一个效果" + j);
				map.put("childicon", "");
				map.put("childdate", "昨天 11:09:23");
				map.put("childcost", "+791");
				map.put("childremain", "2000");
				mDataListChild.add(map);
			}
			mDataList.add(mDataListChild);
		}

		ScoreChageAdapter adapter = new ScoreChageAdapter(this, mDataList);
		elsvFortune.setAdapter(adapter);
		expandAll();
	}

	/**
	 * This must run after setAdapter so that the group indices exist, and it expands one group for
	 * each entry of the outer list.
	 */
	private void expandAll() {
		for (int i = 0; i < mDataList.size(); i++) {
			elsvFortune.expandGroup(i);
		}
	}
}

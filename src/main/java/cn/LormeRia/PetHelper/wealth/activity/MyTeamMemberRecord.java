/*
 * Sets up the first-level members screen. initActivity installs the shared title bar with the 一级成员
 * title and the record list layout, and onCreate then creates an empty list of rows. onCreate
 * looks up no list view and attaches no adapter or data. onClick does nothing, and onBackPressed
 * only calls the default behaviour.
 */
package cn.LormeRia.PetHelper.wealth.activity;

import android.os.Bundle;
import android.view.View;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.wealth.adapter.MyTeamMineRecordAdapter;
import cn.LormeRia.PetHelper.widget.MyListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 
 * 类描述： 一级成员
 * 
 * 类全名：cn.LormeRia.PetHelper.wealth.activity.MyTeamMemberRecord
 *
 */
public class MyTeamMemberRecord extends BaseActivity implements View.OnClickListener {

	private MyListView myTeamGroupRecord_lv;
	private List<Map<String, String>> listviewDataList;
	private MyTeamMineRecordAdapter myTeamRecordAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("一级成员", R.color.green_blue, R.layout.common_bar_title,
				R.layout.wealth_my_team_mine_record_layout);
		listviewDataList = new ArrayList<Map<String, String>>();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
	}
}

/*
 * Hosts three PublishFragment pages in a ViewPager under a row of clickable tab headers, plus a
 * bar button that opens PublishActivity. Tapping a header only changes the pager's current item.
 * The pager's page-change listener then calls selectTab, so taps and swipes update the highlight
 * through the same path. selectTab expects publish_layout to hold headers at child indexes 0, 2
 * and 4, and publish_line to hold one underline per page.
 */
package cn.LormeRia.PetHelper.mine.activity.publish;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.adapter.PagerAdapter;
import cn.LormeRia.PetHelper.common.BaseActivity;

import java.util.ArrayList;

public class PublishManageActivity extends BaseActivity implements
		View.OnClickListener {
	private FragmentManager mFragmentManager;
	private ViewPager viewpager;
	private PagerAdapter pagerAdapter;
	private ArrayList<Fragment> pagerList;
	private TextView publish;
	private PublishFragment success;
	private PublishFragment wait;
	private PublishFragment no_success = null;
	private TextView publish_success;
	private TextView publish_wait;
	private TextView publish_no_success;
	private LinearLayout publish_layout;
	private LinearLayout publish_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("我的周边活动", R.color.green_blue, R.layout.common_bar_title,
				R.layout.mine_publish_manage);
		getWidget();
	}

	private void getWidget() {
		viewpager = (ViewPager) findViewById(R.id.publish_viewpager);
		pagerList = new ArrayList<Fragment>();

		// The argument is the status code sent as prodCreateStatus: page 0 lists status 3, page 1
		// status 1 and page 2 status 2. The order must match the header cases in onClick.
		success = new PublishFragment(3);
		pagerList.add(success);
		wait = new PublishFragment(1);
		pagerList.add(wait);
		no_success = new PublishFragment(2);
		pagerList.add(no_success);

		mFragmentManager = getSupportFragmentManager();
		pagerAdapter = new PagerAdapter(mFragmentManager, pagerList);
		viewpager.setAdapter(pagerAdapter);

		viewpager.setOnPageChangeListener(pageListener);
		pagerAdapter.notifyDataSetChanged();
		publish = (TextView) findViewById(R.id.bar_right_txt);
		publish.setText("发布");
		publish.setVisibility(View.VISIBLE);

		publish_success = (TextView) findViewById(R.id.publish_success);
		publish_wait = (TextView) findViewById(R.id.publish_wait);
		publish_no_success = (TextView) findViewById(R.id.publish_no_success);
		publish_success.setOnClickListener(this);
		publish_wait.setOnClickListener(this);
		publish_no_success.setOnClickListener(this);
		publish.setOnClickListener(this);

		publish_layout = (LinearLayout) findViewById(R.id.publish_linear);
		publish_line = (LinearLayout) findViewById(R.id.publish_line);
		// The first page is highlighted by hand because selecting the initial page does not go
		// through onPageSelected.
		publish_line.getChildAt(0).setBackgroundResource(R.color.orange);
		publish_success.setSelected(true);

	}

	/**
	 * Only page selection matters here; the scroll callbacks are left empty.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			selectTab(arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

	};

	private void selectTab(int arg0) {

		// This walks publish_layout's five children: index page*2 is the chosen header, and every
		// other even index is a header whose underline at i/2 turns white. For example, page 1
		// selects child 2 and colours underline 1 orange, and underlines 0 and 2 turn white; odd
		// children are only deselected.
		for (int i = 0; i < 5; i++) {
			if (i == (arg0 * 2)) {
				publish_line.getChildAt(arg0).setBackgroundResource(
						R.color.orange);
				publish_layout.getChildAt(i).setSelected(true);
			} else {
				if (i % 2 == 0) {
					publish_line.getChildAt(i / 2).setBackgroundResource(
							R.color.white);
				}
				publish_layout.getChildAt(i).setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bar_right_txt:
			Intent intent = new Intent(this, PublishActivity.class);
			// PublishActivity receives flag 0; its meaning is defined in that class.
			intent.putExtra("flag", 0);
			startActivity(intent);
			break;
		case R.id.publish_success:
			// setCurrentItem fires onPageSelected, which does the highlighting in selectTab.
			viewpager.setCurrentItem(0);
			break;
		case R.id.publish_wait:
			viewpager.setCurrentItem(1);
			break;
		case R.id.publish_no_success:
			viewpager.setCurrentItem(2);
			break;
		default:
			break;
		}

	}

}

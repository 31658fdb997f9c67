/*
 * Hosts two PartakeFragment pages in a ViewPager, with status 1 on the first page and status 2 on
 * the second, plus two tab labels and an underline strip. Tapping a label moves the pager, and
 * each page change calls selectTab to update the label selection and underline colours. Only the
 * first tab is highlighted at creation, because selectTab runs only when the page changes.
 */
package cn.LormeRia.PetHelper.mine.activity.publish;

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

/**
 * 活动
 * 
 */
public class PartakeManageActivity extends BaseActivity implements
		View.OnClickListener {

	private ViewPager viewpager;
	private PagerAdapter pagerAdapter;
	private ArrayList<Fragment> pagerList;
	private LinearLayout partake_linear;
	private LinearLayout partake_line;
	private TextView mine_publish_partake;
	private TextView mine_publish_partake_OK;
	private FragmentManager mFragmentManager;
	private PartakeFragment partake;
	private PartakeFragment success = null;
	/**
	 * Only page selection matters here; it keeps the tab highlight in step with swipes and with
	 * label taps.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("已参与活动券", R.color.green_blue, R.layout.common_bar_title,
				R.layout.mine_publish_partake);

		getWidget();
	}

	private void getWidget() {
		viewpager = (ViewPager) findViewById(R.id.partake_viewpager);
		pagerList = new ArrayList<Fragment>();

		// The constructor argument becomes each fragment's status request parameter.
		partake = new PartakeFragment(1);
		pagerList.add(partake);
		success = new PartakeFragment(2);
		pagerList.add(success);

		mFragmentManager = getSupportFragmentManager();
		pagerAdapter = new PagerAdapter(mFragmentManager, pagerList);
		viewpager.setAdapter(pagerAdapter);
		viewpager.setOnPageChangeListener(pageListener);
		pagerAdapter.notifyDataSetChanged();

		mine_publish_partake = (TextView) findViewById(R.id.mine_publish_partake);
		mine_publish_partake_OK = (TextView) findViewById(R.id.mine_publish_partake_OK);

		mine_publish_partake.setOnClickListener(this);
		mine_publish_partake_OK.setOnClickListener(this);

		partake_linear = (LinearLayout) findViewById(R.id.partake_linear);
		partake_line = (LinearLayout) findViewById(R.id.partake_line);

		// Sets the starting highlight for page 0, which selectTab would otherwise only set after a
		// page change.
		partake_line.getChildAt(0).setBackgroundResource(R.color.orange);

		mine_publish_partake.setSelected(true);

	}

	/**
	 * Expects five children in partake_linear, with tabs at even indexes, and their underlines in
	 * partake_line at half that index. For example, checkedId 1 selects child 2 and colours
	 * underline 1 orange; underlines 0 and 2 turn white and every other child is deselected.
	 */
	private void selectTab(int checkedId) {
		for (int i = 0; i < 5; i++) {
			if (i == (checkedId * 2)) {
				partake_line.getChildAt(checkedId).setBackgroundResource(
						R.color.orange);
				partake_linear.getChildAt(i).setSelected(true);
			} else {
				if (i % 2 == 0) {
					partake_line.getChildAt(i / 2).setBackgroundResource(
							R.color.white);
				}
				partake_linear.getChildAt(i).setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Label taps only move the pager; the highlight follows through pageListener.
		switch (v.getId()) {
		case R.id.mine_publish_partake:
			viewpager.setCurrentItem(0);
			break;
		case R.id.mine_publish_partake_OK:
			viewpager.setCurrentItem(1);
			break;

		default:
			break;
		}

	}

}

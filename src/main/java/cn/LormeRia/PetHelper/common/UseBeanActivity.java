/*
 * Shows two pages, both UseBeanPhoneFragment (constructed with 1 and 2), in a ViewPager with two
 * text tabs and an indicator row. Swiping and tab clicks are kept in sync: clicks move the pager,
 * and onPageSelected calls selectTab to update the indicator and the tab text states.
 */
package cn.LormeRia.PetHelper.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.adapter.PagerAdapter;

import java.util.ArrayList;

/**
 * 
 * 使用吾临豆
 * 
 */

public class UseBeanActivity extends BaseActivity implements View.OnClickListener {

	private FragmentManager mFragmentManager;
	private PagerAdapter pagerAdapter;
	private ArrayList<Fragment> pagerList;
	/** Fragment */
	private UseBeanPhoneFragment phoneFragment = null;
	private UseBeanPhoneFragment flowFragment = null;
	private ViewPager viewpager;
	private TextView txtvPhone;
	private TextView txtvFlow;
	private LinearLayout storageLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("使用吾临豆", R.color.green_blue, R.layout.common_bar_title,
				R.layout.common_use_bean);
		getWidget();
	}

	private void getWidget() {
		viewpager = (ViewPager) findViewById(R.id.use_bean_viewpager);
		pagerList = new ArrayList<Fragment>();
		/* 添加界面 */
		phoneFragment = new UseBeanPhoneFragment(1);
		pagerList.add(phoneFragment);
		flowFragment = new UseBeanPhoneFragment(2);
		pagerList.add(flowFragment);
		mFragmentManager = this.getSupportFragmentManager();
		pagerAdapter = new PagerAdapter(mFragmentManager, pagerList);
		viewpager.setAdapter(pagerAdapter);
		viewpager.setOnPageChangeListener(pageListener);
		pagerAdapter.notifyDataSetChanged();

		txtvPhone = (TextView) findViewById(R.id.use_bean_phone_txt);
		txtvFlow = (TextView) findViewById(R.id.use_bean_flow_txt);
		txtvPhone.setOnClickListener(this);
		txtvFlow.setOnClickListener(this);
		storageLine = (LinearLayout) findViewById(R.id.use_bean_line);
		// The initial highlight is set by hand to match page 0, because the ViewPager does not
		// call onPageSelected for its starting page.
		storageLine.getChildAt(0).setBackgroundResource(
				R.color.deep_blue);
		txtvPhone.setSelected(true);
	}

	/**
	 * 滑动监听
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			selectTab(position);
		}
	};

	/**
	 * 更改标签选中状态
	 * 
	 * @param checkedId
	 */
	private void selectTab(int checkedId) {
		// Assumes storageLine has at least two children, one per page. Only the child at checkedId
		// gets deep_blue and the other turns white; a checkedId other than 0 or 1 whitens both and
		// leaves the text states unchanged.
		for (int i = 0; i < 2; i++) {
			if (i == checkedId) {
				storageLine.getChildAt(i).setBackgroundResource(
						R.color.deep_blue);
			} else {
				storageLine.getChildAt(i).setBackgroundResource(
						R.color.white);
			}
		}

		if (checkedId == 0) {
			txtvPhone.setSelected(true);
			txtvFlow.setSelected(false);
		} else if (checkedId == 1) {
			txtvPhone.setSelected(false);
			txtvFlow.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.use_bean_phone_txt:
			txtvPhone.setSelected(true);
			txtvFlow.setSelected(false);
			// The text state is set here, and the indicator is updated when setCurrentItem
			// triggers onPageSelected; if the page is already current, the indicator stays as it
			// was.
			viewpager.setCurrentItem(0);
			break;
		case R.id.use_bean_flow_txt:
			txtvPhone.setSelected(false);
			txtvFlow.setSelected(true);
			viewpager.setCurrentItem(1);
			break;

		default:
			break;
		}
	}
}

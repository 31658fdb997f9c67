/*
 * Hosts three order lists in a ViewPager, each a TotalOrderFragment built with an order type: page
 * 0 uses type 2 (unpaid), page 1 type 3 (paid) and page 2 type 1 (all). Tapping a tab's text only
 * moves the pager. The pager's onPageSelected then calls selectTab, which repaints the underline
 * and the selected state. The child order in orderLayout and orderLine must match the pager order
 * for these indexes to line up.
 */
package cn.LormeRia.PetHelper.mine.activity.order;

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
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity implements View.OnClickListener {
	private TextView txtvTotal, txtvObligation, txtvPaid;// 按钮
	private LinearLayout orderLayout;// 选项卡布局
	private LinearLayout orderLine;// 下划线

	private ViewPager viewpager;// 显示内容订单的viewpager
	private PagerAdapter pagerAdapter;
	private ArrayList<Fragment> pagerList;//存放fragment的list集合

	private FragmentManager mFragmentManager;

	// 显示订单内容的fragment
	private TotalOrderFragment totalFragment = null;//全部
	private TotalOrderFragment obligationFragment = null;//未付款
	private TotalOrderFragment paidFragment = null;//已付款

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("我的订单", R.color.green_blue, R.layout.common_bar_title,
				R.layout.mine_myorder);
		getWidget();
	}

	private void getWidget() {
		// vp加载不同的fragment
		viewpager = (ViewPager) findViewById(R.id.myorder_viewpager);

		pagerList = new ArrayList<Fragment>();

		// The order of these adds fixes the page indexes that onClick and selectTab use, so
		// reordering them means changing both.
		obligationFragment = new TotalOrderFragment(2);
		pagerList.add(obligationFragment);
		paidFragment = new TotalOrderFragment(3);
		pagerList.add(paidFragment);
		totalFragment = new TotalOrderFragment(1);
		pagerList.add(totalFragment);

		mFragmentManager = getSupportFragmentManager();
		pagerAdapter = new PagerAdapter(mFragmentManager,
				pagerList);
		viewpager.setAdapter(pagerAdapter);

		viewpager.setOnPageChangeListener(pageListener);

		pagerAdapter.notifyDataSetChanged();

		txtvTotal = (TextView) findViewById(R.id.myorder_total_txt);
		txtvObligation = (TextView) findViewById(R.id.myorder_obligation_txt);
		txtvPaid = (TextView) findViewById(R.id.myorder_paid_txt);

		txtvTotal.setOnClickListener(this);
		txtvObligation.setOnClickListener(this);
		txtvPaid.setOnClickListener(this);

		orderLayout = (LinearLayout) findViewById(R.id.myorder_layout);
		orderLine = (LinearLayout) findViewById(R.id.myorder_line);

		// Marks the first tab as active by hand, because ViewPager shows page 0 first and does not
		// call onPageSelected for that initial page.
		orderLine.getChildAt(0).setBackgroundResource(R.color.orange);
		txtvObligation.setSelected(true);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myorder_obligation_txt:// 待付款
			// The underline and selection are not touched here; they follow from pageListener once
			// the page changes.
			viewpager.setCurrentItem(0);
			break;
		case R.id.myorder_paid_txt:// 已付款
			viewpager.setCurrentItem(1);
			break;
		case R.id.myorder_total_txt:// 全部
			viewpager.setCurrentItem(2);
			break;
		}
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			selectTab(index);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	/**
	 * The loop treats even children of orderLayout (0, 2, 4) as tabs and odd ones as separators,
	 * so page checkedId maps to layout child checkedId*2 and underline child checkedId. For
	 * example, checkedId 1 selects layout child 2 and paints underline child 1 orange. It also
	 * paints underline children 0 and 2 white and deselects the other four layout children. The
	 * bound of 5 needs at least five children in orderLayout.
	 */
	private void selectTab(int checkedId) {
		for (int i = 0; i < 5; i++) {
			if (i == (checkedId * 2)) {
				orderLine.getChildAt(checkedId).setBackgroundResource(
						R.color.orange);
				orderLayout.getChildAt(i).setSelected(true);
			} else {
				if (i % 2 == 0) {
					orderLine.getChildAt(i / 2).setBackgroundResource(
							R.color.white);
				}
				orderLayout.getChildAt(i).setSelected(false);
			}
		}
	}
}

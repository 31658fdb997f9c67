/*
 * Shows the bill details screen as three swipeable pages, each one a MineIncomeFragment, with a
 * row of header tabs and an underline strip kept in step with the current page. Tapping a tab only
 * moves the ViewPager, and the pager's page-change listener then calls selectTab, so the tab
 * highlighting follows the pager and not the click. The first tab and first underline segment are
 * marked by hand at the end of getWidget, because ViewPager fires no onPageSelected for the page
 * it starts on.
 */
package cn.LormeRia.PetHelper.wealth.activity;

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
import cn.LormeRia.PetHelper.wealth.fragment.MineIncomeFragment;

import java.util.ArrayList;

/*** 
 * 类描述：账单明细<br> 
 * 类全揘：cn.LormeRia.PetHelper.wealth.activity.IngeralDetailActivity
 *
 */
public class IngeralDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView txtvTotal;																//总收入
	private TextView txtvMineExpend;														// 支出
	private TextView txtvMineIncome;														// 收入
	private LinearLayout ingeralDetailLine;                                                 //账单明细 下划线
	private LinearLayout ingeralDetailLayout;
	private ViewPager viewpager = null;
	private ArrayList<Fragment> pagerList = null;
	private FragmentManager mFragmentManager;
	private PagerAdapter pagerAdapter = null;												//账单明细Fragment适配器
	private MineIncomeFragment TotalFragment = null;					            //总收入Fragment
	private MineIncomeFragment mineExpendFragment = null;					            //支出Fragment
	private MineIncomeFragment mineIncomeFragment = null;							    //收入Fragment

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("账单明细", R.color.green_blue, R.layout.common_bar_title,
				R.layout.wealth_integral_detail);
		getWidget();
	}

	/**
	 * 获取控件
	 */
	private void getWidget(){

		// 获取viewpager控件
		viewpager = (ViewPager)findViewById(R.id.wealth_integral_detail_viewpager);
		// 添加碎片
		pagerList = new ArrayList<Fragment>();
		// The fragments are added in the order total, expense, income, but their constructor
		// arguments are 0, 2, 1, so page 1 gets 2 and page 2 gets 1.
		TotalFragment = new MineIncomeFragment(0);
		pagerList.add(TotalFragment);
		mineExpendFragment = new MineIncomeFragment(2);
		pagerList.add(mineExpendFragment);
		mineIncomeFragment = new MineIncomeFragment(1);
		pagerList.add(mineIncomeFragment);
		mFragmentManager = getSupportFragmentManager();
		//碎片适配器
		pagerAdapter = new PagerAdapter(mFragmentManager, pagerList);
		// 翻页器设置适配器
		viewpager.setAdapter(pagerAdapter);
		// 设置viewpager翻页监听
		viewpager.setOnPageChangeListener(pageListener);
		pagerAdapter.notifyDataSetChanged();

		txtvTotal = (TextView)findViewById(R.id.wealth_integral_detail_all);
		txtvMineExpend = (TextView)findViewById(R.id.wealth_integral_detail_myexpend);
		txtvMineIncome = (TextView)findViewById(R.id.wealth_integral_detail_mineincome);
		txtvTotal.setOnClickListener(this);
		txtvMineExpend.setOnClickListener(this);
		txtvMineIncome.setOnClickListener(this);

		ingeralDetailLayout = (LinearLayout)findViewById(R.id.wealth_integral_detail_layout);
		ingeralDetailLine = (LinearLayout)findViewById(R.id.wealth_integral_detail_line);
		//设置头部下划线的颜色
		ingeralDetailLine.getChildAt(0).setBackgroundResource(R.color.wealth_line);
		txtvTotal.setSelected(true);
	}

	/**
	 * viewpager改变界面的监听
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			selectTab(arg0);
		}
	};

	/**
	 * 改变标题栏选中状态
	 * @param checkedId
	 */
	private void selectTab(int checkedId) {
		// The header layout is expected to hold five children with the tabs at even indices 0, 2
		// and 4, and the odd children are only ever deselected. The underline layout has one child
		// per tab, so header child i maps to underline child i / 2. Example: selecting page 1
		// selects header child 2 and colours underline child 1, whitens underline children 0 and
		// 2, and deselects header children 0, 1, 3 and 4. Both layouts must have these children,
		// or getChildAt returns null.
		final int count = 5;
		for (int i = 0; i < count; i++) {
			if (i == checkedId * 2) {
				ingeralDetailLine.getChildAt(checkedId).setBackgroundResource(R.color.wealth_line);
				ingeralDetailLayout.getChildAt(i).setSelected(true);
			} else {
				if (i % 2 == 0) {
					ingeralDetailLine.getChildAt(i / 2).setBackgroundResource(R.color.white);
				}
				ingeralDetailLayout.getChildAt(i).setSelected(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case only asks the pager to change page; the header state is updated later, when
		// pageListener reports the new page.
		case R.id.wealth_integral_detail_all: // 总收入
			viewpager.setCurrentItem(0);
			break;
		case R.id.wealth_integral_detail_myexpend: // 支出
			viewpager.setCurrentItem(1);
			break;
		case R.id.wealth_integral_detail_mineincome: // 收益
			viewpager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}
}

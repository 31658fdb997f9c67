/*
 * Hosts profile completion as a two-page ViewPager: MineFragment on page 0 and ShopFragment on
 * page 1. A tab row and an underline row are kept in step with the current page by selectTab. The
 * pager and tag are static, so MineFragment can read tag and call change; after a successful
 * upload with tag 0, it sets tag to 1 and switches to page 1. The title bar's right text opens
 * MainActivity.
 */
package cn.LormeRia.PetHelper.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.adapter.PagerAdapter;
import cn.LormeRia.PetHelper.common.BaseActivity;
import cn.LormeRia.PetHelper.common.MainActivity;

import java.util.ArrayList;

public class PerfectActivity extends BaseActivity implements View.OnClickListener {
	private View perfect_info_title;
	private TextView bar_title;
	private TextView bar_right_txt;
	private ImageView btn_back;
	/**
	 * Static so that change can be called without an instance. onDestroy clears it.
	 */
	private static ViewPager viewpager;
	private ArrayList<Fragment> pagerList;
	private PagerAdapter pagerAdapter;
	private FragmentManager mFragmentManager;
	private TextView perfect_mine;
	private TextView perfect_shop;
	private MineFragment mine;
	private ShopFragment shop;
	/**
	 * Progress flag read by MineFragment after an upload. At 0 it is raised to 1 and the pager
	 * moves to page 1; at 2 MainActivity is opened instead.
	 */
	public static int tag = 0;
	private LinearLayout perfect_linear;
	private LinearLayout perfect_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.common_perfect);
		getWidget();
	}

	/**
	 * 界面初始化
	 */
	private void getWidget() {
		perfect_info_title = findViewById(R.id.perfect_info_title);
		perfect_info_title.setBackgroundResource(R.color.green_blue);
		bar_title = (TextView) findViewById(R.id.bar_title);
		bar_title.setText("完善信息");
		bar_right_txt = (TextView) findViewById(R.id.bar_right_txt);

		btn_back = (ImageView) findViewById(R.id.bar_left_img);
		btn_back.setVisibility(View.GONE);

		bar_right_txt.setVisibility(View.VISIBLE);
		bar_right_txt.setText("跳过");
		viewpager = (ViewPager) findViewById(R.id.perfect_viewpager);
		pagerList = new ArrayList<Fragment>();
		// Both fragments receive this activity as their context through the constructor.
		mine = new MineFragment(this);
		pagerList.add(mine);
		shop = new ShopFragment(this, 0);
		pagerList.add(shop);
		mFragmentManager = getSupportFragmentManager();
		pagerAdapter = new PagerAdapter(mFragmentManager, pagerList);
		viewpager.setAdapter(pagerAdapter);
		viewpager.setOnPageChangeListener(pageListener);
		pagerAdapter.notifyDataSetChanged();

		perfect_mine = (TextView) findViewById(R.id.perfect_mine);
		perfect_shop = (TextView) findViewById(R.id.perfect_shop);

		perfect_mine.setOnClickListener(this);
		perfect_shop.setOnClickListener(this);
		bar_right_txt.setOnClickListener(this);
		
		perfect_linear = (LinearLayout) findViewById(R.id.perfect_linear);
		perfect_line = (LinearLayout) findViewById(R.id.perfect_line);
		// Initial state for page 0: the first underline turns orange and the mine tab is selected.
		perfect_line.getChildAt(0).setBackgroundResource(R.color.orange);
		perfect_mine.setSelected(true);
	}

	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int position) {
			// 页面选择响应函数
			selectTab(position);
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			// 页面滚动响应函数

		}

		public void onPageScrollStateChanged(int arg0) {

			// 滚动状态改变响应函数
		}
	};
	
	/**
	 * Tabs sit at even child indices 0 and 2 of perfect_linear, and there is one underline per
	 * page in perfect_line. Trace for checkedId 1: at i=0, underline 0 turns white and child 0 is
	 * deselected; at i=1, child 1 is deselected; at i=2, underline 1 turns orange and child 2 is
	 * selected.
	 */
	private void selectTab(int checkedId) {
		
		for (int i=0;i <3; i++) { 
			if(i==checkedId*2){
				perfect_line.getChildAt(checkedId).setBackgroundResource(R.color.orange);
				perfect_linear.getChildAt(i).setSelected(true);
			}else{
				if(i%2==0){
				perfect_line.getChildAt(i/2).setBackgroundResource(R.color.white);
				}
				perfect_linear.getChildAt(i).setSelected(false);
			}
			
			
		}
	}

	/**
	 * 切换到指定页面
	 * @param item
	 */
	public static void change(int item) {
		// After onDestroy clears the pager, this call does nothing.
		if (viewpager != null) {
			viewpager.setCurrentItem(item);
		}
	}

	@Override
	protected void onDestroy() {
		// The field is cleared only if it still refers to this activity's own pager, so destroying
		// an older instance does not null a newer one's.
		if (viewpager != null && viewpager == findViewById(R.id.perfect_viewpager)) {
			viewpager = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.perfect_mine:
			viewpager.setCurrentItem(0);
			break;
		case R.id.perfect_shop:
			viewpager.setCurrentItem(1);
			break;
		case R.id.bar_right_txt:
			// MainActivity is opened without finishing this activity.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}

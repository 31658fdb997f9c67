/*
 * Shows a storage box as a two-page ViewPager, with pets on page 0 and numbers on page 1, each
 * backed by its own fragment. Two kinds of input change the page: tapping a tab label and swiping
 * the pager. Both end up calling selectTab, which moves the orange underline and the label's
 * selected state. The right-hand bar icon toggles a delete mode flag. That flag is pushed into
 * both fragments' public adapters, so both lists redraw in the same mode.
 */
package cn.LormeRia.PetHelper.mine.activity.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.adapter.PagerAdapter;
import cn.LormeRia.PetHelper.common.BaseActivity;

import java.util.ArrayList;

/**
 * 储物箱activity
 */
public class StorageBoxActivity extends BaseActivity implements View.OnClickListener {
	private ImageView imgvSet;
	private ViewPager viewpager;
	private TextView txtvPet, txtvNum;
	private LinearLayout storageLayout, storageLine;

	private ArrayList<Fragment> pagerList;
	private StorageboxPetFragment petFragment = null;
	private StorageboxNumFragment numFragment = null;
	private FragmentManager mFragmentManager;
	private PagerAdapter pagerAdapter;

	/**
	 * Delete mode state shared by both lists; it starts off and flips on each tap of the bar icon.
	 */
	private boolean isDelect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActivity("储物箱", R.color.green_blue, R.layout.common_bar_title,
				R.layout.mine_storage_box);

		getWidget();
	}

	private void getWidget() {
		imgvSet = (ImageView) findViewById(R.id.bar_right_img);
		imgvSet.setVisibility(View.VISIBLE);
		imgvSet.setImageResource(R.drawable.edit_storage);
		imgvSet.setOnClickListener(this);

		viewpager = (ViewPager) findViewById(R.id.storage_viewpager);

		pagerList = new ArrayList<Fragment>();
		petFragment = new StorageboxPetFragment();
		// The order of pagerList sets the page index: the pet fragment is 0 and the number
		// fragment is 1, matching the indices selectTab and the tab clicks use.
		pagerList.add(petFragment);
		numFragment = new StorageboxNumFragment();
		pagerList.add(numFragment);
		mFragmentManager = getSupportFragmentManager();
		pagerAdapter = new PagerAdapter(mFragmentManager, pagerList);

		viewpager.setAdapter(pagerAdapter);
		viewpager.setOnPageChangeListener(pageListener);
		pagerAdapter.notifyDataSetChanged();

		txtvPet = (TextView) findViewById(R.id.storage_pet_txt);
		txtvNum = (TextView) findViewById(R.id.storage_num_txt);
		txtvPet.setOnClickListener(this);
		txtvNum.setOnClickListener(this);
		storageLayout = (LinearLayout) findViewById(R.id.storage_layout);
		storageLine = (LinearLayout) findViewById(R.id.storage_line);
		// The first underline and label are set by hand because the pager starts on page 0 and the
		// page-change listener fires only when the page changes.
		storageLine.getChildAt(0).setBackgroundResource(R.color.orange);
		txtvPet.setSelected(true);
	}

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

	/**
	 * Expects storageLine to hold at least two children, where child i is the underline under page
	 * i. Only the child matching checkedId becomes orange.
	 */
	private void selectTab(int checkedId) {
		for (int i = 0; i < 2; i++) {
			if (i == checkedId) {
				storageLine.getChildAt(i).setBackgroundResource(R.color.orange);
			} else {
				storageLine.getChildAt(i).setBackgroundResource(R.color.white);
			}
		}
		if (checkedId == 0) {
			txtvPet.setSelected(true);
			txtvNum.setSelected(false);
		} else if (checkedId == 1) {
			txtvPet.setSelected(false);
			txtvNum.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both fragments must have built their adapters in onViewCreated before this runs. Each
		// adapter gets the new flag and then a redraw, and the icon switches to xlayout_success
		// while editing and empty_edit otherwise.
		case R.id.bar_right_img:
			if (isDelect) {
				isDelect = false;
				petFragment.petAdapter.IsDelect(isDelect);
				numFragment.numAdapter.IsDelect(isDelect);
				numFragment.numAdapter.notifyDataSetChanged();
				petFragment.petAdapter.notifyDataSetChanged();
				imgvSet.setImageResource(R.drawable.empty_edit);
			} else {
				isDelect = true;
				petFragment.petAdapter.IsDelect(isDelect);
				numFragment.numAdapter.IsDelect(isDelect);
				numFragment.numAdapter.notifyDataSetChanged();
				petFragment.petAdapter.notifyDataSetChanged();
				imgvSet.setImageResource(R.drawable.xlayout_success);
			}
			break;
		case R.id.storage_pet_txt:
			txtvPet.setSelected(true);
			txtvNum.setSelected(false);
			// setCurrentItem also fires onPageSelected when the page actually changes, which moves
			// the underline through selectTab.
			viewpager.setCurrentItem(0);
			break;
		case R.id.storage_num_txt:
			txtvPet.setSelected(false);
			txtvNum.setSelected(true);
			viewpager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

}

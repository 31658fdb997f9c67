/*
 * Serves ViewPager pages straight from the fragment list passed in, so the page count and each
 * page come from that list.
 */
package cn.LormeRia.PetHelper.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager 的 Fragment 适配器
 */
public class PagerAdapter extends FragmentPagerAdapter {

	/**
	 * Held by reference; positions index it directly, so the list must cover every position the
	 * pager asks for.
	 */
	private ArrayList<Fragment> fragmentList;

	public PagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
		super(fm);
		this.fragmentList = fragmentList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}

/*
 * Pages a ViewPager through a list of ready-made Views. Each page is added to or removed from the
 * container as is, and the View itself serves as the page key.
 */
package cn.LormeRia.PetHelper.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager 的 View 适配器。调用者重新填充同一个列表后调用 notifyDataSetChanged，所有页面重建。
 */
public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> viewList;

	public ViewPagerAdapter(ArrayList<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		// A View can have only one parent, so the same View cannot be added again until
		// destroyItem has removed it.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE for every page makes notifyDataSetChanged destroy and recreate all pages,
		// even ones that have not changed.
		return POSITION_NONE;
	}
}

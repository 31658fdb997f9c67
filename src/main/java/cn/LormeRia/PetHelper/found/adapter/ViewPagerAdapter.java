/*
 * Only forwards the View list to the parent constructor; adding, removing and the POSITION_NONE
 * refresh are all inherited.
 */
package cn.LormeRia.PetHelper.found.adapter;

import android.view.View;

import java.util.ArrayList;

/**
 * 轮播图 / 分类页的ViewPager适配器：与 adapter.ViewPagerAdapter 相同，每页就是列表里的一个View
 */
public class ViewPagerAdapter extends cn.LormeRia.PetHelper.adapter.ViewPagerAdapter {

	public ViewPagerAdapter(ArrayList<View> viewList) {
		super(viewList);
	}
}

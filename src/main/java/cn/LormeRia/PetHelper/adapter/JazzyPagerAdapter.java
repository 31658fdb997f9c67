/*
 * Pages a fixed list of views endlessly by reporting Integer.MAX_VALUE pages and mapping each page
 * to a view by its position modulo the list size.
 */
package cn.LormeRia.PetHelper.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class JazzyPagerAdapter extends PagerAdapter {

	private List<View> viewLists;// viewpager容器
  
	public JazzyPagerAdapter(List<View> viewLists) {
		this.viewLists = viewLists;
	}

	// 获得view的数量
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	// 判断是否对象是否相等
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With three views, page 7 maps to view 1; an empty list makes this modulo throw
		// ArithmeticException.
		position %= viewLists.size();
		container.addView(viewLists.get(position), 0);
		return viewLists.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		position %= viewLists.size();
		container.removeView(viewLists.get(position));
	}

}

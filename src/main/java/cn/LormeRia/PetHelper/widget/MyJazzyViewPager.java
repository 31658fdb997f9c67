/*
 * ViewPager that rescales its page views on every scroll callback, according to how far each
 * page's left edge is from the current scroll position.
 */
package cn.LormeRia.PetHelper.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 翻页时带缩放效果的ViewPager：离开中间的页面逐渐缩小，居中的页面恢复原大小
 */
public class MyJazzyViewPager extends ViewPager {

	private static final float MIN_SCALE = 0.85f;

	public MyJazzyViewPager(Context context) {
		super(context);
	}

	public MyJazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		super.onPageScrolled(position, offset, offsetPixels);
		int width = getWidth();
		if (width == 0) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// 页面离当前显示位置的距离（以页宽为单位）
			float distance = Math.abs(child.getLeft() - getScrollX()) / (float) width;
			// The scale falls linearly from 1 at distance 0 to MIN_SCALE at one page width and
			// stays there beyond it. For example, halfway gives 1 - 0.15 * 0.5 = 0.925.
			float scale = 1 - (1 - MIN_SCALE) * Math.min(1f, distance);
			child.setScaleX(scale);
			child.setScaleY(scale);
		}
	}
}

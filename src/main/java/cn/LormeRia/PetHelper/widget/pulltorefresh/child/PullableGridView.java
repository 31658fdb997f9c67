/*
 * Answers the pull layout's top and bottom checks for a GridView from its visible cells. An empty
 * grid can be pulled down to refresh but never pulled up.
 */
package cn.LormeRia.PetHelper.widget.pulltorefresh.child;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import cn.LormeRia.PetHelper.widget.pulltorefresh.Pullable;

/**
 * 可下拉刷新、上拉加载的GridView
 */
public class PullableGridView extends GridView implements Pullable {

	public PullableGridView(Context context) {
		super(context);
	}

	public PullableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean canPullDown() {
		// 没有数据时也可以下拉刷新
		if (getCount() == 0) {
			return true;
		}
		View first = getChildAt(0);
		// The first cell must be in view and not scrolled above the top padding.
		return getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		if (getCount() == 0) {
			return false;
		}
		// Subtracting the first visible position turns an adapter position into a child index;
		// cells 20 to 29 visible gives child 9.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getHeight() - getPaddingBottom();
	}
}

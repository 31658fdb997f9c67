/*
 * Reports each vertical scroll offset to one listener and answers the pull layout's top and bottom
 * checks from the scroll position. A caller can switch pulling down off through setCanPullDown.
 */
package cn.LormeRia.PetHelper.widget.pulltorefresh.child;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.LormeRia.PetHelper.widget.pulltorefresh.Pullable;

/**
 * 可下拉刷新、上拉加载的ScrollView，滑动时把纵向偏移告诉监听者
 */
public class PullableScrollView extends ScrollView implements Pullable {

	private boolean canPullDown = true;
	private OnScrollListener mListener = null;

	public PullableScrollView(Context context) {
		super(context);
	}

	public PullableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 是否允许下拉刷新（手指在轮播图上横向滑动时关闭）
	 */
	public void setCanPullDown(boolean canPullDown) {
		this.canPullDown = canPullDown;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			// Only the new vertical offset t is passed on; the horizontal and old values are
			// dropped.
			mListener.onScroll(t);
		}
	}

	@Override
	public boolean canPullDown() {
		// Only the exact top, scrollY 0, counts, and only while the flag allows it.
		return canPullDown && getScrollY() == 0;
	}

	@Override
	public boolean canPullUp() {
		if (getChildCount() == 0) {
			return true;
		}
		// The bottom is reached once the scroll offset covers the child's extra height; a
		// 2000-pixel child in an 800-pixel view is at its bottom from scrollY 1200. With no child,
		// pulling up is always allowed.
		return getScrollY() >= getChildAt(0).getHeight() - getMeasuredHeight();
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}
}

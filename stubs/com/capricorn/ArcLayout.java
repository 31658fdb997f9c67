// Stand-in for com.capricorn.ArcLayout (the item layer of the ArcMenu widget, not on Maven
// Central): lays its children out on the upper half circle around its centre (from the left,
// over the top, to the right) and shows or hides them with switchState.
package com.capricorn;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

public class ArcLayout extends ViewGroup {

	/** Angles of the first and last item, in degrees, clockwise from the right (y points down). */
	private static final float FROM_DEGREES = 180f;
	private static final float TO_DEGREES = 360f;

	private static final int ANIMATION_DURATION = 300;

	private boolean mExpanded = false;

	public ArcLayout(Context context) {
		super(context);
	}

	boolean isExpanded() {
		return mExpanded;
	}

	/**
	 * Expands the items onto the arc (shown) or collapses them into the centre (hidden), moving
	 * them between the centre and their places when showAnimation is true.
	 */
	public void switchState(boolean showAnimation) {
		mExpanded = !mExpanded;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (mExpanded) {
				child.setVisibility(View.VISIBLE);
				if (showAnimation) {
					child.startAnimation(createAnimation(i, count, true));
				} else {
					child.clearAnimation();
				}
			} else if (showAnimation) {
				child.startAnimation(createAnimation(i, count, false));
			} else {
				child.clearAnimation();
				child.setVisibility(View.GONE);
			}
		}
		if (!mExpanded && showAnimation) {
			postDelayed(new Runnable() {

				@Override
				public void run() {
					if (!mExpanded) {
						for (int i = 0; i < getChildCount(); i++) {
							getChildAt(i).clearAnimation();
							getChildAt(i).setVisibility(View.GONE);
						}
					}
				}
			}, ANIMATION_DURATION);
		}
	}

	private TranslateAnimation createAnimation(int index, int count, boolean expand) {
		int width = getWidth();
		int height = getHeight();
		double angle = Math.toRadians(angleOf(index, count));
		float radius = radius(width, height);
		// Offset from the item's place to the centre.
		float dx = (float) (-radius * Math.cos(angle));
		float dy = (float) (-radius * Math.sin(angle));
		TranslateAnimation animation = expand ? new TranslateAnimation(dx, 0, dy, 0)
				: new TranslateAnimation(0, dx, 0, dy);
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillAfter(!expand);
		return animation;
	}

	private static float angleOf(int index, int count) {
		if (count == 1) {
			return (FROM_DEGREES + TO_DEGREES) / 2;
		}
		return FROM_DEGREES + (TO_DEGREES - FROM_DEGREES) * index / (count - 1);
	}

	private static int childSize(int width, int height) {
		return Math.min(width, height) / 6;
	}

	private static float radius(int width, int height) {
		return Math.min(width, height) / 2f - childSize(width, height) / 2f;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		int childSpec = MeasureSpec.makeMeasureSpec(childSize(width, height),
				MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childSpec, childSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		int size = childSize(width, height);
		float radius = radius(width, height);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			double angle = Math.toRadians(angleOf(i, count));
			int centerX = (int) (width / 2f + radius * Math.cos(angle));
			int centerY = (int) (height / 2f + radius * Math.sin(angle));
			getChildAt(i).layout(centerX - size / 2, centerY - size / 2,
					centerX - size / 2 + size, centerY - size / 2 + size);
		}
	}
}

// Stand-in for com.capricorn.ArcMenu (an arc menu widget, a modified copy of which the app used;
// not on Maven Central): a small working arc menu. The centre control (addImage) sits in the
// middle; the items (addItem) are hidden until getmArcLayout().switchState expands them on an
// arc around it. The app handles taps on the centre itself, so the control takes no touches.
// Usable as an XML tag; no custom attributes are read.
package com.capricorn;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class ArcMenu extends FrameLayout {

	private ArcLayout mArcLayout;

	private FrameLayout mControlLayout;

	public ArcMenu(Context context) {
		super(context);
		init(context);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mArcLayout = new ArcLayout(context);
		addView(mArcLayout, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		mControlLayout = new FrameLayout(context);
		addView(mControlLayout, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/** Adds an item to the arc; a click runs the listener (the app folds the menu itself). */
	public void addItem(View item, OnClickListener listener) {
		item.setVisibility(mArcLayout.isExpanded() ? View.VISIBLE : View.GONE);
		mArcLayout.addView(item);
		item.setOnClickListener(listener);
	}

	/** Puts the view in the centre, as the menu's control. */
	public void addImage(View image) {
		mControlLayout.addView(image);
	}

	public ArcLayout getmArcLayout() {
		return mArcLayout;
	}
}

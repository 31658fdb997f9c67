/*
 * Horizontal adapter view that creates every adapter item at once, lays them out left to right and
 * scrolls its own content with scrollTo. fillViews rebuilds all children whenever the adapter is
 * set or reports a change, and resets the scroll to 0. onLayout then records the total content
 * width that bounds scrolling. onInterceptTouchEvent takes over a gesture once it moves past the
 * touch slop, and onTouchEvent drags the content and can end in a Scroller fling that
 * computeScroll advances each frame.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * 横向列表：适配器的每一项从左到右排成一行，左右拖动或甩动滚动，点击某一项回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinFlingVelocity;
	private int mMaxFlingVelocity;
	private float mLastX;
	private float mDownX;
	/**
	 * Shared by both touch methods: once it is true, the intercept steals the gesture and MOVE
	 * events scroll the content.
	 */
	private boolean mDragging = false;
	/**
	 * Set in onLayout to the left padding, all item widths and the right padding; getMaxScrollX
	 * subtracts the view width from it.
	 */
	private int mContentWidth = 0;// 所有项的总宽度

	/**
	 * Any adapter notification, including invalidation, rebuilds every child and scrolls back to
	 * the start.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillViews();
		}

		@Override
		public void onInvalidated() {
			fillViews();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter so its changes no longer rebuild this view.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		fillViews();
	}

	/**
	 * 按适配器重新生成所有项，回到最左边
	 */
	private void fillViews() {
		// The InLayout variants add and remove children without a layout request each time; the
		// single requestLayout at the end covers them all.
		removeAllViewsInLayout();
		scrollTo(0, 0);
		// Stops any running fling so computeScroll does not move the new content to an old offset.
		mScroller.forceFinished(true);
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// Each item is created without a recycled view and kept until the next rebuild, so
				// the item count drives memory use.
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				if (lp == null) {
					lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT);
				}
				child.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is looked up from the child index at click time. It matches
						// the adapter position because children are added in adapter order and
						// none are skipped.
						int position = indexOfChild(v);
						performItemClick(v, position, mAdapter.getItemId(position));
					}
				});
				addViewInLayout(child, -1, lp, true);
			}
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop()
				- getPaddingBottom();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			// A child with a fixed width gets exactly that width; any other child is measured with
			// no width limit.
			int childWidthSpec = lp.width >= 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int childHeightSpec;
			// A fixed height wins. MATCH_PARENT fills the padded height only under an EXACTLY
			// spec; anything else is capped at the padded height.
			if (lp.height >= 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else if (lp.height == ViewGroup.LayoutParams.MATCH_PARENT
					&& heightMode == MeasureSpec.EXACTLY) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// The view takes its spec width unchanged; the children's total width matters only for
		// scrolling.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(),
				heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Items are placed end to end with no gaps, top-aligned at the top padding, including
			// those off screen.
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mContentWidth = x + getPaddingRight();
		// If the content shrank, the scroll is clamped back. For example, content 900 and width
		// 400 give a maximum of 500, so a scroll of 600 becomes 500.
		if (getScrollX() > getMaxScrollX()) {
			scrollTo(getMaxScrollX(), 0);
		}
	}

	private int getMaxScrollX() {
		// This is zero when the content fits, so such a list cannot scroll.
		return Math.max(0, mContentWidth - getWidth());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			// 正在甩动时按下：停住并由自己处理这次触摸
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Only horizontal distance from the down point counts; vertical movement never starts
			// a drag here.
			if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
				mLastX = ev.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker is created on the first event handled here and released on UP or CANCEL, so
		// it spans at most one gesture.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				// dx is positive when the finger moves left, which scrolls further right; the
				// result is clamped to 0..getMaxScrollX().
				int dx = (int) (mLastX - ev.getX());
				scrollTo(Math.max(0, Math.min(getMaxScrollX(), getScrollX() + dx)), 0);
				// Asks ancestors not to intercept the rest of this gesture once a drag is under
				// way.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mLastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// The velocity is in pixels per second, capped at the system maximum. It is
				// negated for the fling because a finger moving right lowers scrollX.
				mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
				int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinFlingVelocity) {
					// The fling starts at the current scroll and is bounded to 0..getMaxScrollX();
					// invalidate starts computeScroll's per-frame loop.
					mScroller.fling(getScrollX(), 0, -velocity, 0, 0, getMaxScrollX(), 0, 0);
					invalidate();
				}
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		// Always consuming the event keeps the later MOVE and UP events coming to this view.
		return true;
	}

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame moves to its current x and asks for another frame;
		// the loop ends when the fling finishes or forceFinished is called.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			invalidate();
		}
	}
}

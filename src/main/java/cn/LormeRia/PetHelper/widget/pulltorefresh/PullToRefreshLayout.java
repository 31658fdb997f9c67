/*
 * Moves one content view, together with a header above and a footer below built in code, by the
 * distance the finger pulls, read from raw events in dispatchTouchEvent. pullDownY and pullUpY
 * hold that distance, and onLayout shifts the three views by their difference after each
 * requestLayout. A five-value state picks the header and footer texts in updateViews and decides
 * whether a release refreshes, loads or bounces back. While refreshing or loading, pulls are
 * ignored until refreshFinish or loadmoreFinish returns to INIT.
 */
package cn.LormeRia.PetHelper.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的布局。
 * 布局文件里只放一个内容控件（最好实现 {@link Pullable}，如 child 包里的 PullableListView、PullableScrollView），
 * 顶部的刷新头和底部的加载尾在代码里生成。
 * 内容在顶部时下拉超过刷新头的高度后松手，回调 onRefresh；内容在底部且 setCanLoadMore(true) 时上拉超过加载尾的高度后松手，
 * 回调 onLoadMore。数据回来后调用 refreshFinish / loadmoreFinish 收起。
 */
public class PullToRefreshLayout extends RelativeLayout {

	// 状态
	private static final int INIT = 0;// 初始（或拉动距离不够）
	private static final int RELEASE_TO_REFRESH = 1;// 释放刷新
	private static final int REFRESHING = 2;// 正在刷新
	private static final int RELEASE_TO_LOAD = 3;// 释放加载
	private static final int LOADING = 4;// 正在加载

	// 手指移动距离与布局移动距离之比
	private static final float RESISTANCE = 2.0f;

	private int state = INIT;
	private OnRefreshListener mListener;
	private boolean canLoadMore = true;

	private float pullDownY = 0;// 下拉的距离
	private float pullUpY = 0;// 上拉的距离（正数）
	/**
	 * The same distance is the header's height in onFinishInflate, so the header shows fully
	 * exactly when releasing would refresh.
	 */
	private float refreshDist;// 超过这个距离松手就刷新
	private float loadmoreDist;// 超过这个距离松手就加载
	private float lastY;
	private boolean ignoreMove = false;// 多个手指切换后跳过一次移动，防止跳动
	private boolean pulling = false;// 本次触摸已拉动布局，子控件已收到取消事件

	private LinearLayout headView;
	private TextView headText;
	private ProgressBar headProgress;
	private LinearLayout loadView;
	private TextView loadText;
	private ProgressBar loadProgress;
	private View pullableView;

	public PullToRefreshLayout(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		float density = getResources().getDisplayMetrics().density;
		// 60dp is 120 pixels at density 2.
		refreshDist = 60 * density;
		loadmoreDist = 60 * density;

		headView = createBar(context);
		// The bar's children are the spinner at index 0 and the text at index 1, in the order
		// createBar adds them.
		headProgress = (ProgressBar) headView.getChildAt(0);
		headText = (TextView) headView.getChildAt(1);
		loadView = createBar(context);
		loadProgress = (ProgressBar) loadView.getChildAt(0);
		loadText = (TextView) loadView.getChildAt(1);
		updateViews();
	}

	/**
	 * 刷新头、加载尾：转圈 + 文字，居中
	 */
	private LinearLayout createBar(Context context) {
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		ProgressBar progress = new ProgressBar(context, null,
				android.R.attr.progressBarStyleSmall);
		// The spinner stays hidden until updateViews shows it for the refreshing or loading state.
		progress.setVisibility(View.GONE);
		bar.addView(progress);
		TextView text = new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		text.setTextColor(Color.parseColor("#666666"));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) (8 * getResources().getDisplayMetrics().density);
		bar.addView(text, lp);
		return bar;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 内容控件：布局里第一个实现Pullable的子控件，没有则取第一个
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable) {
				pullableView = getChildAt(i);
				break;
			}
		}
		if (pullableView == null && getChildCount() > 0) {
			pullableView = getChildAt(0);
		}
		// Header and footer are added after the search above, so only inflated children can become
		// the content. Their measured heights, read in onLayout, equal the trigger distances.
		addView(headView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) refreshDist));
		addView(loadView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) loadmoreDist));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pullableView == null) {
			return;
		}
		// 内容随拉动距离上下移动，刷新头紧贴在内容上方，加载尾紧贴在内容下方
		int offset = (int) (pullDownY - pullUpY);
		// getTop and getBottom are the positions super.onLayout has just assigned, so the offset
		// is applied fresh each pass and never accumulates.
		int top = pullableView.getTop() + offset;
		int bottom = pullableView.getBottom() + offset;
		pullableView.layout(pullableView.getLeft(), top, pullableView.getRight(), bottom);
		headView.layout(0, top - headView.getMeasuredHeight(), getWidth(), top);
		loadView.layout(0, bottom, getWidth(), bottom + loadView.getMeasuredHeight());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture starts with a new reference y and both flags cleared.
			lastY = ev.getY();
			ignoreMove = false;
			pulling = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			ignoreMove = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (ignoreMove) {
				ignoreMove = false;
				lastY = ev.getY();
				break;
			}
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			// 正在刷新或加载时不再拉动
			if (state == REFRESHING || state == LOADING) {
				break;
			}
			// A pull already under way continues even if the finger now moves back, so the layout
			// can be pushed home. A new down pull needs a downward move while the content is at
			// its top.
			if (pullUpY == 0 && (pullDownY > 0 || (dy > 0 && canPullDown()))) {
				// Half of dy is added, then clamped between zero and the layout height. At density
				// 2, pullDownY 100 with dy 40 becomes 120, reaching refreshDist and giving
				// RELEASE_TO_REFRESH.
				pullDownY = Math.max(0, Math.min(getMeasuredHeight(), pullDownY + dy / RESISTANCE));
				state = pullDownY >= refreshDist ? RELEASE_TO_REFRESH : INIT;
			} else if (canLoadMore && (pullUpY > 0 || (dy < 0 && canPullUp()))) {
				// dy is negative when the finger moves up, so subtracting it makes pullUpY grow.
				pullUpY = Math.max(0, Math.min(getMeasuredHeight(), pullUpY - dy / RESISTANCE));
				state = pullUpY >= loadmoreDist ? RELEASE_TO_LOAD : INIT;
			}
			if (pullDownY > 0 || pullUpY > 0) {
				if (!pulling) {
					// 开始拉动：让子控件放弃这次触摸（不滚动、不点击）
					pulling = true;
					// The cancel goes through super, so the content ends its own scroll or press
					// without this method handling the event again.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				}
				updateViews();
				requestLayout();
				// Returning true keeps the move from the content, which would otherwise scroll
				// while the layout moves.
				return true;
			}
			if (pulling) {
				// 拉回原位，手指还在：子控件从这里重新开始接收触摸
				pulling = false;
				updateViews();
				requestLayout();
				// The content's earlier touch was cancelled, so a synthetic down at the current
				// position lets it start a fresh scroll from here.
				MotionEvent down = MotionEvent.obtain(ev);
				down.setAction(MotionEvent.ACTION_DOWN);
				super.dispatchTouchEvent(down);
				down.recycle();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a real lift triggers a refresh; a cancel in a release state falls through to
			// the bounce back below.
			if (state == RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				state = REFRESHING;
				// While refreshing, the header is held at exactly its own height.
				pullDownY = refreshDist;
				updateViews();
				requestLayout();
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				state = LOADING;
				pullUpY = loadmoreDist;
				updateViews();
				requestLayout();
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else if (state != REFRESHING && state != LOADING) {
				// 距离不够，弹回
				state = INIT;
				pullDownY = 0;
				pullUpY = 0;
				updateViews();
				requestLayout();
			}
			// A gesture that moved the layout ends here without reaching the content, which
			// already received its cancel.
			if (pulling) {
				pulling = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean canPullDown() {
		if (pullableView instanceof Pullable) {
			return ((Pullable) pullableView).canPullDown();
		}
		// Without Pullable, the content counts as at its top when it cannot scroll further up.
		return pullableView != null && !pullableView.canScrollVertically(-1);
	}

	private boolean canPullUp() {
		if (pullableView instanceof Pullable) {
			return ((Pullable) pullableView).canPullUp();
		}
		return pullableView != null && !pullableView.canScrollVertically(1);
	}

	private void updateViews() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			headText.setText("释放立即刷新");
			break;
		case REFRESHING:
			headText.setText("正在刷新");
			break;
		default:
			headText.setText("下拉刷新");
			break;
		}
		headProgress.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		switch (state) {
		case RELEASE_TO_LOAD:
			loadText.setText("释放立即加载");
			break;
		case LOADING:
			loadText.setText("正在加载");
			break;
		default:
			loadText.setText("上拉加载更多");
			break;
		}
		loadProgress.setVisibility(state == LOADING ? View.VISIBLE : View.GONE);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 是否允许上拉加载更多（没有更多数据时关掉）
	 */
	public void setCanLoadMore(boolean canLoadMore) {
		this.canLoadMore = canLoadMore;
	}

	/**
	 * 刷新结束，收起刷新头
	 * 
	 * @param refreshResult 0 成功
	 */
	public void refreshFinish(int refreshResult) {
		// Calls in any other state, such as after a bounce back, change nothing.
		if (state == REFRESHING) {
			state = INIT;
			pullDownY = 0;
			updateViews();
			requestLayout();
		}
	}

	/**
	 * 加载结束，收起加载尾（没有在加载时什么也不做）
	 * 
	 * @param loadResult 0 成功
	 */
	public void loadmoreFinish(int loadResult) {
		if (state == LOADING) {
			state = INIT;
			pullUpY = 0;
			updateViews();
			requestLayout();
		}
	}

	/**
	 * 刷新、加载监听
	 */
	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载更多 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}

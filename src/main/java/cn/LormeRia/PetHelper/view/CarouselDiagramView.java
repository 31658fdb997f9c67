/*
 * Shows a paged image banner with one radio-button dot per page, and can turn pages on its own.
 * start(List) builds one ImageView page and one dot for each data map; each image loads from the
 * server base URL plus that map's imageUrl value. setCarousel(true) starts a daemon timer whose
 * ticks are posted to a Handler, so the page change runs on the thread that created the view
 * rather than on the timer thread. Every page change, whether by hand or by the timer, updates
 * mPosition and the checked dot together. While intercepting touches, the view sorts scroll and
 * fling gestures into horizontal or vertical and reports the result through canYScroll, and a tap
 * on an image reports its page index through OnClick.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.found.adapter.ViewPagerAdapter;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CarouselDiagramView extends FrameLayout implements
		GestureDetector.OnGestureListener {
	// 广告图标签
	/**
	 * ID 参数名
	 */
	public static final String CD_ID = "infoId";
	/**
	 * Title 参数名
	 */
	public static final String CD_TITLE = "infoTitle";
	/**
	 * URL 参数名
	 */
	public static final String CD_URL = "imageUrl";
	/**
	 * 跳转Activity参数名
	 */
	public static final String CD_LINK = "advertLink";

	/**
	 * Delay before the first automatic page turn and the period between later turns, in
	 * milliseconds.
	 */
	private final int spacingInterval = 5000;

	private Timer timer;
	private TimerTask task;

	private Context mContext;
	private ViewPager mViewPager;
	private RadioGroup rdogDot;
	private int totalCount = 0;// 轮播广告数量
	private int mPosition = 0;// ViewPager当前页码
	private ArrayList<RadioButton> rdobtnList = null;// 点数集合
	private ArrayList<View> cdList = null;
	private ViewPagerAdapter mAdapter;
	private GestureDetector mGestureDetector;
	/**
	 * Pixels by which horizontal travel must reach past vertical travel for a gesture to count as
	 * horizontal.
	 */
	private final int DISTANCE = 10;

	public CarouselDiagramView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.mContext = context;

		mGestureDetector = new GestureDetector(context, this);

		View mView = LayoutInflater.from(context).inflate(
				R.layout.view_carousel_diagram, this, true);
		mViewPager = (ViewPager) mView
				.findViewById(R.id.viewpager_carousel_diagram_view);
		rdogDot = (RadioGroup) mView
				.findViewById(R.id.rdog_carousel_diagram_view_dot);
		rdogDot.setVisibility(View.VISIBLE);

		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
						// Relies on start(List) having added exactly one dot per page, so the page
						// index is also the dot index.
						rdobtnList.get(arg0).setChecked(true);
						mPosition = arg0;
						// A settled page change lets the host scroll vertically again.
						if (mListener != null)
							mListener.canYScroll(true);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
	}

	/**
	 * 开始加载店铺广告图
	 * 
	 * @param mData
	 */
	public void start(List<Map<String, String>> mData) {
		// This count sets how many pages and dots are built and where the timer wraps back to page
		// 0.
		totalCount = mData.size();
		// The lists are reused and cleared rather than replaced, because the adapter made on the
		// first call keeps the same cdList and later calls only notify it.
		if (cdList == null)
			cdList = new ArrayList<View>();
		else
			cdList.clear();

		if (rdobtnList == null)
			rdobtnList = new ArrayList<RadioButton>();
		else
			rdobtnList.clear();

		// Without this, each call to start(List) would add a new set of dots after the old ones.
		rdogDot.removeAllViews();
		for (int i = 0; i < totalCount; i++) {
			// Each entry's imageUrl value is a path on the server.
			String url = XStorage.getRomoteUrl("")
					+ mData.get(i).get(CarouselDiagramView.CD_URL);// 组合在线图片路径
			cdList.add(getPerpage(url, i));
			addOneDot();
		}
		if (mAdapter == null) {
			mAdapter = new ViewPagerAdapter(cdList);
			mViewPager.setAdapter(mAdapter);
		} else
			mAdapter.notifyDataSetChanged();
	}

	private View getPerpage(String url, int index) {
		final ImageView imgvFirst = (ImageView) LayoutInflater.from(mContext)
				.inflate(R.layout.view_carousel_diagram_perpage, null);
		// The tag stores the page index that the click listener reads back.
		imgvFirst.setTag(index);
		ImageLoader.getInstance().displayImage(url, imgvFirst,
				XStorage.getNormalImageOption());

		imgvFirst.setOnClickListener(new OnClickListener() {// 图片点击事件

					@Override
					public void onClick(View v) {
						if (mListener != null)
							mListener.OnClick((int) imgvFirst.getTag());
					}
				});
		return imgvFirst;
	}

	/**
	 * 设置轮播广告
	 */
	public void setCarousel(boolean bl) {
		if (bl)
			start();
		else
			stop();
	}

	/**
	 * 停止轮播
	 */
	private void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}

	/**
	 * 开始轮播
	 */
	private void start() {
		// Cancels any earlier schedule so that repeated calls never run two timers at once.
		stop();
		task = new TimerTask() {

			@Override
			public void run() {
				// The timer task runs on the Timer's background thread, so it only posts a message
				// and leaves the ViewPager untouched.
				handler.sendEmptyMessage(0);
			}
		};
		timer = new Timer(true);
		timer.schedule(task, spacingInterval, spacingInterval);
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Wraps around, e.g. with totalCount 3 the pages go 1, 2, 0, 1.
			mPosition++;
			if (mPosition >= totalCount)
				mPosition = 0;
			mViewPager.setCurrentItem(mPosition, true);
			return false;
		}
	});

	/**
	 * 添加一个点
	 */
	private void addOneDot() {
		RadioButton rdobtn = (RadioButton) LayoutInflater.from(mContext)
				.inflate(R.layout.view_carousel_diagram_dot_rdobtn, null, true);
		// The 5dp right padding spaces the dots apart.
		rdobtn.setPadding(0, 0, Tools.dp2px(mContext, 5), 0);
		rdogDot.addView(rdobtn);

		// The first dot starts checked to match page 0.
		if (rdobtnList.size() == 0)
			rdobtn.setChecked(true);

		rdobtnList.add(rdobtn);
	}

	private mOnClickListener mListener = null;

	/**
	 * 接口
	 */
	public interface mOnClickListener {
		public void OnClick(int positon);

		public void canYScroll(boolean b);
	}

	/**
	 * 设置事件
	 * 
	 * @param l
	 */
	public void mSetOnClickListener(mOnClickListener l) {
		this.mListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The detector only observes the touch; the interception decision is still left to
		// FrameLayout, so the ViewPager keeps getting the events.
		mGestureDetector.onTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Vertical scrolling is first turned off, then set from the direction test below.
		if (mListener != null)
			mListener.canYScroll(false);
		boolean canYScroll = true;
		// Example with DISTANCE 10: dx 30 and dy 15 give 30 >= 25, which is horizontal, so
		// canYScroll becomes false; dx 20 and dy 15 give 20 < 25, which leaves it true.
		if (Math.abs(e1.getX() - e2.getX()) >= Math.abs(e1.getY() - e2.getY())
				+ DISTANCE) {
			canYScroll = false;
		}
		if (mListener != null)
			mListener.canYScroll(canYScroll);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling uses the same direction test as a scroll but reports only the final result.
		boolean canYScroll = true;
		if (Math.abs(e1.getX() - e2.getX()) >= Math.abs(e1.getY() - e2.getY())
				+ DISTANCE) {
			canYScroll = false;
		}
		if (mListener != null)
			mListener.canYScroll(canYScroll);
		return false;
	}

}

/*
 * An image carousel that shows one ImageView per data map, loaded through ImageLoader from the
 * CD_URL entry. It has an "n/total" counter whose current number is drawn red. initView builds the
 * pages and adapter. setCarousel(true) starts a daemon Timer that every 8000 ms sends a message to
 * a Handler, and the Handler advances mPosition, wrapping to 0, and smoothly moves the pager.
 * onPageSelected stores the shown page in mPosition, so manual swipes and auto advance share it.
 * Gesture callbacks report through canYScroll whether the current touch looks vertical.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.adapter.ViewPagerAdapter;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.RecycleImageView;
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DiagramCarouselView extends FrameLayout  implements GestureDetector.OnGestureListener {

	/**
	 * Keys expected in each data map; only CD_URL is read here.
	 */
	public static final String CD_ID = "infoId";
	public static final String CD_URL = "imageUrl";
	public static final String CD_TITLE = "infoTitle";
	public static final String CD_LINK = "advertLink";

	/**
	 * Milliseconds used both as the first delay and as the period of auto advance.
	 */
	private final int  spacingInterval=8000;
	
	private int totalCount = 0;

	/**
	 * Index of the page shown. It is written by onPageSelected and by the handler, and read by
	 * setTitle.
	 */
	private int mPosition = 0;// 判定当前位置

	private ArrayList<View> cdList = null;// 绑定viewpager的view容器

	private ViewPagerAdapter mAdapter;
	private Context mContext;
	private ViewPager mViewPager;

	private mOnCdViewListener mListener;

	private List<Map<String, String>> mDataList = null;// 数据
	private GestureDetector mGestureDetector;
	/**
	 * Pixels by which vertical movement must beat horizontal movement to count as vertical.
	 */
	private final static int DISTANCE = 10;//判定竖直方向滑动的边界距离
	
	/**
	 * Both timer and task are null while auto advance is stopped.
	 */
	private Timer timer;
	private TimerTask task;
    private RelativeLayout numRelativeLayout;
	private TextView txtvName;
	private TextView txtvNum;

	
	public DiagramCarouselView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		//手势监听器
		mGestureDetector=new GestureDetector(context, this); 
		View mView = LayoutInflater.from(context).inflate(R.layout.view_carousel_diagram,
				this, true);

		numRelativeLayout=(RelativeLayout)mView.findViewById(R.id.carousel_num_layout);
		numRelativeLayout.setVisibility(View.VISIBLE);
		
		mViewPager = (ViewPager) mView
				.findViewById(R.id.viewpager_carousel_diagram_view);// 轮转
		txtvName=(TextView)mView.findViewById(R.id.txtv_carousel_diagram_view_title);
		
		txtvNum=(TextView)mView.findViewById(R.id.txtv_carousel_diagram_view_num);

		
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		
			@Override
			public void onPageSelected(int position) {
				// Keeps mPosition in step with manual swipes, so the next auto advance continues
				// from the page the user left.
				mPosition = position;
				setTitle();
				if (mListener != null) {
					mListener.canYScroll(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public void initView(List<Map<String, String>> dataList) {
		mDataList = dataList;
		// deleteRecycle walks totalCount entries of cdList, which this loop fills to exactly that
		// size.
		totalCount = mDataList.size();
		if (cdList == null) {
			cdList = new ArrayList<View>();
		} else {
			cdList.clear();
		}

		for (int i = 0; i < totalCount; i++) {
			// The page index i becomes the view tag and is later reported on click.
			cdList.add(getPerpage(mDataList.get(i).get(CD_URL), i));
		}

		// 适配器
		if (mAdapter == null) {
			mAdapter = new ViewPagerAdapter(cdList);
			mViewPager.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
		
		// Refreshes the counter for the new total. mPosition itself is not reset here.
		setTitle();
	}

	/**
	 * 清除轮转图中的bitmap
	 * */
	public void deleteRecycle(){
		// Needs initView to have run first, since cdList is null before that.
		for(int i=0;i<totalCount;i++){
			RecycleImageView.recycleImageView(cdList.get(i));
		}
	}
	
	/**
	 * 设置当前页码
	 * */
	private void setTitle() {
		// For example, mPosition 0 and totalCount 5 render a red "1" followed by a white "/5".
		StringBuffer sb=new StringBuffer();
		sb.append("<font color=\"#ff0000\" >" );
		sb.append(mPosition+1);
		sb.append("</font>");
		sb.append( "<font color=\"#ffffff\" >" );
		sb.append("/");
		sb.append(totalCount);
		sb.append("</font>");
		String htmlStr=sb.toString();
		txtvNum.setText(Html.fromHtml(htmlStr));
	}
	

	private ImageView getPerpage(String imageUrl, int i) {
		final ImageView imgvInfo = (ImageView) LayoutInflater.from(mContext)
				.inflate(R.layout.view_carousel_diagram_perpage, null, true);
		// The tag holds the page index, read back in onClick to report which picture was tapped.
		imgvInfo.setTag(i);
		
		
		
		HYLog.i("hy", XStorage.getWholeImageUrl(imageUrl));
		// The stored URL is expanded by XStorage.getWholeImageUrl before loading.
		ImageLoader.getInstance().displayImage(XStorage.getWholeImageUrl(imageUrl), imgvInfo,XStorage.getNormalImageOption());

		// 给布局绑定点击事件
		imgvInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.OnClick((Integer) imgvInfo.getTag());
				}
			}

		});

		return imgvInfo;
	}


	/**
	 * 控制自动滚动
	 * */
	public void setCarousel(boolean isCarousel) {
		if (isCarousel) {
			start();
		} else {
			stop();
		}
	}
	
	
	
	/**
	 * 停止自动轮转
	 * */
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
	
	private void start() {
		//间隔8秒钟发一次消息
		stop();
		task = new TimerTask(){
			@Override
			public void run() {
				// 需要做的事:发送消息
				handler.sendEmptyMessage(0);
			}
		};
		// The timer runs on its own daemon thread, so the task only posts a message. The pager is
		// moved by the handler instead.
		timer = new Timer(true);//是否为后台进程
		timer.schedule(task, spacingInterval, spacingInterval);//间隔spacingInterval毫秒
		
	}
	
	
	/**
	 * Handler(Callback) binds to the looper of the thread that constructs the view, so
	 * handleMessage runs there rather than on the timer thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			
			// For example, with totalCount 3, mPosition 2 becomes 3 and then wraps to 0, back to
			// the first picture.
			mPosition++;
			if (mPosition >= totalCount) {// 设置新的
				mPosition = 0;
			}
			// The smooth scroll triggers onPageSelected, which updates the counter.
			mViewPager.setCurrentItem(mPosition, true);
			return false;
		}
	});
	
	
	/**
	 * 设置监听事件
	 * */
	public void mSetCdViewListener(mOnCdViewListener mListener) {
		this.mListener = mListener;
	}

	public static interface mOnCdViewListener {
		void OnClick(int position);
		void canYScroll(boolean b);
	}

	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 交给手势检测器判断滑动方向，不拦截事件
		mGestureDetector.onTouchEvent(ev);

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Vertical scrolling is switched off at touch start until a later gesture callback
		// decides.
		if ( mListener!= null) {
			mListener.canYScroll(false);
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		// A press held still, a tap or a long press all allow vertical scrolling again.
		if ( mListener!= null) {
			mListener.canYScroll(true);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		if ( mListener!= null) {
			mListener.canYScroll(true);
		}
		
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean boo=false;
		// This uses the total displacement since the down event. For example, dx 30 and dy 15
		// gives 30 ≥ 25, which is horizontal and reports false. Dx 20 and dy 15 gives 20 < 25,
		// which reports true.
		if (Math.abs(e1.getX() - e2.getX()) >= Math.abs(e1.getY() - e2.getY()) + DISTANCE) {
			boo=false;
		}else{
			boo=true;
		}
		if ( mListener!= null) {
			mListener.canYScroll(boo);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if ( mListener!= null) {
			mListener.canYScroll(true);
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean boo=false;
		if (Math.abs(e1.getX() - e2.getX()) >= Math.abs(e1.getY() - e2.getY()) + DISTANCE) {
			boo=false;
		}else{
			boo=true;
		}
		if ( mListener!= null) {
			mListener.canYScroll(boo);
		}
		return false;
	}

	
}

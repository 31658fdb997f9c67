/*
 * A category pager that shows up to 16 name and icon pairs as grids across one or two ViewPager
 * pages, with a dot per page when there are two pages. start fills the first page with items 0–7
 * and the second with items 8 onward, then builds or refreshes the pager adapter. Grid taps go to
 * the listener as a position within the page plus a page flag. Touches pass through a
 * GestureDetector whose callbacks, along with page changes, call canYScroll to tell the listener
 * whether vertical scrolling should be allowed. Every listener call is skipped while no listener
 * is set.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.found.adapter.ViewPagerAdapter;
import cn.LormeRia.PetHelper.periphery.adapter.PeripheryGridviewAdapter;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.widget.myGridview;

import java.util.ArrayList;

public class ClassifyView extends FrameLayout implements GestureDetector.OnGestureListener {

	/**
	 * Created with cdList on the first start call; later calls clear and refill that same list
	 * object and only call notifyDataSetChanged.
	 */
	private ViewPagerAdapter mAdapter;
	private mOnClickListener mListener;

	/**
	 * Count of names from the last start call; more than 8 means two pages.
	 */
	private int totalCount = 0;

	private int mPosition = 0;// 判定当前位置

	/**
	 * One dot per page, in page order, so that onPageSelected can check rdobtnList.get(position).
	 * It stays empty when there is only one page.
	 */
	private ArrayList<RadioButton> rdobtnList = null;// rdobtnlist对象
	private ArrayList<View> cdList = null;// 绑定viewpager的view容器

	private Context mContext;
	private ViewPager mViewPager;
	// control rdgroup show
	private RadioGroup rdogDot;// 分页进度点
	private GestureDetector mGestureDetector;

	/**
	 * Margin in pixels: a scroll counts as vertical only when its vertical distance beats the
	 * horizontal one by more than this.
	 */
	private final int DISTANCE=5;//判定竖直方向滑动的边界距离

	private PeripheryGridviewAdapter gridviewAdapter = null;


	
	public ClassifyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// 声明手势检测器的实例
		mGestureDetector = new GestureDetector(context, this);
		View mView = LayoutInflater.from(context).inflate(
				R.layout.view_classify_page, this, true);

		mViewPager = (ViewPager) mView.findViewById(R.id.classify_view);
		rdogDot = (RadioGroup) mView.findViewById(R.id.rdog_classify_view_dot);

		
		rdogDot.setVisibility(View.VISIBLE);
		// rdgroup控制点点
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				rdobtnList.get(position).setChecked(true);
				if (mListener != null) {
					mListener.canYScroll(false);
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

	/**
	 * 按名称和图标生成分类页，超过8个时分为两页
	 * */
	public void start(String[] name, int[] icon) {
		// icon is read at the same indexes as name, so it must be at least as long.
		totalCount = name.length;
		if (cdList == null) {
			cdList = new ArrayList<View>();
		} else {
			cdList.clear();
		}

		if (rdobtnList == null) {
			rdobtnList = new ArrayList<RadioButton>();
		} else {
			rdobtnList.clear();
		}

		this.rdogDot.removeAllViews();
		// Fixed 8-slot buffers, one pair per page. For example, with 10 names, indexes 0–7 fill
		// ss0, and 8 and 9 go to ss1[0] and ss1[1]. ss1[2..7] keep their null and 0 defaults.
		String[] ss0 = new String[8];
		int[] ii0 = new int[8];
		String[] ss1 = new String[8];
		int[] ii1 = new int[8];
		for(int i=0;i<totalCount;i++){
			
			if(i<8){
				ss0[i]=name[i];
				ii0[i]=icon[i];
			}else{
				ss1[i-8]=name[i];
				ii1[i-8]=icon[i];
			}
		}
		// Dots are built only for two pages. With 8 or fewer items rdogDot stays empty.
		if (totalCount> 8) {
			cdList.add(getPerpage(ss0, ii0,1));
			cdList.add(getPerpage(ss1, ii1,2));
			// 每页加一个点
			addOneDot();
			addOneDot();
		} else {
			cdList.add(getPerpage(ss0, ii0,1));
		}

		// 适配器
		if (mAdapter == null) {
			mAdapter = new ViewPagerAdapter(cdList);
			mViewPager.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * flag is the page number, 1 or 2, and goes back to the listener with the in-page position.
	 * The item index is (flag-1)*8+position, so page 2, position 1 is item 9.
	 */
	private View getPerpage(String[] name, int[] icon,final int flag) {
		myGridview classifyGridview = (myGridview) LayoutInflater.from(mContext).inflate(
				R.layout.view_classify, null);

		// Overwritten for each page, so this field ends up holding the adapter of the last page
		// built.
		gridviewAdapter = new PeripheryGridviewAdapter(mContext, name, icon);
		classifyGridview.setAdapter(gridviewAdapter);
		gridviewAdapter.notifyDataSetChanged();

		// 设置item的点击监听事件
		classifyGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mListener != null) {
					mListener.OnClick(position, flag);
				}
			}

		});

		return classifyGridview;
	}

	/**
	 * Inflates one dot and appends it to both rdogDot and rdobtnList. The first dot added after a
	 * clear starts checked.
	 */
	private void addOneDot() {
		RadioButton rdobtn = (RadioButton) LayoutInflater.from(mContext)
				.inflate(R.layout.view_carousel_diagram_dot_rdobtn, null, true);

		// 加右间距，错开大小点点
		rdobtn.setPadding(0, 0, Tools.dp2px(mContext, 5), 0);
		this.rdogDot.addView(rdobtn);

		// viewpager第一次显示应该把点点给选中
		if (rdobtnList.size() == 0) {
			rdobtn.setChecked(true);
		}
		rdobtnList.add(rdobtn);
	}

	/**
	 * 设置监听事件
	 * */
	public void mSetOnClickListener(mOnClickListener mListener) {
		this.mListener = mListener;
	}

	public static interface mOnClickListener {
		void OnClick(int position,int flag);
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
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap allows vertical scrolling again.
		if (mListener != null) {
			mListener.canYScroll(true);
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Each scroll step first reports false and then the result of the test below. distanceX
		// and distanceY are per-step deltas. For example, dx 2 and dy 10 gives 2+5<10, which is
		// vertical and reports true. Dx 3 and dy 8 gives 8, which is not below 8, so it reports
		// false.
		if (mListener != null) {
			mListener.canYScroll(false);
		}
		boolean b=false;
		if (Math.abs(distanceX) + DISTANCE < Math.abs(distanceY)) {
			b=true;
		}else{
			b=false;
		}
		
		if (mListener != null) {
			mListener.canYScroll(b);
		}
		
		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean b=false;
		// A fling uses the total displacement from the down event (e1) to the last event (e2). It
		// counts as horizontal, and forbids vertical scrolling, when |dx| is at least |dy|+5.
		if (Math.abs(e1.getX() - e2.getX()) >= Math.abs(e1.getY() - e2.getY()) + DISTANCE) {
			b=false;
			HYLog.i("tagg", "onfling"+b+"+"+velocityX+"+"+velocityY);
		}else{
			b=true;
		}
		if (mListener != null) {
			mListener.canYScroll(b);
		}
		
		return false;
	}
	
	
}

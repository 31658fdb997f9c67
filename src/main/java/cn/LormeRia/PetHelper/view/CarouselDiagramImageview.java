/*
 * An image carousel: a ViewPager of ImageViews with one RadioButton dot per page, advanced
 * automatically every 5 seconds. start builds the pages and dots from drawable ids and starts a
 * Timer. The Timer thread posts to handler, which runs on the thread that built the view and moves
 * the pager to the next page, wrapping to the first. When a page is selected, the page-change
 * listener checks its dot and stores its index in position, so the next automatic step continues
 * from there. stop cancels the timer.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.adapter.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CarouselDiagramImageview extends FrameLayout {
    private ViewPager mViewPager;
    private RadioGroup rdoDot;

    private ViewPagerAdapter mViewPagerAdapter;
    private ArrayList<RadioButton> rdobtnList = null;
    private ArrayList<View> cdList = null;
    private mOnClickListener mListener;

    private Context mContext;

    private int totalCount = 0;
    /**
     * Index of the current page. start also uses it briefly as a counter that numbers the pages,
     * then resets it to 0.
     */
    private int position = 0;

    /**
     * Created without a Looper argument, so it runs on the thread that constructs the view; this
     * lets the Timer thread change the ViewPager indirectly.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            position++;
            // Wraps after the last page. Example with 3 pages: position 2 becomes 3, which is >=
            // 3, so it goes back to 0.
            if (position >= totalCount) {
                position = 0;
            }
            mViewPager.setCurrentItem(position, true);
            return false;
        }
    });
    private Timer timer;
    /**
     * One task object kept for the view's lifetime. Each start wraps it in a new TimerTask instead
     * of scheduling it directly.
     */
    TimerTask task = new TimerTask() {

        @Override
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Must be called after the two-argument constructor, which looks up mViewPager and rdoDot.
     */
    public void start(final int[] imageResIds) {

        // getPerpage increments position while tagging pages, so it starts at 0 here and the tags
        // become 0 to n-1.
        position = 0;
        totalCount = imageResIds.length;

        // The lists are cleared and reused rather than replaced, keeping the same cdList object
        // the adapter was created with.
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

        for (int i = 0; i < totalCount; i++) {
            cdList.add(getPerpage(imageResIds[i]));
            addOneDot();
        }

        // The adapter is created once; later calls only notify it that the list was refilled.
        if (mViewPagerAdapter == null) {
            mViewPagerAdapter = new ViewPagerAdapter(cdList);
            mViewPager.setAdapter(mViewPagerAdapter);
        } else {
            mViewPagerAdapter.notifyDataSetChanged();
        }

        // Undoes the increments made by getPerpage, so automatic advance starts from page 0.
        position = 0;
        // Cancels any timer from an earlier start before the new one is made, so only one timer
        // drives the pager.
        stop();
        // A daemon Timer, so its thread does not keep the process alive.
        timer = new Timer(true);
        // The first advance comes after 5 s, then every 5 s. A TimerTask can be scheduled only
        // once, so each start schedules a fresh one that runs task.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                task.run();
            }
        }, 5000, 5000);
    }

    private View getPerpage(int imageRes) {
        final ImageView imgvInfo = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.view_carousel_diagram_perpage, null, true);
        // The tag is read at click time, so the listener gets the index the page was given when
        // start built it.
        imgvInfo.setTag(position++);
        imgvInfo.setImageResource(imageRes);
        imgvInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.OnClick((Integer) imgvInfo.getTag());
                }
            }
        });

        return imgvInfo;
    }

    private void addOneDot() {
        RadioButton rdobtn = (RadioButton) LayoutInflater.from(mContext).inflate(R.layout.view_carousel_diagram_dot_rdobtn, null, true);
        rdoDot.addView(rdobtn);

        // Only the first dot added is checked at first, matching page 0.
        if (rdobtnList.size() == 0) {
            rdobtn.setChecked(true);
        }
        rdobtnList.add(rdobtn);
    }

    public void stop() {
        if (timer != null) {
            // A cancelled timer cannot be reused; start always creates a new one.
            timer.cancel();
        }
    }

    public interface mOnClickListener {
        public void OnClick(int position);
    }

    public CarouselDiagramImageview(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_carousel_diagram, this, true);

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager_carousel_diagram_view);
        rdoDot = (RadioGroup) view.findViewById(R.id.rdog_carousel_diagram_view_dot);
        rdoDot.setVisibility(View.VISIBLE);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the checked dot and position in step with the page shown, whether the
                // change came from a swipe or from the timer.
                rdobtnList.get(arg0).setChecked(true);
                position = arg0;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    public CarouselDiagramImageview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void mSetOnClickListener(mOnClickListener listener) {
        this.mListener = listener;
    }
}

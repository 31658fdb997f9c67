/*
 * A scratch card TextView: an overlay bitmap filled with the lottery_bg colour is drawn over the
 * text. Touch drags stroke a wide path with an alpha-0 DST_IN paint, which clears the overlay
 * along the finger. Each move posts a numbered message to a looper on MyThread. Only the message
 * carrying the latest number scans the bitmap and stores the transparent fraction in percent. Once
 * percent passes 0.5, onShown fires a single time until setLotter resets the card.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import cn.LormeRia.PetHelper.R;

public class LotteryView extends TextView {

	/**
	 * Bumped on every move. The background handler compares each message with it to skip stale
	 * ones.
	 */
	volatile int messageCount;
	/**
	 * Scan buffer of width*height entries, allocated on the first scan and reused after that.
	 */
	int[] pixels;
	private int width, height;
	private Paint mPaint;
	private Bitmap mBitmap;
	private Path mPath;
	private float ox, oy;
	private float x, y;
	private Handler mHandler;
	private Context mContext;
	private Canvas tempCanvas;
	/**
	 * Fraction of overlay pixels that are fully transparent, from 0.0 to 1.0. It is written on
	 * MyThread and read on the touch thread.
	 */
	private volatile double percent = 0.0;
	/**
	 * Makes onShown fire once per card.
	 */
	private boolean sendTips = false;
	MyThread mThread;
	private onShownListener mListener = null;

	public LotteryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init(attrs);
	}

	public void setLotter(String string) {
		percent = 0.0;
		messageCount = 0;
		sendTips = false;
		// Refills the whole overlay so the new text starts fully covered.
		tempCanvas.drawColor(getResources().getColor(R.color.lottery_bg));
		setText(string);// 设置新的可以擦除的秘密
	}

	private void init(AttributeSet attrs) {
		TypedArray typedArray = mContext.obtainStyledAttributes(attrs,
				R.styleable.lotter);
		// Overlay size comes from attributes 0 and 1 of the lotter styleable, defaulting to 300 by
		// 100 pixels, independent of the view's measured size.
		width = (int) typedArray.getDimension(0, 300);
		height = (int) typedArray.getDimension(1, 100);
		typedArray.recycle();
		mPath = new Path();
		mPaint = new Paint();
		mPaint.setColor(mContext.getResources().getColor(R.color.white));
		// With DST_IN the destination keeps only as much alpha as the source has. A source alpha
		// of 0 therefore makes overlay pixels under the stroke transparent.
		mPaint.setAlpha(0);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		mPaint.setAntiAlias(true);// 抗锯齿
		mPaint.setStyle(Paint.Style.STROKE); // 通常要设置成STROKE(边框)属性！
		mPaint.setStrokeWidth(50);// 设置笔的宽度

		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
		tempCanvas = new Canvas();
		tempCanvas.setBitmap(mBitmap);
		// onAttachedToWindow starts another thread only after a detach has cleared mThread.
		mThread = new MyThread();
		mThread.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mThread == null) {
			mThread = new MyThread();
			mThread.start();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mHandler != null) {
			// Ends Looper.loop so MyThread finishes. The next attach creates a new thread, and
			// that thread replaces mHandler.
			mHandler.getLooper().quit();
			mThread = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			touchMove(event);
			break;
		case MotionEvent.ACTION_UP:
			break;
		default:
			break;
		}
		// All events are consumed so the move events of a drag keep arriving.
		return true;
	}

	private void touchMove(MotionEvent event) {
		x = event.getX(); // 终点位置的x
		y = event.getY(); // 终点位置的y
		// The path is cumulative since the down event and uses the midpoint as a quadratic control
		// point for a smooth line. The whole path is redrawn on each move.
		mPath.quadTo((x + ox) / 2, (y + oy) / 2, x, y);
		tempCanvas.drawPath(mPath, mPaint);
		ox = x;
		oy = y;
		invalidate();
		// percent holds the result of an earlier scan, so onShown can fire a move or so after the
		// 0.5 mark is actually crossed.
		computeScale();
	}

	private void touchDown(MotionEvent event) {
		ox = x = event.getX();
		oy = y = event.getY();
		mPath.reset(); // 重置一下路径，清除路径
		mPath.moveTo(ox, oy);
	}

	private void computeScale() {
		Message msg = mHandler.obtainMessage(0);
		msg.obj = ++messageCount;
		mHandler.sendMessage(msg);
		if (percent > 0.5 && sendTips == false) {
			if (mListener != null) {
				mListener.onShown();
			}
			sendTips = true;
		}
	}

	class MyThread extends Thread {

		public MyThread() {
			super();
		}

		@Override
		public void run() {
			super.run();
			Looper.prepare();// for Looper
			mHandler = new Handler() {
				@Override
				public void dispatchMessage(Message msg) {
					super.dispatchMessage(msg);
					// 这里面进行信息处理
					int count = (Integer) msg.obj;
					// When moves arrive faster than scans, older messages are skipped. For
					// example, if messages 1–5 are queued, only 5 matches messageCount and is
					// scanned.
					if (count == messageCount) {// 处理最后的消息
						// 开始计算啦！！！
						synchronized (mBitmap) {
							if (pixels == null) {
								pixels = new int[mBitmap.getWidth()
										* mBitmap.getHeight()];
							}
							mBitmap.getPixels(pixels, 0, width, 0, 0, width,
									height);
						}
						int num = 0;
						int sum = pixels.length;
						for (int i = 0; i < sum; i++) {
							if (pixels[i] == Color.TRANSPARENT) {
								num++;
							}
						}
						// For example, 30000 pixels with 16000 transparent gives about 0.533,
						// which is above the 0.5 threshold.
						percent = (double) num / sum;
					}
				}
			};
			Looper.loop();// for Looper
		}
	}

	public interface onShownListener {
		void onShown();
	}

	public void mSetOnShownListener(onShownListener mListener) {
		this.mListener = mListener;
	}

}

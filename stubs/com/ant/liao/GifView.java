// Stand-in for com.ant.liao.GifView (a GIF view library, not on Maven Central): a small View that
// plays GIF bytes with android.graphics.Movie (where Movie can't decode them, as under Robolectric, it shows
// the first frame still). Only the members the app calls.
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

	/** Time between two redraws while the animation runs, in ms. */
	private static final int FRAME_DELAY = 50;

	private Movie movie;

	/** The first frame, shown when Movie can't decode the GIF. */
	private android.graphics.Bitmap still;

	private int showWidth = -1;
	private int showHeight = -1;

	private boolean animating = false;

	public GifView(Context context) {
		super(context);
		// Movie draws on a software canvas only.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	/** Plays a GIF resource (e.g. a .gif under res/drawable), read as raw bytes. */
	public void setGifImage(int resId) {
		InputStream in = getResources().openRawResource(resId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			setGifImage(out.toByteArray());
		} catch (IOException e) {
			setGifImage((byte[]) null);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/** Plays GIF bytes; null or undecodable bytes show nothing. */
	public void setGifImage(byte[] gif) {
		movie = gif == null ? null : Movie.decodeByteArray(gif, 0, gif.length);
		still = gif == null || movie != null ? null : android.graphics.BitmapFactory.decodeByteArray(gif, 0, gif.length);
		requestLayout();
		invalidate();
	}

	/** Size the GIF is drawn at (and the view's size unless its layout params fix one). */
	public void setShowDimension(int width, int height) {
		if (width > 0 && height > 0) {
			showWidth = width;
			showHeight = height;
			requestLayout();
			invalidate();
		}
	}

	public void showAnimation() {
		animating = true;
		invalidate();
	}

	/** Stops the animation and lets go of the decoded GIF. */
	public void destroyAnimation() {
		animating = false;
		movie = null;
		still = null;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (showWidth > 0) {
			width = showWidth;
			height = showHeight;
		} else if (movie != null) {
			width = movie.width();
			height = movie.height();
		} else if (still != null) {
			width = still.getWidth();
			height = still.getHeight();
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (movie == null) {
			if (still != null) {
				canvas.drawBitmap(still, null, new android.graphics.Rect(0, 0, showWidth > 0 ? showWidth : still.getWidth(),
						showHeight > 0 ? showHeight : still.getHeight()), null);
			}
			return;
		}
		int duration = movie.duration();
		int time = 0;
		if (animating && duration > 0) {
			time = (int) (SystemClock.uptimeMillis() % duration);
		}
		movie.setTime(time);
		int movieWidth = movie.width();
		int movieHeight = movie.height();
		if (movieWidth > 0 && movieHeight > 0) {
			int drawWidth = showWidth > 0 ? showWidth : movieWidth;
			int drawHeight = showHeight > 0 ? showHeight : movieHeight;
			canvas.save();
			canvas.scale((float) drawWidth / movieWidth, (float) drawHeight / movieHeight);
			movie.draw(canvas, 0, 0);
			canvas.restore();
		}
		if (animating && duration > 0) {
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}

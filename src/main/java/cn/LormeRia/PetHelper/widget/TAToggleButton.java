/*
 * Draws a pill-shaped on/off switch on a canvas and flips it on click. One boolean drives both
 * drawing and notification: performClick inverts it, redraws and reports the new value, while
 * setToggleOn and setToggleOff set it and redraw without reporting. The size is 50dp by 30dp
 * unless the parent's measure spec decides otherwise.
 */
package cn.LormeRia.PetHelper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滑动开关：开时底色为绿色、圆点在右，关时底色为灰白、圆点在左。
 * 点击切换并通知监听者；setToggleOn/setToggleOff 只改变状态，不通知监听者。
 */
public class TAToggleButton extends View {

	private static final int ON_COLOR = Color.parseColor("#4EBB7F");
	private static final int OFF_COLOR = Color.parseColor("#FFFFFF");
	private static final int OFF_BORDER_COLOR = Color.parseColor("#DADBDA");
	private static final int SPOT_COLOR = Color.parseColor("#FFFFFF");

	private boolean toggleOn = false;
	private OnToggleChanged listener;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();
	private float borderWidth;

	public TAToggleButton(Context context) {
		this(context, null);
	}

	public TAToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The border width, and the inset of the white fill when off, is 2dp converted to pixels
		// once; at density 3 it is 6 pixels.
		borderWidth = 2 * getResources().getDisplayMetrics().density;
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 默认 50dp x 30dp
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the 50dp default under UNSPECIFIED, caps it at the spec size under
		// AT_MOST, and takes the spec size under EXACTLY.
		int width = resolveSize((int) (50 * density), widthMeasureSpec);
		int height = resolveSize((int) (30 * density), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// When the padding leaves no room, nothing is drawn.
		if (w <= 0 || h <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		// Half the inner height makes both ends of the track full semicircles; a 90-pixel-high
		// inner area gives a radius of 45.
		float radius = h / 2;

		// 底
		paint.setStyle(Paint.Style.FILL);
		rect.set(left, top, left + w, top + h);
		paint.setColor(toggleOn ? ON_COLOR : OFF_BORDER_COLOR);
		canvas.drawRoundRect(rect, radius, radius, paint);
		if (!toggleOn) {
			// When off, the grey shape becomes a border because a white shape inset by borderWidth
			// is painted over it. Its corner radius shrinks by the same amount so the two curves
			// stay parallel.
			rect.set(left + borderWidth, top + borderWidth, left + w - borderWidth,
					top + h - borderWidth);
			paint.setColor(OFF_COLOR);
			canvas.drawRoundRect(rect, radius - borderWidth, radius - borderWidth, paint);
		}

		// 圆点
		float spotRadius = radius - borderWidth;
		// The spot's centre sits one radius in from the chosen end so it fills that end of the
		// track; with w 150 and radius 45 it is at left+105 when on and left+45 when off.
		float cx = toggleOn ? left + w - radius : left + radius;
		paint.setColor(toggleOn ? SPOT_COLOR : OFF_BORDER_COLOR);
		canvas.drawCircle(cx, top + radius, spotRadius, paint);
		// When off, a white disc half a border smaller is painted over the grey one, leaving a
		// thin grey ring around the spot.
		if (!toggleOn) {
			paint.setColor(SPOT_COLOR);
			canvas.drawCircle(cx, top + radius, spotRadius - borderWidth / 2, paint);
		}
	}

	@Override
	public boolean performClick() {
		// 点击切换开关并通知
		toggleOn = !toggleOn;
		invalidate();
		if (listener != null) {
			listener.onToggle(toggleOn);
		}
		// The state flips before super.performClick, so a click listener set on the view already
		// sees the new state.
		return super.performClick();
	}

	/**
	 * 设为开（不通知监听者）
	 */
	public void setToggleOn() {
		toggleOn = true;
		invalidate();
	}

	/**
	 * 设为关（不通知监听者）
	 */
	public void setToggleOff() {
		toggleOn = false;
		invalidate();
	}

	public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
		listener = onToggleChanged;
	}

	public interface OnToggleChanged {
		void onToggle(boolean on);
	}
}

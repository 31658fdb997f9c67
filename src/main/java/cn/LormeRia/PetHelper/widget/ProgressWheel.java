/*
 * Circular progress view. onDraw fits a stroked circle into the padded area, draws a full rim,
 * then draws the coloured arc over it. setProgress and setBarColor store their value and
 * invalidate, so the next draw shows the change.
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
 * 圆环进度：灰色底环上从12点钟方向顺时针画出 progress 度（0-360）的彩色圆弧
 */
public class ProgressWheel extends View {

	/**
	 * Used directly as the sweep angle in degrees; it is not clamped.
	 */
	private int progress = 0;// 角度 0-360
	private int barColor = Color.parseColor("#4EBB7F");
	private int rimColor = Color.parseColor("#DDDDDD");
	/**
	 * A 6dp stroke width, set once in the constructor and used for both rings.
	 */
	private float barWidth;

	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF circleBounds = new RectF();

	public ProgressWheel(Context context) {
		this(context, null);
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		barWidth = 6 * getResources().getDisplayMetrics().density;
		barPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 默认 80dp 见方
		int size = (int) (80 * getResources().getDisplayMetrics().density);
		// resolveSize keeps 80dp under UNSPECIFIED, uses the given size under EXACTLY, and takes
		// the smaller of the two under AT_MOST.
		setMeasuredDimension(resolveSize(size, widthMeasureSpec),
				resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		// The stroke is centred on the path, so subtracting one bar width keeps half a stroke
		// inside each side. For example, 80dp at density 2 is 160 px, minus 12 gives a 148 px
		// diameter.
		float diameter = Math.min(w, h) - barWidth;
		if (diameter <= 0) {
			return;
		}
		float left = getPaddingLeft() + (w - diameter) / 2;
		float top = getPaddingTop() + (h - diameter) / 2;
		circleBounds.set(left, top, left + diameter, top + diameter);

		rimPaint.setColor(rimColor);
		rimPaint.setStrokeWidth(barWidth);
		canvas.drawArc(circleBounds, 0, 360, false, rimPaint);

		barPaint.setColor(barColor);
		barPaint.setStrokeWidth(barWidth);
		// Android angles start at 3 o'clock and run clockwise, so -90 is the top. Progress 120
		// sweeps from 12 o'clock to 4 o'clock.
		canvas.drawArc(circleBounds, -90, progress, false, barPaint);
	}

	/**
	 * 进度条颜色
	 */
	public void setBarColor(int barColor) {
		this.barColor = barColor;
		invalidate();
	}

	/**
	 * 进度，单位为度：120 为三分之一圈，360 为整圈
	 */
	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}
}

/*
 * Draws the view's drawable clipped to a circle. onDraw gets a Bitmap from the drawable, scales it
 * so its shorter side fills the circle's diameter, and centres it on the padded content area. It
 * then paints the circle with a BitmapShader that carries that transform. The paint and matrix are
 * reused across draws, but a new shader is built on every draw.
 */
package cn.LormeRia.PetHelper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片按比例铺满控件后裁成圆形
 */
public class CircleImageView extends ImageView {

	private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap == null) {
			return;
		}
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		// The circle is the largest one that fits inside the padding; a 200x100 content area gives
		// radius 50, centred in that area.
		float radius = Math.min(w, h) / 2;
		float cx = getPaddingLeft() + w / 2;
		float cy = getPaddingTop() + h / 2;

		// 居中裁剪：短边铺满直径
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2,
				cy - bitmap.getHeight() * scale / 2);
		// CLAMP only affects pixels outside the bitmap, and the circle never reaches them because
		// the short side exactly spans the diameter.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, bitmapPaint);
	}

	/**
	 * 取出图片的位图；不是位图的图片画到一张新位图上
	 */
	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables with no positive intrinsic size are rendered at 2x2 pixels. A new bitmap is
		// allocated on every draw for any drawable that is not a BitmapDrawable.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 2;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 2;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}

/*
 * Scales a bitmap into a new ARGB_8888 bitmap of the given size and leaves the source bitmap
 * untouched.
 */
package cn.LormeRia.PetHelper.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 图片处理
 * 
 */
public class ImageTools {

	/**
	 * 把图片缩放到指定宽高，返回新的图片（调用者随后回收原图）
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Bitmap newBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(newBitmap);
		// A null source rect means the whole image, which is stretched to fill width by height
		// without keeping its aspect ratio. The filter flag smooths the scaling.
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height),
				new Paint(Paint.FILTER_BITMAP_FLAG));
		return newBitmap;
	}
}

/*
 * Detaches an ImageView's drawable and frees the bitmap behind it. Views that are not ImageViews
 * are ignored.
 */
package cn.LormeRia.PetHelper.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

/**
 * 释放 ImageView 中的图片
 * 
 */
public class RecycleImageView {

	/**
	 * 清空 ImageView 的图片并回收其 bitmap
	 */
	public static void recycleImageView(View view) {
		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable drawable = imageView.getDrawable();
			// The drawable is cleared before its bitmap is recycled, so the view no longer
			// references a bitmap that is about to be freed.
			imageView.setImageDrawable(null);
			if (drawable instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				// The isRecycled check makes a repeated call on the same bitmap do nothing.
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
	}
}

/*
 * Abstract image source for a cover flow, giving a count and a Bitmap for each position.
 */
package cn.LormeRia.PetHelper.adapter;

import android.graphics.Bitmap;

/**
 * 封面流的图片适配器
 */
public abstract class CoverFlowAdapter {

	public abstract int getCount();

	public abstract Bitmap getImage(int position);
}

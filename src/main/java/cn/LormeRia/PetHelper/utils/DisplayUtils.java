/*
 * Static helpers that read the current display metrics to give the screen size, dp/px conversions
 * and the status bar height.
 */
package cn.LormeRia.PetHelper.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸与单位换算
 * 
 */
public class DisplayUtils {

	/** 屏幕宽度（px） */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/** 屏幕高度（px） */
	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	/** dp 转 px */
	public static int convertDpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest pixel. At density 1.5, 15dp is 22.5 +
		// 0.5, which gives 23px, and 23px converts back to 15.33 + 0.5, which gives 15dp.
		return (int) (dp * density + 0.5f);
	}

	/** px 转 dp */
	public static int convertPxToDp(Context context, int px) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (px / density + 0.5f);
	}

	/** 状态栏高度（px），取系统的 status_bar_height */
	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier(
				"status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the system has no such dimen, and the height is then
		// reported as 0.
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}

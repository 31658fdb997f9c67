/*
 * Thin wrappers over Log.i and Log.w that print only when BuildConfig.DEBUG is true, so release
 * builds log nothing through them.
 */
package cn.LormeRia.PetHelper.utils;

import android.util.Log;

import cn.LormeRia.PetHelper.BuildConfig;

/**
 * 日志输出，只在调试版本中输出
 * 
 */
public class HYLog {

	public static void i(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.w(tag, msg);
		}
	}
}

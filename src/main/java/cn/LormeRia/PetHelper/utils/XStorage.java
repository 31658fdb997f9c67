/*
 * Builds server URLs and the Universal Image Loader display options. The server base is read from
 * the "settings" preferences on every call, so a changed server_url applies at once. All four
 * image options share one placeholder drawable for loading, empty and failure. They differ only in
 * disk caching and rounded corners.
 */
package cn.LormeRia.PetHelper.utils;

import android.content.Context;
import android.os.Environment;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.BaseApplication;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 服务器地址、图片缓存目录和图片显示参数
 */
public class XStorage {

	/**
	 * 服务器地址 + path。地址取 settings 里的 server_url，没有时用 R.string.server_url；
	 * path 里的反斜杠换成 "/"。
	 */
	public static String getRomoteUrl(String path) {
		BaseApplication app = BaseApplication.getInstance();
		String server = app.getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getString("server_url", app.getString(R.string.server_url));
		// Base and path are joined as they are, so exactly one of them must supply the separating
		// slash. Example: a base ending in "/" and the path "img\a.png" give the base followed by
		// "img/a.png".
		return server + path.replace("\\", "/");
	}

	/**
	 * 图片的完整地址：已经是 http 地址的原样返回，否则放在服务器地址后面。
	 */
	public static String getWholeImageUrl(String relPath) {
		if (relPath.startsWith("http://") || relPath.startsWith("https://")) {
			return relPath;
		}
		return getRomoteUrl(relPath);
	}

	/**
	 * ImageLoader 的本地缓存目录
	 */
	public static String getImageCacheDir() {
		// Only names the directory and does not create it.
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/PetHelper/images";
	}

	public static DisplayImageOptions getNormalImageOption() {
		// Caches the image in memory and on disk.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nullpic)
				.showImageForEmptyUri(R.drawable.nullpic)
				.showImageOnFail(R.drawable.nullpic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	public static DisplayImageOptions getRoundedImageOption() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nullpic)
				.showImageForEmptyUri(R.drawable.nullpic)
				.showImageOnFail(R.drawable.nullpic)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
	}

	/**
	 * 团队头像按成员号命名，换图后地址不变，所以不存本地缓存
	 */
	public static DisplayImageOptions getNormalTeamImageOption() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nullpic)
				.showImageForEmptyUri(R.drawable.nullpic)
				.showImageOnFail(R.drawable.nullpic)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.build();
	}

	public static DisplayImageOptions getRoundedTeamImageOption() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.nullpic)
				.showImageForEmptyUri(R.drawable.nullpic)
				.showImageOnFail(R.drawable.nullpic)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.displayer(new RoundedBitmapDisplayer(10))
				.build();
	}
}

/*
 * Saves downloaded pet pictures under a fixed folder on external storage and reads them back by
 * file name. getImageFromWeb saves one URL under a name and getBitmapFromLocal opens that same
 * name, both going through getLocalFile. getDesktopGif drains any stream into a byte array.
 */
package cn.LormeRia.PetHelper.utils;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 宠物图片的下载和本地读取
 */
public class BitmapUtils {

	/** 下载的宠物图片存放目录 */
	private static final String IMAGE_DIR = "/PetHelper/pet/";

	private static File getLocalFile(String fileName) {
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + IMAGE_DIR, fileName);
	}

	/**
	 * 打开 getImageFromWeb 保存的本地图片
	 */
	public static InputStream getBitmapFromLocal(String fileName) throws FileNotFoundException {
		// This throws FileNotFoundException when nothing was saved under that name, for example
		// after a download that got a non-200 response.
		return new FileInputStream(getLocalFile(fileName));
	}

	/**
	 * 读出 gif 的全部字节
	 */
	public static byte[] getDesktopGif(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			// The stream is closed here even when reading fails, so callers cannot read from it
			// afterwards.
			in.close();
		}
		return out.toByteArray();
	}

	/**
	 * 下载图片保存到本地目录，文件名为 fileName。
	 * 在调用者的线程里下载，调用者都在子线程里调用，下载完才往下走（发广播）。
	 */
	public static void getImageFromWeb(String url, String fileName) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns without creating a file or reporting an error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			File file = getLocalFile(fileName);
			// This creates the folder on first use; when the folder already exists mkdirs returns
			// false and the download continues.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			try {
				FileOutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[4096];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}

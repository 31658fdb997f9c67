/*
 * Downloads a URL into a PPDownloads folder on external storage, picking a free file name, and
 * shows progress in a status-bar notification. It can also open the saved file with a MIME type
 * guessed from its extension, and write a string to a file. downFile runs on the calling thread
 * and blocks while reading. It sends what-codes 0 (start), 2 (progress) and 1 (end) to hDown, a
 * Handler on the main looper that builds and updates the notification. The two threads share
 * mTotlaLength and mNowPro, in megabytes, and only the one-argument constructor creates hDown.
 */
package cn.LormeRia.PetHelper.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.widget.myDialgoProgress;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.NumberFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileUtils {
	
	
	/**
	 * A fixed id, so each progress or completion notify replaces the same status-bar entry.
	 */
	private static final int NOTIFICATION_ID = 18;
	
	public static MainActivity instance = null;
	private Notification notification = null;
	private NotificationManager manager = null;
	/**
	 * Only read for the initial notification text, where it shows 0.
	 */
	private int _progress = 0;
	private Context mContext;
	/**
	 * Bytes per megabyte, 1,048,576, used to turn byte counts into the MB figures of the progress
	 * text.
	 */
	private Double MB = 1024 * 1024.0;
	/**
	 * Written by the download thread and read by the handler's case 2.
	 */
	private Double mTotlaLength = 0.0;
	private Double mNowPro = 0.0;
	
	private myDialgoProgress dialogProgress = null;
	
	private String finalName = "";
	private File file = null;
	private onProgressChangedListener mListener = null;
	
	public FileUtils(Context context) {
		mContext = context;
		
		/**
		 * 通知栏显示
		 * */
		hDown = new Handler(context.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				
				 // Messages run in the order sent on the main looper, so case 0 has created
				 // notification and manager before any case 2 uses them.
				 switch (msg.what) { 
                 	/**
                 	 * 下载开始
                 	 * */
	                 case 0:
	                	 // Builds the notification with a custom progress layout at 0 of 100 but
	                	 // does not post it; it first appears on the first notify from case 2 or
	                	 // case 1.
	                	 notification = new Notification(R.drawable.ic_launcher,
	     							"更新提醒",
	     							System.currentTimeMillis());
	     					notification.contentView = new RemoteViews(
	     							mContext.getPackageName(),
	     							R.layout.common_file_download_progress);
	     					notification.contentView.setProgressBar(R.id.progress_bar,
	     							100, 0, false);
	     					notification.contentView.setTextViewText(R.id.progress_txt,
	     							"进度" + _progress + "%");
	     					notification.flags = Notification.FLAG_AUTO_CANCEL;
	     					manager = (NotificationManager) mContext
	     							.getSystemService(Context.NOTIFICATION_SERVICE);
	                	 break;
	                 /**
	                  * 下载完成
	                  * */
	                 case 1:
	                	 // Covers an end message with no earlier start, which happens when the
	                	 // request fails before the stream opens.
	                	 if (notification == null || manager == null) {
	                		 break;
	                	 }
	                	 // Tapping the finished notification fires the same open-file intent as
	                	 // openFile; FLAG_AUTO_CANCEL removes the entry after the tap.
	                	 PendingIntent contentIntent = PendingIntent.getActivity(
	  							mContext, 0, getFileIntent(),
	  							0); 
	  					notification.setLatestEventInfo(mContext,
	  							"PetHelper更新",
	  							"下载已完成", contentIntent);
	                	 manager.notify(NOTIFICATION_ID, notification);
	                	break; 
	                 /**
	                  * 正常下载
	                  * */
	                 case 2:
	                	 NumberFormat nFormat = NumberFormat.getNumberInstance();
	                	 nFormat.setMaximumFractionDigits(2);
	                	 // Example: 5,242,880 bytes in total and 2,621,440 read give 5 and 2.5 MB,
	                	 // percent "50" and the text 已下载50%（2.5 / 5 MB）; fractions keep at most
	                	 // two digits.
	                	 String percent = nFormat.format(mNowPro * 100 / mTotlaLength );
	                	 String nowDown = nFormat.format(mNowPro);
	                	 String Total = nFormat.format(mTotlaLength);
	                	 // The int cast truncates, so 49.9 shows as 49 on the bar.
	                	 double num = mNowPro * 100 / mTotlaLength;
	                	 notification.contentView
	                	 		.setProgressBar(R.id.progress_bar, 100,
	                	 				(int) num, false);
	                	 notification.contentView
	                	 		.setTextViewText(R.id.progress_txt,
	                	 				"已下载"+percent+"%（" + nowDown  + " / " + Total + " MB）");
	                	 manager.notify(NOTIFICATION_ID, notification);
	                	 break;
				 } 
				 super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 指定mFile——文件来自地址
	 * */
	public FileUtils(Context context,File mFile) {
		// Wraps an existing file for openFile, taking finalName from it so getMIMEType sees its
		// extension. hDown stays null with this constructor, so downFile needs the one-argument
		// form.
		mContext = context;
		file = mFile;
		finalName = file.getName();
	}
	
	/**
	 * 获取下载目录路径
	 * @return
	 */
	public String getFileDir() {
		return Environment.getExternalStorageDirectory() + "/PPDownloads"; 
	}
	
	public String getFileName(){
		return finalName;
	}
	
	/**
	 * 下载文件
	 * 
	 * @param urlPath
	 * @param fileName
	 * @return
	 */
	public boolean downFile(String urlPath, String fileName) {
		
		/**
		 * 建立文件夹
		 * */
		String mPath = getFileDir();
		File basePath = new File(mPath);
		if (!basePath.exists()) {
			// mkdir creates only the last level, so the storage root itself must already exist.
			basePath.mkdir();
		}
		/**
		 * 判断是否存在重名文件
		 * */
		finalName = fileName;
		// Example: with report.PDF present, the next tries are report(0).pdf, then report(1).pdf,
		// until a name is free. Only renamed variants are lower-cased, and a name with no dot gets
		// the counter at its end.
		file = new File(mPath, finalName);
		for (int i = 0; file.exists(); i++) {
			int dot = fileName.lastIndexOf(".");
			if (dot < 0) {
				dot = fileName.length();
			}
			String front = fileName.substring(0, dot).toLowerCase();
			String after = fileName.substring(dot, fileName.length()).toLowerCase();
			finalName = front + "(" + i + ")" + after;
			file = new File(mPath, finalName);
		}
		
		HttpClient client = new DefaultHttpClient();
		InputStream is = null;
		FileOutputStream fileOutputStream = null;
		HttpGet get = new HttpGet(urlPath); 
		/**
		 * 异常捕获文件下载
		 * */
		try { 
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			// The content length in bytes, held as a double so the percent math below is
			// floating-point.
			double length = entity.getContentLength();
			is = entity.getContent();
			if (is != null) {
				fileOutputStream = new FileOutputStream(file);
				byte[] buf = new byte[1024];
				int ch = -1;
				double count = 0.0;
				int lastPercent = -1;
				// Posted only once the stream is open, so a failed request never creates the
				// notification.
				hDown.sendEmptyMessage(0);// 自定义 - 开启
				while ((ch = is.read(buf)) != -1) {
					fileOutputStream.write(buf, 0, ch);
					count += ch;
					/**
					 * 更新通知栏下载进度
					 * */
					int nowPercent = (int) (count * 100 / length);
					if (nowPercent != lastPercent) {
						lastPercent = nowPercent;
						mTotlaLength = length / MB;
						mNowPro = count / MB;
						hDown.sendEmptyMessage(2);
					}

				}

			}
			/**
			 * 刷新指定要写出的数据为实际写出的文件
			 * */
			fileOutputStream.flush();
			if (fileOutputStream != null) {
				fileOutputStream.close();
			}
			// An end message is also sent from both catch blocks, so the handler gets one whenever
			// an exception is caught; true is returned only on this path.
			hDown.sendEmptyMessage(1);// 自定义 -结束
			//正常关闭——通知接口
			if (mListener != null) {
				// Only onProgressFinish is called; the listener hears nothing per chunk.
				mListener.onProgressFinish();
			}
			return true;
		} catch (ClientProtocolException e) {
			hDown.sendEmptyMessage(1);// 自定义 -结束
			return false;
		} catch (IOException e) {
			hDown.sendEmptyMessage(1);// 自定义 -结束
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Shuts down the client's connections on every exit path.
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 根据文件后缀名获得对应的MIME类型。
	 */
	private String getMIMEType() {
		// The fallback when the extension matches none of the lists.
		String type = "*/*";
		String fName = finalName;

		/* 获取扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length()).toLowerCase();

		// end is the lower-cased text after the last dot; with no dot, lastIndexOf gives -1 and
		// the whole name is used. Example: pet(0).apk gives apk and the package-archive type.
		if (end.equals("pdf")) {
			type = "application/pdf";//
		} else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio/*";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video/*";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image/*";
		} else if (end.equals("apk")) {
			/* android.permission.INSTALL_PACKAGES */
			type = "application/vnd.android.package-archive";
		}
		return type;
	}

	/**
	 * 把字符串保存到文件中
	 * 
	 * @param res
	 *            内容字符串
	 * @param filePath
	 *            文件路径名称
	 */
	public static boolean string2File(String res, String filePath) {
		// Returns false only on an IOException; missing parent folders are created first.
		boolean flag = true;
		BufferedReader bufferedReader = null;
		BufferedWriter bufferedWriter = null;
		try {
			File distFile = new File(filePath);
			if (!distFile.getParentFile().exists())
				distFile.getParentFile().mkdirs();
			bufferedReader = new BufferedReader(new StringReader(res));
			bufferedWriter = new BufferedWriter(new FileWriter(distFile));
			char buf[] = new char[1024]; // 字符缓冲区
			int len;
			// Copies through a 1024-char buffer until the reader is exhausted; FileWriter replaces
			// any existing content.
			while ((len = bufferedReader.read(buf)) != -1) {
				bufferedWriter.write(buf, 0, len);
			}
			bufferedWriter.flush();
			bufferedReader.close();
			bufferedWriter.close();
		} catch (IOException e) {
			e.printStackTrace();
			flag = false;
			return flag;
		} finally {
			if (bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return flag;
	}
	
	/**
	 * 获取打开文件intent（隐式）
	 * 
	 * @return
	 */
	private Intent getFileIntent() {
		// Built from the current file and finalName, so it is valid only after downFile or the
		// two-argument constructor has set them.
		Uri uri = Uri.fromFile(file);
		String type = getMIMEType();
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.addCategory("android.intent.category.DEFAULT");
		// NEW_TASK lets the activity be started from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, type);
		return intent;
	}
	
	/**
	 * 打开文件
	 */
	public void openFile() {
		Intent intent = getFileIntent();
		mContext.startActivity(intent);
	}

	/**
	 * 设置文件
	 * 
	 * @param mFile
	 */
	public void setFile(File mFile) {
		// Only file changes; finalName, which decides the MIME type, keeps its old value.
		file = mFile;
	}
	
	/**
	 * 下载与关闭的接口
	 * */
	public interface onProgressChangedListener{
		/**
		 * 进度改变
		 * @param NowProgress : 当前下载量
		 * @param Progress : 百分比
		 * */
		void onProgressChange(long NowProgress,int Progress);
		/**
		 * 下载完毕
		 * */
		void onProgressFinish();
	}
	
	/**
	 * 设置下载进度回调接口
	 * */
	public void myDownFilesProgressChangedListener(onProgressChangedListener listener){
		// Holds one listener; a later call replaces it.
		this.mListener = listener;
	}
	
	/**
	 * Created only in the one-argument constructor.
	 */
	private Handler hDown = null;
	
}

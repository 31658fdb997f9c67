/*
 * Process-wide handler for uncaught exceptions. init installs the single instance as the default
 * handler and remembers the handler it replaced. Each crash is logged with the thread name and
 * package, then passed on to that previous handler.
 */
package cn.LormeRia.PetHelper.utils;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：记录崩溃日志，再交给系统原来的处理器
 * 
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	private static CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;

	/** 系统原来的处理器 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread
				.getDefaultUncaughtExceptionHandler();
		// 再次 init 时不把自己当成原来的处理器
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName() + " ("
				+ (mContext != null ? mContext.getPackageName() : "") + ")", ex);
		// With no earlier handler, the crash is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}

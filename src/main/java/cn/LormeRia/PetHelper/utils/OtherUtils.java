/*
 * Answers questions about the foreground: whether the top task belongs to a launcher, whether it
 * belongs to this app, and whether the keyguard is active. The two task checks look only at the
 * single most recent running task and compare its top activity's package name.
 */
package cn.LormeRia.PetHelper.utils;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

public class OtherUtils {

	/**
	 * 当前是否在主屏
	 * @param context
	 * @return
	 */
	public static boolean isHome(Context context) {
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> rti = mActivityManager
				.getRunningTasks(1);
		// True only when a task exists and its top package is one of the cached launcher packages.
		return !rti.isEmpty() && getHomes(context).contains(rti.get(0).topActivity.getPackageName());
	}

	/**
	 * Filled once with the packages of all activities answering the main action with the home
	 * category; if none are found the list stays empty and the query repeats on the next call.
	 */
	private static List<String> names = new ArrayList<String>();
	private static List<String> getHomes(Context context) {
		if (names.size() == 0) {
			PackageManager packageManager = context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
					PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo ri : resolveInfo) {
				names.add(ri.activityInfo.packageName);
			}
		}
		return names;
	}
	
	
	/**
	 * 当前是否在宠管家页面
	 * @param context
	 * @return
	 */
	public static boolean isInPet(Context context) {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rti = am.getRunningTasks(1);
        if (rti.isEmpty()) {
            return false;
        }
        ComponentName cn = rti.get(0).topActivity;

        String packageName = cn.getPackageName();
        String appName;
        try {
            // Looks up this app's own package name; an unknown package gives false.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appName = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        if (packageName != null) {
            return packageName.equals(appName);
        }
        return false;
    }
	
	
	/** 
     *  判断屏幕是否锁屏 
     */  
    public static boolean isScreenLocked(Context mContext) {  
        KeyguardManager mKeyguardManager = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);  
        // True while the keyguard restricts input, as on a locked screen.
        return mKeyguardManager.inKeyguardRestrictedInputMode();  
  
    } 
	
	
}

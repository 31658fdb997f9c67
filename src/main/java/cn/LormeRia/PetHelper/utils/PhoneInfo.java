/*
 * Reads device details: model, Android release, phone number, device and subscriber identifiers,
 * SIM serial, Wi-Fi MAC and screen size in pixels. getPhoneInformation joins several of these into
 * one ¤-separated description, with height before width in the last field.
 */
package cn.LormeRia.PetHelper.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 获取手机信息
 * 
 */
public class PhoneInfo {

    /**
     * 手机信息
     */
    public static String getPhoneInformation(Context context) {
    	// The result has five fields in this order: the fixed word 手机, the MAC address, the model,
    	// 安卓 followed by the release, and height*width; on a 1920 by 1080 pixel screen with
    	// release 4.4 the string ends ¤安卓 4.4¤1920*1080.
    	StringBuilder sb = new StringBuilder();    	
    	String model = PhoneInfo.getPhoneModel();
    	String relase = PhoneInfo.getPhoneSystemVersion();
    	String mac = PhoneInfo.getPhoneMacAddress(context);
    	String resolution_h = getScreenHeight(context)+"";
    	String resolution_w = getScreenWidth(context)+"";
    	sb.append("手机"+"¤");
    	sb.append(mac +"¤");
    	sb.append(model+"¤");
    	sb.append("安卓 "+relase+"¤");
    	sb.append(resolution_h+"*"+resolution_w);
    	return sb.toString();
    }

    /**
     * 获取手机的型号
     * 
     * @return
     */
    public static String getPhoneModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 获取手机的系统版本号
     * 
     * @return
     */
    public static String getPhoneSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取手机的电话号码
     * 
     * @return
     */
    public static String getPhoneNum(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tel = phoneMgr.getLine1Number();
        // With no number available this returns null, where PhoneInformationUtils returns an empty
        // string.
        if (tel == null) {
            return null;
        }
        // Removes every occurrence of +86 in the number, not only a leading one.
        return tel.replace("+86", "");
    }

    /**
     * 获取手机的dviceId
     * 
     * @return
     */
    public static String getPhoneDeviceId(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Each telephony getter here returns the system value unchanged, with no null check of its
        // own.
        return phoneMgr.getDeviceId();
    }

    /**
     * 获取SIM卡序列号
     * 
     * @return
     */
    public static String getSimSerialNumber(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return phoneMgr.getSimSerialNumber();
    }

    /**
     * 获取IMSI的dviceId
     * 
     * @return
     */
    public static String getPhoneIMSI(Context context) {
        TelephonyManager phoneMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return phoneMgr.getSubscriberId();
    }

    /**
     * 获取手机Mac地址
     * 
     * @return 手机Mac地址
     */
    public static String getPhoneMacAddress(Context context) {
        // The address comes from the current Wi-Fi connection info.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        return wi.getMacAddress();
    }
    
    
	/**
	 * 获取当前屏幕的宽(以px为单位 )
	 *
	 * @param context
	 * @return
	 */
	public static int getScreenWidth(Context context) {

		// Pixel size of the display as reported through the context's resources.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * 获取当前屏幕的高(以px为单位 )
	 *
	 * @param context
	 * @return
	 */
	public static int getScreenHeight(Context context) {

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
}

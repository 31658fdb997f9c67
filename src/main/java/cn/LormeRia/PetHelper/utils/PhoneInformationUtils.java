/*
 * Duplicates the device-detail readers of PhoneInfo and is the one JsonUtils uses for the
 * device_num head field. getPhoneInformation builds the same ¤-separated string of the word 手机,
 * MAC address, model, 安卓 plus release, and height*width, taking the screen size from DisplayUtils
 * instead.
 */
package cn.LormeRia.PetHelper.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class PhoneInformationUtils {
    public static String getPhoneInformation(Context context){   	
    	String model = getPhoneModel();
    	String relase = getPhoneSystemVersion();
    	String mac = getPhoneMacAddress(context);
    	String resolution_h = DisplayUtils.getScreenHeight(context)+"";
    	String resolution_w = DisplayUtils.getScreenWidth(context)+"";
    	// Fields follow the same order as PhoneInfo's, so both classes produce one format.
    	return "手机"+"¤"+mac +"¤"+model+"¤"+"安卓 "+relase+"¤"+resolution_h+"*"+resolution_w;
    }
	/**
	 * 获取手机的型号
	 * @return
	 */
    public static String getPhoneModel()
    {
        return android.os.Build.MODEL;
    }
    /**
     * 获取手机的系统版本号
     * @return
     */
    public static String getPhoneSystemVersion(){
    	return android.os.Build.VERSION.RELEASE;
    }
    
    public static String getPhoneSDKVersion(){
    	// Returns the API level as a string field, unlike the release name from
    	// getPhoneSystemVersion.
    	return android.os.Build.VERSION.SDK;
    }
    
    /**
     * 获取手机的电话号码
     * @return
     */
    public static String getPhoneNum(Context context){
    	TelephonyManager phoneMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	String tel = phoneMgr.getLine1Number();
    	// A missing number gives an empty string here, so callers can append it without a null
    	// check; PhoneInfo returns null in the same case.
    	if (tel == null) {
    		return "";
    	}
    	return tel.replace("+86", "");
    }
    /**
     * 获取手机的dviceId
     * @return
     */
    public static String getPhoneDeviceId(Context context){
    	TelephonyManager phoneMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	return phoneMgr.getDeviceId();
    }
    
    /**
     * 获取SIM卡序列号
     * @return
     */
    public static String getSimSerialNumber(Context context){
    	TelephonyManager phoneMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	return phoneMgr.getSimSerialNumber();
    }
    /**
     * 获取IMSI的dviceId
     * @return
     */
    public static String getPhoneIMSI(Context context){
    	TelephonyManager phoneMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    	return phoneMgr.getSubscriberId();
    }
 
    /**
     * 获取手机Mac地址 
     * @return 手机Mac地址 
     */  
    public static String getPhoneMacAddress(Context context) {   
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);  
        WifiInfo wi = wm.getConnectionInfo();  
        // Same Wi-Fi lookup as in PhoneInfo; the MAC is whatever the connection info reports.
        return wi.getMacAddress();  
    }
}

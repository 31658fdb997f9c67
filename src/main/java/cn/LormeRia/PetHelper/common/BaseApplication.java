/*
 * Sets up crash handling, the image loader, shake detection and the desktop pet service when the
 * process starts, then acts as a process-wide hub that other code reaches through INSTANCE or
 * getInstance. Settings live in one private "settings" preferences file, read by the getters and
 * written through a single editor by the update-style methods. Activities register themselves in a
 * list so they can all be finished together, and public static fields hold shared flags and
 * scores. onCreate must load the preferences before startDeskTopPet, because that method reads
 * them.
 */
package cn.LormeRia.PetHelper.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.LormeRia.PetHelper.found.activity.ShakeActivity;
import cn.LormeRia.PetHelper.service.FloatWindowService;
import cn.LormeRia.PetHelper.utils.CrashHandler;
import cn.LormeRia.PetHelper.utils.HYLog;
import cn.LormeRia.PetHelper.utils.SensorListenerUtil;
import cn.LormeRia.PetHelper.utils.SysCtrlUtils;
import cn.LormeRia.PetHelper.utils.XStorage;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The editor is obtained once in onCreate and reused, and each writer below commits on its own, so
 * the lint check about uncommitted edits is silenced.
 */
@SuppressLint("CommitPrefEdits")
public class BaseApplication extends Application {
	public static int TO_ACTIVITY = 1;
	public static int isLodingSd = 1; 
	public static int isShake = 1;
	/**
	 * Assigned in the constructor, so it points at the object Android creates for the process.
	 */
	public static BaseApplication INSTANCE;
	/**
	 * Filled by addActivity and emptied by removeActivity; closeActivities and myOnTerminate
	 * finish every entry.
	 */
	private List<Activity> activities;
	private boolean flag = false;
	public static String searchWord;
	public static int shop_tag = 0;
	public Intent netIntent;
	public static int isNetworkDialog = 0;
	public static SensorListenerUtil shakeUtil;
	public Intent petIntent;
	public static String generalScore = "";
	public static String pubScore = "";
	public static String petScore = "";
	public static String numScore = "";
	/**
	 * Built on the first shake and reused for every later one.
	 */
	private Intent intentSys3 = null;

	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	public BaseApplication() {
		activities = new ArrayList<Activity>();
		BaseApplication.INSTANCE = BaseApplication.this;
	}

	@Override
	public void onCreate() {
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
		initImageLoader();
		startShake();
		// Must come before startDeskTopPet, which reads this file; the shake listener registered
		// above does not touch it.
		sharedPreferences = BaseApplication.this.getSharedPreferences(
				"settings", Activity.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		startDeskTopPet();
		super.onCreate();
	}

	/**
	 * A 2 MB LRU memory cache (2*1024*1024 = 2,097,152 bytes), a pool of five threads below normal
	 * priority, and LIFO order, so the most recently requested image loads first.
	 */
	private void initImageLoader() {
		File cacheDir = new File(XStorage.getImageCacheDir());
		ImageLoaderConfiguration.Builder configurBuilder = new ImageLoaderConfiguration.Builder(BaseApplication.this).threadPriority(Thread.NORM_PRIORITY - 2).threadPoolSize(5).denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2*1024*1024)
				.memoryCacheSizePercentage(13)
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.diskCacheSize(100 * 1024*1024) //缓存的总大小
				.tasksProcessingOrder(QueueProcessingType.LIFO);
		try {
			// The disk cache holds up to 100 * 1024 * 1024 = 104,857,600 bytes, with files named
			// by hash code in XStorage's image cache directory.
			configurBuilder.diskCache(new LruDiscCache(cacheDir, new HashCodeFileNameGenerator(), 100 * 1024 * 1024));
		} catch (IOException e) {
			// On failure the error is only logged, and the loader is still initialised without
			// this disk cache.
			HYLog.i("hy", e.toString());
		}

		ImageLoaderConfiguration config = configurBuilder.build();
		ImageLoader.getInstance().init(config);
	}
	//申明一个全局静态方法
	//这样就可以去到当前运用的实例了
	public static BaseApplication getInstance() {
		if (BaseApplication.INSTANCE == null) {
			BaseApplication.INSTANCE = new BaseApplication();
		}
		return BaseApplication.INSTANCE;
	}
	/**
	 * Registers a listener on the shared sensor helper; each shake opens ShakeActivity.
	 */
	public void startShake(){
		shakeUtil = SensorListenerUtil.getInstance(this);
		shakeUtil.mySetOnShakeListener(new SensorListenerUtil.OnShakeListener() {
			@Override
			public void onShake() {
				if (intentSys3 == null) {
					//主菜单分类名称 和 大类名称
					String ACTION = Intent.ACTION_MAIN;
					String CATEGORY = Intent.CATEGORY_LAUNCHER;
					intentSys3 = new Intent(BaseApplication.this, ShakeActivity.class);
					intentSys3.setAction(ACTION);
					intentSys3.addCategory(CATEGORY);
					// Needed because startActivity is called on the Application context rather
					// than on an Activity.
					intentSys3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				// isShake starts at 1 and each shake sets it to 2 before launching, so other code
				// can read the value.
				isShake = 2;
				HYLog.i("hy", isShake + "==");
				startActivity(intentSys3);
			}
		});
	}
	/**
	 * The service starts only when getShowDesktopGif is non-zero, and that returns 0 while the key
	 * was never saved, so a fresh install shows no pet. BootBroadcastReceiver also calls this
	 * method.
	 */
	public void startDeskTopPet(){
		if (petIntent == null) {
			petIntent = new Intent(this, FloatWindowService.class);
		}
		if (getShowDesktopGif() != 0) {
			startService(petIntent);
		}
	}
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	//应当关闭Activity
	public void myOnTerminate() {
		for (Activity activity : activities) {
			activity.finish();
		}
		activities.clear();
		shakeUtil.stop();
		shakeUtil = null;
		//清空用户信息
		SysCtrlUtils.setUserInfoNull();
		android.os.Process.killProcess(android.os.Process.myPid());//正常退出App
	}
	//关闭所有Activity
	public void closeActivities(){
		for(Activity activity : activities){
			activity.finish();
		}
	}
	/**
	 * Gives eight digits, year then month then day with no separators, in the default time zone.
	 */
	public String todayData(){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		return formatter.format(curDate);
	}
	public boolean actShake(){
		return sharedPreferences.getBoolean("actShake", true);
	}
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}
	public int isShowTitle(){
		return sharedPreferences.getInt("showTitle",0);
	}
	public int isUpdata(){
		return sharedPreferences.getInt("checkUpdate", 0);
	}
	public String getUserPetPos(){
		return sharedPreferences.getString("userPetPos", "");
	}
	public String getUserPetPosTemp(){
		return sharedPreferences.getString("userPetPosTemp", "");
	}
	
	public String getLastLoginUser() {
		return sharedPreferences.getString("lastUser", "");
	}
	public String getBookMark() {
		// When the key is absent, the value after the colon is returned; here it matches
		// getString's own default.
		return sharedPreferences.contains("bookmark") ? sharedPreferences
				.getString("bookmark", "") : "";
	}
	public int getIsFirst(){
		return sharedPreferences.getInt("isFirst", 1);
	}
	public int getWebTextSize() {
		return sharedPreferences.contains("textSize") ? sharedPreferences
				.getInt("textSize", 1) : 1;
	}	
	public String getUserHeadUrl() {
		return sharedPreferences.contains("userHeadUrl") ? sharedPreferences
				.getString("userHeadUrl", "") : "";
	}	
	public String getUserSignId() {
		return sharedPreferences.contains("userSignId") ? sharedPreferences
				.getString("userSignId", "") : "";
	}
	public int getRotate() {
		return sharedPreferences.contains("rotate") ? sharedPreferences
				.getInt("rotate", 0) : 0;
	}
	public int getUserWindowNum(){
		return sharedPreferences.getInt("windowNum", 10);
	}
	public int getShowDesktopGif(){
		// A stored value is returned as saved and the inner 1 is never used; a missing key gives
		// 0, which keeps the desktop pet off.
		return sharedPreferences.contains("showDesktopGif") ? sharedPreferences.getInt("showDesktopGif", 1) : 0;
	}
	public int getShowDesktopGifMenu(){
		return sharedPreferences.getInt("showDesktopGifMenu", 1);
	}
	public int getShakeWay(){
		return sharedPreferences.getInt("shakeWay", 0);
	}
	public int getShakeVol(){
		return sharedPreferences.getInt("shakeVol", 50);
	}
	public int getShakeLevel(){
		return sharedPreferences.getInt("shakeLev", 60);
	}
	public String getLastDeskGif(){
		return sharedPreferences.getString("lastDeskGif", "");
	}
	public String getLastNaviIcon(){
		return sharedPreferences.getString("lastNaviIcon", "");
	}
	public int getbasedata(){
		return sharedPreferences.getInt("basedata",3);
	}
	public boolean refreshUserAddSlidingIcons() {
		return sharedPreferences.getBoolean("refreshSlidingIcons", false);
	}
	public String getUserAddSlidingIcons() {
		// When nothing is saved, the default is the eight ids 1 to 8, separated by commas.
		return sharedPreferences.getString("addedSlidingIcons", "1,2,3,4,5,6,7,8");
	}
	public String getWeather() {
		return sharedPreferences.contains("weather") ? sharedPreferences
				.getString("weather", "weather") : "weather";
	}
	public String getCity() {
		// A missing key gives an empty string, not the inner default.
		return sharedPreferences.contains("city") ? sharedPreferences
				.getString("city", "暂无数据") : "";
	}
	public String getBillboard() {
		return sharedPreferences.contains("billboard") ? sharedPreferences
				.getString("billboard", "billboard") : "";
	}
	public long getBillboardTime() {
		return sharedPreferences.contains("billboardTime") ? sharedPreferences
				.getLong("billboardTime", 0) : 0;
	}
	public String getPhone() {
		return sharedPreferences.contains("phone") ? sharedPreferences
				.getString("phone", "") : "";
	}
	public String getSavePublish() {
		return sharedPreferences.contains("savePublish") ? sharedPreferences
				.getString("savePublish", "") : "";
	}
	public boolean getValueRecord(){
		return sharedPreferences.contains("ifRecord") ? sharedPreferences
				.getBoolean("ifRecord", false) : false;
	}
	public String userSignId(){
		return sharedPreferences.contains("userId") ? sharedPreferences
				.getString("userId", "") : "";
	}
	public int userValue(){
		return sharedPreferences.contains("todayValue") ? sharedPreferences
				.getInt("todayValue", 0) : 0;
	}
	public String userData(){
		return sharedPreferences.contains("todayData") ? sharedPreferences
				.getString("todayData", "") : "";
	}
	public int isInNoHen(){
		return sharedPreferences.getInt("isInNoHen", 0);
	}
	public int isInNoTu(){
		return sharedPreferences.getInt("isInNoTu", 0);
	}
	public int isInFull(){
		return sharedPreferences.getInt("isInFull", 1);
	}
	public void clearSharedPreference(){

	}
	/**
	 * Each overload writes one key and commits synchronously on the calling thread; the boolean
	 * result of commit is ignored.
	 */
	public void update(String k, String v) {
		editor.putString(k, v);
		editor.commit();
	}
	public void update(String k, int v) {
		editor.putInt(k, v);
		editor.commit();
	}
	public void update(String k, long v) {
		editor.putLong(k, v);
		editor.commit();
	}
	public void update(String k, boolean v) {
		editor.putBoolean(k, v);
		editor.commit();
	}	

	/**
	 * These named writers behave exactly like update with the same value type; the key comes from
	 * the caller, so a getter only sees the value if the caller passes its key, such as "weather".
	 */
	public void weather(String k, String v) {
		editor.putString(k, v);
		editor.commit();
	}	
	public void city(String k, String v) {
		editor.putString(k, v);
		editor.commit();
	}	
	public void billboard(String k, String v) {
		editor.putString(k, v);
		editor.commit();
	}	
	public void billboardTime(String k, long v) {
		editor.putLong(k, v);
		editor.commit();
	}	
	public void webTextSize(String k, int v) {
		editor.putInt(k, v);
		editor.commit();
	}
	public void webRotate(String k, int v) {
		editor.putInt(k, v);
		editor.commit();
	}	
	public void phone(String k, String v) {
		editor.putString(k, v);
		editor.commit();
	}	
	public void bookmark(String k, String v) {
		editor.putString(k, v);
		editor.commit();
	}	
	public void savePublish(String k, String v) {
		editor.putString(k, v);
		editor.commit();
	}	
	/**
	 * getIsFirst returns 1 until this stores 0.
	 */
	public void firstOpen() {
		editor.putInt("isFirst", 0);
		editor.commit();
	}
}

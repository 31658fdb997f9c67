/*
 * Hosts four tab fragments in one container and switches between them from the bottom bar, keeping
 * the selected tab as a 1-based number in BaseApplication.TO_ACTIVITY, which change converts to a
 * 0-based index. It also listens for location fixes. When the located city differs from the stored
 * one, it asks the user whether to switch. On confirmation it saves the fix to the "settings"
 * preferences and broadcasts LocationRefresh. The activity's own receiver then reloads those
 * preferences into UserLocation and rebuilds the periphery tab. initView registers that receiver
 * before starting location, and onDestroy unregisters it.
 */
package cn.LormeRia.PetHelper.common;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.found.activity.CaptureActivity;
import cn.LormeRia.PetHelper.found.fragment.FoundFragment;
import cn.LormeRia.PetHelper.mine.fragment.MineFragment;
import cn.LormeRia.PetHelper.periphery.fragment.PeripheryFragment;
import cn.LormeRia.PetHelper.utils.CheckUpdate;
import cn.LormeRia.PetHelper.utils.HYToast;
import cn.LormeRia.PetHelper.utils.Tools;
import cn.LormeRia.PetHelper.utils.UserLocation;
import cn.LormeRia.PetHelper.utils.XLocation;
import cn.LormeRia.PetHelper.wealth.fragment.WealthFragment;
import cn.LormeRia.PetHelper.widget.myDialogTips;
import cn.sharesdk.framework.ShareSDK;

import com.amap.api.location.AMapLocation;
import com.umeng.analytics.MobclickAgent;

/**
 * 
 * 主界面fragment
 * 
 */

public class MainActivity extends BaseActivity implements View.OnClickListener {

	/* linearMain */
	private LinearLayout linear_main_navigation;
	private LinearLayout linear_main_found;
	private LinearLayout linear_main_mine;
	private LinearLayout linear_main_supply;
	private LinearLayout rdog_main_bottom;

	/**
	 * Preferences file "settings" holds the last accepted location; the single editor is shared by
	 * the location listener and its dialog callback.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	/**
	 * Request code passed to startActivityForResult when the capture screen is opened.
	 */
	private final int SCAN = 0x2b;
	private LinearLayout service_linear;
	private LinearLayout service_back;
	private LinearLayout service_join;
	private LinearLayout service_together;
	private LinearLayout service_quit;

	/**
	 * This action is both sent and received by this activity. Confirming a city switch broadcasts
	 * it, and the receiver applies the saved location and rebuilds the periphery tab.
	 */
	public static final String LocationRefresh = "LOCATIONREFRESH";
	/**
	 * 图片详情的图片
	 */
	public static final String IMAGE_URL = "url";
	/**
	 * 发现标题
	 */
	public static final String TITLE = "title";
	/**
	 * 浏览量
	 */
	public static final String LOOK = "look";
	/**
	 * 发布时间
	 */
	public static final String DISTANCE = "distance";
	/**
	 * 图片详情具体位置
	 */
	public static final String LOCATION = "location";

	public Context mContext;
	private View view;
	/**
	 * Fragment管理
	 */
	private FragmentManager mFragmentManager;
	/**
	 * Each tab fragment is created on its first selection and then kept; null means it has not
	 * been added yet, or, for the periphery tab, that it was removed after a location refresh.
	 */
	private PeripheryFragment fragNavigation = null;
	private WealthFragment fragWealth = null;
	private MineFragment fragMine = null;
	private FoundFragment fragFound = null;
	private Dialog dialogMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, otherwise Android
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		/** 填充 */
		setContentView(R.layout.common_main);
		Tools.upDataClassify(this);
		this.mContext = this;
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		initView();
	}

	/**
	 * 初始化界面的UI
	 */
	private void initView() {
		/** 分享 */
		ShareSDK.initSDK(this);
		/** 注册广播 */
		registerBoradcastReceiver();

		// Mode 0 is Context.MODE_PRIVATE.
		sharedPreferences = getSharedPreferences("settings", 0);
		editor = sharedPreferences.edit();
		/** 获取Manager */
		mFragmentManager = this.getSupportFragmentManager();
		rdog_main_bottom = (LinearLayout) findViewById(R.id.rdog_main_bottom);
		linear_main_navigation = (LinearLayout) findViewById(R.id.linear_main_navigation);
		linear_main_found = (LinearLayout) findViewById(R.id.linear_main_found);
		linear_main_mine = (LinearLayout) findViewById(R.id.linear_main_mine);
		linear_main_supply = (LinearLayout) findViewById(R.id.linear_main_supply);
		linear_main_navigation.setOnClickListener(this);
		linear_main_found.setOnClickListener(this);
		linear_main_mine.setOnClickListener(this);
		linear_main_supply.setOnClickListener(this);
		/** 底部导航栏默认跳转 */
		/** 初始化刷新 */
		change(BaseApplication.TO_ACTIVITY - 1);
		/** 获取定位信息 */
		getUserLocation();
		/** 检查更新 */
		checkUpdate();
	}

	// **********************
	// UMeng
	// **********************

	private final String mPageName = "MainActivity";

	protected void onResume() {
		super.onResume();
		// UMeng
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(mContext);

	}

	protected void onPause() {
		super.onPause();
		// UMeng
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(mContext);
	}

	@Override
	protected void onRestart() {
		// Reselects the tab from the current value of BaseApplication.TO_ACTIVITY each time the
		// activity comes back, so the shown tab follows that shared value.
		change(BaseApplication.TO_ACTIVITY - 1);
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		// TO_ACTIVITY stores tabs as 1 to 4 while change takes 0 to 3, e.g. tapping Found sets 2
		// and shows index 1; onRestart and the broadcast receiver rely on this offset.
		switch (v.getId()) {
		case R.id.linear_main_navigation:
			BaseApplication.TO_ACTIVITY = 1;
			change(0);
			break;
		case R.id.linear_main_found:
			BaseApplication.TO_ACTIVITY = 2;
			change(1);
			break;
		case R.id.linear_main_mine:
			BaseApplication.TO_ACTIVITY = 3;
			change(2);
			break;
		case R.id.linear_main_supply:
			BaseApplication.TO_ACTIVITY = 4;
			change(3);
			break;
		default:
			break;
		}

	}

	/**
	 * 更改Fragment显示
	 * 
	 * @param checkedId
	 */
	public void changeFragment(int checkedId) {
		// Hides every existing tab, then either adds the chosen fragment on first use or shows the
		// kept one, so fragments keep their state across tab switches; an index outside 0 to 3
		// leaves all tabs hidden. commitAllowingStateLoss lets this run even after the activity
		// state was saved, as can happen from the broadcast receiver.
		FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
		hideAllFragments(mTransaction);
		switch (checkedId) {
		case 0:
			/** 周边Fragment */
			if (fragNavigation == null) {
				fragNavigation = new PeripheryFragment();
				mTransaction.add(R.id.flay_fragment_container, fragNavigation);
			} else {
				mTransaction.show(fragNavigation);
			}
			break;
		case 1:
			/** 发现Fragment */
			if (fragFound == null) {
				fragFound = new FoundFragment();
				mTransaction.add(R.id.flay_fragment_container, fragFound);
			} else {
				mTransaction.show(fragFound);
			}

			break;
		case 2:
			/** 我的Fragment */
			if (fragMine == null) {
				fragMine = new MineFragment();
				mTransaction.add(R.id.flay_fragment_container, fragMine);
			} else {
				mTransaction.show(fragMine);
			}

			break;
		case 3:
			/** 财富Fragment */
			if (fragWealth == null) {
				fragWealth = new WealthFragment();
				mTransaction.add(R.id.flay_fragment_container, fragWealth);
			} else {
				mTransaction.show(fragWealth);
			}
			break;
		default:
			break;
		}
		/** 最后一定要提交事务 */
		mTransaction.commitAllowingStateLoss();
	}

	/**
	 * 隐藏所有的Fragment,避免多个Fragment显示在界面上
	 * 
	 * @param transaction
	 */
	private void hideAllFragments(FragmentTransaction transaction) {
		if (null != fragFound) {
			transaction.hide(fragFound);
		}
		if (null != fragNavigation) {
			transaction.hide(fragNavigation);
		}
		if (null != fragMine) {
			transaction.hide(fragMine);
		}
		if (null != fragWealth) {
			transaction.hide(fragWealth);
		}
	}

	private long exitTime = 0;
	private int type = 0;

	private void getUserLocation() {
		XLocation.getInstance().mRegisterLocationListener(this,
				new XLocation.mGDLocationListener() {

					@Override
					public void mOnReceiveLocation(AMapLocation location) {
						// Three cases follow: no stored city yet, same city as stored, or a
						// different city that needs user confirmation.
						final String address = location.getAddress();
						final String province = location.getProvince();
						final String city = location.getCity();
						final String area = location.getDistrict();
						final String longi = "" + location.getLongitude();
						final String lat = "" + location.getLatitude();
						String longitude = longi;
						String latitude = lat;
						if (longi.equals("")) {
							longitude = "0";
						}
						if (lat.equals("")) {
							latitude = "0";
						}
						// With no city known yet (empty string), the fix is applied in memory only
						// and not written to preferences.
						if (UserLocation.getUser_city().equals("")) {
							UserLocation.setUserLocation(address, province,
									city, area, longitude, latitude);
						} else {
							// Same city as before: the fix is saved and applied at once with no
							// prompt.
							if (UserLocation.getUser_city().equals(city)) {
								editor.putString("address", address);
								editor.putString("province", province);
								editor.putString("city", city);
								editor.putString("area", area);
								editor.putString("longitude", longitude);
								editor.putString("latitude", latitude);
								editor.commit();
								UserLocation.setUserLocation(address, province,
										city, area, longitude, latitude);
							} else {
								final myDialogTips dialog = new myDialogTips(
										MainActivity.this, getResources()
												.getString(R.string.dialog_cancel),
										getResources().getString(
												R.string.chage));
								dialog.setContent(getResources().getString(
										R.string.location)
										+ city
										+ "\n"
										+ getResources().getString(
												R.string.ischage));
								dialog.myShow();
								// Copies into final locals because longitude and latitude are
								// reassigned above and the anonymous listener can only capture
								// final variables.
								final String finalLongitude = longitude;
								final String finalLatitude = latitude;
								dialog.myDialogTipsSetOnClickListener(new myDialogTips.myDialogTipsOnClickListener() {

									@Override
									public void onClicked(int which) {
										dialog.myDismiss();
										// Only a click reporting 1 saves the new city; any other
										// value just dismisses, leaving preferences and
										// UserLocation unchanged.
										if (which == 1) {
											editor.putString("address", address);
											editor.putString("province",
													province);
											editor.putString("city", city);
											editor.putString("area", area);
											editor.putString("longitude",
													finalLongitude);
											editor.putString("latitude",
													finalLatitude);
											editor.commit();
											// This broadcast is received by mBroadcastReceiver in
											// this activity, which applies the saved values.
											Intent intent = new Intent(
													LocationRefresh);
											sendBroadcast(intent);
										}

									}
								});
							}
						}
					}
				});
	}

	private void checkUpdate() {
		final CheckUpdate checkUp = new CheckUpdate(this);
		// An update result of 1 or 2 opens the update dialog; in that dialog, position 1 finishes
		// this activity only when the code was 2.
		checkUp.checkUpdate(true, false);
		checkUp.mSetOnUpdateFinishListener(new CheckUpdate.mOnUpdateFinishListener() {

			@Override
			public void mOnFinish(int code) {
				/** 有新版本时弹出更新对话框 */
				if (code == 1 || code == 2) {
					checkUp.creatDialog();
				}
			}
		});
		checkUp.mSetOnClickDialogListener(new CheckUpdate.mOnClickDialogListener() {

			@Override
			public void onClick(int code, int position) {
				if (position == 1) {
					if (code == 2) {
						finish();
					}
				}
			}
		});
	}

	/**
	 * 扫一扫
	 * 
	 * @param requestPermission
	 */
	public void startCapture(boolean requestPermission) {
		// overridePendingTransition must follow startActivityForResult directly to replace the
		// default animation for this launch.
		Intent intentQr = new Intent(this, CaptureActivity.class);
		startActivityForResult(intentQr, SCAN);
		overridePendingTransition(R.anim.zoom_outer_in,
				R.anim.zoom_inner_out);
		if (requestPermission) {
			final Handler handler = new Handler();
			Runnable runnable = new Runnable() {

				@Override
				public void run() {
				}
			};
			handler.postDelayed(runnable, 300);
		}
	}

	/**
	 * 注册广播更新
	 */
	public void registerBoradcastReceiver() {
		// Registered once from initView and unregistered in onDestroy; the two calls must stay
		// paired.
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(LocationRefresh);
		registerReceiver(mBroadcastReceiver, mIntentFilter);
	}

	/** 更新位置消息 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// refreshLocation runs first so UserLocation already holds the saved values before the
			// periphery fragment is rebuilt. The old fragment is removed and nulled so
			// changeFragment creates a new one. If another tab is current, the new periphery
			// fragment is only created when the user next opens that tab.
			if (intent.getAction().equals(LocationRefresh)) {
				refreshLocation();
				if (fragNavigation != null) {
					mFragmentManager.beginTransaction().remove(fragNavigation).commitAllowingStateLoss();
					fragNavigation = null;
					change(BaseApplication.TO_ACTIVITY - 1);
				}
			}
		}

	};

	protected void refreshLocation() {
		// Reads the values written by the dialog callback; a missing key yields an empty string.
		String address = sharedPreferences.getString("address", "");
		String province = sharedPreferences.getString("province", "");
		String city = sharedPreferences.getString("city", "");
		String area = sharedPreferences.getString("area", "");
		String longitude = sharedPreferences.getString("longitude", "");
		String latitude = sharedPreferences.getString("latitude", "");
		UserLocation.setUserLocation(address, province, city, area, longitude,
				latitude);
	}

	@Override
	public void onBackPressed() {
		// The first press records the time and shows a toast; a second press within 1000 ms exits.
		// For example, with exitTime 5000 a press at 5600 gives 600 and exits, while one at 6200
		// gives 1200 and only toasts again. On exit TO_ACTIVITY is reset to 1 so the next start
		// opens the first tab.
		if ((System.currentTimeMillis() - exitTime) > 1000) {
			exitTime = System.currentTimeMillis();
			HYToast.show(this, "再按一次退出");
		} else {
			app.closeActivities();
			BaseApplication.TO_ACTIVITY = 1;
			super.onBackPressed();
		}
	}

	/**
	 * Expects the bottom bar's first four children to be LinearLayouts, each with an icon and a
	 * label as its first two children. Exactly one of them is marked selected; any other index
	 * leaves all four deselected.
	 */
	private void change(int type) {
		changeFragment(type);
		for (int i = 0; i < 4; i++) {
			LinearLayout view = (LinearLayout) rdog_main_bottom.getChildAt(i);
			if (i == type) {
				view.getChildAt(0).setSelected(true);
				view.getChildAt(1).setSelected(true);
			} else {
				view.getChildAt(0).setSelected(false);
				view.getChildAt(1).setSelected(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering the receiver here matches registerBoradcastReceiver; unregistering one
		// that was never registered throws IllegalArgumentException.
		app.firstOpen();
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}

}

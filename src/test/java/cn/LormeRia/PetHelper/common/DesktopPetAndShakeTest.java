package cn.LormeRia.PetHelper.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import com.capricorn.ArcLayout;
import com.capricorn.ArcMenu;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.found.activity.ShakeActivity;
import cn.LormeRia.PetHelper.service.DesktopView;
import cn.LormeRia.PetHelper.service.FloatWindowService;
import cn.LormeRia.PetHelper.service.MyWindowManager;
import cn.LormeRia.PetHelper.utils.SensorListenerUtil;

/** DESK-1 the desktop pet, SHAKE-1 shaking the phone opens 摇一摇. */
@RunWith(RobolectricTestRunner.class)
public class DesktopPetAndShakeTest {
	private static final String LAUNCHER = "com.android.launcher3";
	private Phone phone;
	private ServiceController<FloatWindowService> petService;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = LAUNCHER;
		home.activityInfo.name = LAUNCHER + ".Launcher";
		shadowOf(phone.app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		phone.launch().waitMs(1500).item("viewpager_intro", 3).tap("viewpager_intro");
		inFront(phone.app.getPackageName(), MainActivity.class.getName());
	}

	@After
	public void tearDown() {
		if (petService != null) {
			petService.destroy();
		}
		if (MyWindowManager.isWindowShowing()) {
			MyWindowManager.removeSmallWindow(phone.app);
		}
		// What a new app process starts with.
		ReflectionHelpers.setStaticField(SensorListenerUtil.class, "instance", null);
		BaseApplication.isShake = 1;
		BaseApplication.TO_ACTIVITY = 1;
		phone.close();
	}

	private SharedPreferences settings() {
		return phone.app.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/** The task ActivityManager reports in front. */
	private void inFront(String pkg, String activity) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(pkg, activity);
		shadowOf((ActivityManager) phone.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** The Home key: the launcher comes to the front. */
	private void home() {
		phone.top().pause().stop();
		inFront(LAUNCHER, LAUNCHER + ".Launcher");
		poll();
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The pet service looks every 500 ms (wall clock) whether the home screen is in front. */
	private void poll() {
		sleep(600);
		phone.settle();
	}

	private DesktopView pet() {
		ShadowWindowManagerImpl wm = Shadow.extract(phone.app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v instanceof DesktopView) {
				return (DesktopView) v;
			}
		}
		return null;
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private boolean mineSelected() {
		ViewGroup tab = (ViewGroup) phone.find("linear_main_mine");
		return tab.getChildAt(0).isSelected() && tab.getChildAt(1).isSelected();
	}

	@Test
	public void thePetShowsOverTheHomeScreenKeepsItsPlaceAndItsMenuOpensTheTabs() {
		phone.tap("linear_main_mine").tap("mine_setting").tap("tatoggle_setting_colsepet").back();
		assertEquals(1, settings().getInt("showDesktopGif", 0));
		Intent started = shadowOf(phone.app).getNextStartedService();
		assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());
		petService = Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
		poll();
		assertNull("not over the app's own screens", pet());

		home();
		DesktopView pet = pet();
		assertNotNull(pet);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) pet.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, p.type);
		int small = p.width;
		touch(pet, MotionEvent.ACTION_DOWN, 20, 20);
		touch(pet, MotionEvent.ACTION_MOVE, 120, 220);
		touch(pet, MotionEvent.ACTION_UP, 120, 220);
		assertEquals(100, p.x);
		int y = p.y;
		assertEquals("100.0-" + y + ".0", settings().getString("userPetPosTemp", ""));

		touch(pet, MotionEvent.ACTION_DOWN, 30, 30);
		touch(pet, MotionEvent.ACTION_UP, 30, 30);
		phone.waitMs(400);
		ArcLayout arc = ((ArcMenu) pet.findViewById(R.id.arc_menu)).getmArcLayout();
		assertEquals(6, arc.getChildCount());
		assertEquals(View.VISIBLE, arc.getChildAt(2).getVisibility());
		arc.getChildAt(2).performClick();
		phone.settle();
		assertEquals(MainActivity.class, phone.activity().getClass());
		assertTrue(mineSelected());
		inFront(phone.app.getPackageName(), MainActivity.class.getName());
		poll();
		assertNull(pet());

		home();
		p = (WindowManager.LayoutParams) pet().getLayoutParams();
		assertEquals(100, p.x);
		assertEquals(y, p.y);
		assertEquals(small, p.width);

		phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		phone.settle();
		assertEquals(FloatWindowService.class.getName(), shadowOf(phone.app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void atBootThePetStaysOffUntilEnabled() {
		shadowOf(phone.app).clearStartedServices();
		phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		phone.settle();
		assertNull(shadowOf(phone.app).getNextStartedService());
	}

	// ---- 摇一摇 ----

	private ShadowSensorManager sensors;
	private Sensor accelerometer, proximity;

	/** The phone's accelerometer and proximity sensor, there when the app starts and registers them. */
	private SensorListenerUtil sensors() {
		sensors = shadowOf((SensorManager) phone.app.getSystemService(Context.SENSOR_SERVICE));
		accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		sensors.addSensor(accelerometer);
		sensors.addSensor(proximity);
		ReflectionHelpers.setStaticField(SensorListenerUtil.class, "instance", null);
		((BaseApplication) phone.app).startShake();
		return BaseApplication.shakeUtil;
	}

	private void sense(Sensor sensor, float... values) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
	}

	/** The phone at rest, then a swing (x, y) 150 ms later (the app reads the wall clock, and drops closer readings). */
	private void move(float x, float y) {
		sleep(150);
		sense(accelerometer, 0, 0, 9.8f);
		sleep(150);
		sense(accelerometer, x, y, 9.8f);
		phone.settle();
	}

	private void shake() {
		move(200, 200);
	}

	@Test
	public void shakingThePhoneOpensShakeWithTheVibrationSetInShakeSettings() {
		phone.tap("linear_main_mine").tap("mine_setting").tap("tta_setting_shake").tap("tatoggle_setting_shake_degree");
		assertEquals(1, settings().getInt("shakeWay", 0));
		phone.back().back();
		sensors();
		shake();
		assertEquals(ShakeActivity.class, phone.activity().getClass());
		Vibrator vibrator = (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);
		assertArrayEquals(new long[] { 100, 300, 100, 300 }, shadowOf(vibrator).getPattern());
	}

	@Test
	public void byDefaultAShakeFollowsTheRingerWithTheShakeSound() {
		AudioManager audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		SoundPool sound = ReflectionHelpers.getField(sensors(), "soundPool");
		shadowOf(sound).notifyResourceLoaded(R.raw.shake, true);
		inFront(LAUNCHER, LAUNCHER + ".Launcher");
		shake();
		assertEquals(5f / 7, shadowOf(sound).getResourcePlaybacks(R.raw.shake).get(0).leftVolume, 0.001);
		assertEquals(ShakeActivity.class, phone.activity().getClass());
	}

	@Test
	public void noShakeWhenGentleCoveredLockedOrInAnotherApp() {
		sensors();
		move(2, 2);
		sense(proximity, 0);
		shake();
		sense(proximity, 5);
		android.app.KeyguardManager keyguard = (android.app.KeyguardManager) phone.app.getSystemService(Context.KEYGUARD_SERVICE);
		shadowOf(keyguard).setInRestrictedInputMode(true);
		shake();
		shadowOf(keyguard).setInRestrictedInputMode(false);
		inFront("com.example.other", "com.example.other.Main");
		shake();
		assertEquals(MainActivity.class, phone.activity().getClass());
		inFront(phone.app.getPackageName(), MainActivity.class.getName());
		shake();
		assertEquals(ShakeActivity.class, phone.activity().getClass());
	}
}

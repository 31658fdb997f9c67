/*
 * Drives the app under Robolectric to check the floating desktop pet and the shake gesture. Each
 * test starts from a new Phone that has launched the app and paged through the introduction to the
 * main screen. tearDown closes the phone, removes any pet window still attached, and resets the
 * static BaseApplication flags, because statics outlive a single test. The pet tests switch the
 * setting on, go home, find the pet among the views held by the shadow window manager, drag it
 * with synthetic touches and read back the saved position. The shake tests check which screen a
 * shake opens and the vibration or sound that comes with it.
 */
package cn.LormeRia.PetHelper.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.found.activity.ShakeActivity;
import cn.LormeRia.PetHelper.service.DesktopView;
import cn.LormeRia.PetHelper.service.FloatWindowService;
import cn.LormeRia.PetHelper.service.MyWindowManager;

/** The desktop pet; shaking the phone opens 摇一摇. */
@RunWith(RobolectricTestRunner.class)
public class DesktopPetAndShakeTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		// Every test begins here, on the main screen; the 1500 ms wait comes before the
		// introduction pager is used.
		phone.launch().waitMs(1500).item("viewpager_intro", 3).tap("viewpager_intro");
	}

	@After
	public void tearDown() {
		phone.close();
		// The removal runs only when MyWindowManager reports a window showing, so tests that never
		// start the pet skip it.
		if (MyWindowManager.isWindowShowing()) {
			MyWindowManager.removeSmallWindow(phone.app);
		}
		// What a new app process starts with.
		BaseApplication.isShake = 1;
		// TO_ACTIVITY is reset together with isShake, since both are static and would otherwise
		// carry over into the next test.
		BaseApplication.TO_ACTIVITY = 1;
	}

	private SharedPreferences settings() {
		return phone.app.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	/**
	 * Scans every view the shadow window manager has attached and returns the first DesktopView.
	 * It returns null when none is attached, and the tests use that null to assert the pet is
	 * hidden.
	 */
	private DesktopView pet() {
		ShadowWindowManagerImpl wm = Shadow.extract(phone.app.getSystemService(Context.WINDOW_SERVICE));
		for (View v : wm.getViews()) {
			if (v instanceof DesktopView) {
				return (DesktopView) v;
			}
		}
		return null;
	}

	/**
	 * Builds a single event whose down time and event time are both the current uptime, dispatches
	 * it straight to the view, and recycles it to return it to the pool.
	 */
	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * The mine tab counts as selected only when both of its first two children are selected.
	 */
	private boolean mineSelected() {
		ViewGroup tab = (ViewGroup) phone.find("linear_main_mine");
		return tab.getChildAt(0).isSelected() && tab.getChildAt(1).isSelected();
	}

	@Test
	public void thePetShowsOverTheHomeScreenKeepsItsPlaceAndItsMenuOpensTheTabs() {
		// Switching on the toggle must store showDesktopGif = 1 and start FloatWindowService. The
		// pet must still be absent while one of the app's own screens is in front.
		phone.tap("linear_main_mine").tap("mine_setting").tap("tatoggle_setting_colsepet").back();
		assertEquals(1, settings().getInt("showDesktopGif", 0));
		assertTrue(phone.services.containsKey(FloatWindowService.class.getName()));
		assertNull("not over the app's own screens", pet());

		phone.home();
		DesktopView pet = pet();
		assertNotNull(pet);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) pet.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, p.type);
		int small = p.width;
		// Drag trace: down at (20, 20), then move and up at (120, 220). The horizontal offset is
		// 120 − 20 = 100, which the x assertion expects. y is read rather than fixed, and the
		// saved string has the form "100.0-<y>.0".
		touch(pet, MotionEvent.ACTION_DOWN, 20, 20);
		touch(pet, MotionEvent.ACTION_MOVE, 120, 220);
		touch(pet, MotionEvent.ACTION_UP, 120, 220);
		assertEquals(100, p.x);
		int y = p.y;
		assertEquals("100.0-" + y + ".0", settings().getString("userPetPosTemp", ""));

		// Item 2 of the arc menu must bring MainActivity forward on the mine tab and detach the
		// pet while the app is in front.
		phone.tap("arc_menu").item("arc_menu", 2);
		assertEquals(MainActivity.class, phone.activity().getClass());
		assertFalse(phone.away());
		assertTrue(mineSelected());
		assertNull(pet());

		// Going home again must reattach the pet at the saved x and y with its original small
		// width.
		phone.home();
		p = (WindowManager.LayoutParams) pet().getLayoutParams();
		assertEquals(100, p.x);
		assertEquals(y, p.y);
		assertEquals(small, p.width);
	}

	@Test
	public void atBootThePetStartsOnlyWhenEnabled() {
		// With showDesktopGif unset, the boot broadcast must start no service. After a synchronous
		// commit of 1, the same broadcast must start FloatWindowService. settle() runs between
		// each broadcast and the check that follows it.
		phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		phone.settle();
		assertTrue(phone.services.isEmpty());
		settings().edit().putInt("showDesktopGif", 1).commit();
		phone.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		phone.settle();
		assertTrue(phone.services.containsKey(FloatWindowService.class.getName()));
	}

	// ---- 摇一摇 ----

	@Test
	public void shakingThePhoneOpensShakeWithTheVibrationSetInShakeSettings() {
		// Tapping the degree toggle must store shakeWay = 1 before the user backs out to the main
		// screen and shakes.
		phone.tap("linear_main_mine").tap("mine_setting").tap("tta_setting_shake").tap("tatoggle_setting_shake_degree");
		assertEquals(1, settings().getInt("shakeWay", 0));
		phone.back().back().shake();
		assertEquals(ShakeActivity.class, phone.activity().getClass());
		Vibrator vibrator = (Vibrator) phone.app.getSystemService(Context.VIBRATOR_SERVICE);
		// With shakeWay at 1, the recorded vibration pattern must be 100, 300, 100, 300.
		assertArrayEquals(new long[] { 100, 300, 100, 300 }, shadowOf(vibrator).getPattern());
	}

	@Test
	public void byDefaultAShakeFollowsTheRingerWithTheShakeSound() {
		AudioManager audio = (AudioManager) phone.app.getSystemService(Context.AUDIO_SERVICE);
		// The ring volume is set to 5. The shake sound must then play with a left volume of 5/7 ≈
		// 0.714, within 0.001.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// The SoundPool is read by reflection from BaseApplication.shakeUtil. R.raw.shake is
		// marked loaded before the shake so that its playback gets recorded.
		SoundPool sound = ReflectionHelpers.getField(BaseApplication.shakeUtil, "soundPool");
		shadowOf(sound).notifyResourceLoaded(R.raw.shake, true);
		phone.home().shake();
		assertEquals(5f / 7, shadowOf(sound).getResourcePlaybacks(R.raw.shake).get(0).leftVolume, 0.001);
		assertEquals(ShakeActivity.class, phone.activity().getClass());
	}

	@Test
	public void noShakeWhenGentleCoveredLockedOrInAnotherApp() {
		// Four blocked cases run in turn: a gentle shake, a covered proximity sensor, restricted
		// keyguard input, and another app in front. Each condition is undone before the next, so
		// only one blocks each shake, and MainActivity must stay. toFront(null) then clears the
		// foreground app, and the next shake must open ShakeActivity.
		phone.shake(2);
		phone.sense(Sensor.TYPE_PROXIMITY, 0);
		phone.shake();
		phone.sense(Sensor.TYPE_PROXIMITY, 5);
		android.app.KeyguardManager keyguard = (android.app.KeyguardManager) phone.app.getSystemService(Context.KEYGUARD_SERVICE);
		shadowOf(keyguard).setInRestrictedInputMode(true);
		phone.shake();
		shadowOf(keyguard).setInRestrictedInputMode(false);
		phone.toFront(new ComponentName("com.example.other", "com.example.other.Main")).shake();
		assertEquals(MainActivity.class, phone.activity().getClass());
		phone.toFront(null).shake();
		assertEquals(ShakeActivity.class, phone.activity().getClass());
	}
}

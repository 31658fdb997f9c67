/*
 * Checks the main screen once the app has passed the splash and introduction: tab selection, the
 * double back press that exits, the city prompt on a location fix, and the update dialog driven by
 * the server's versions table. toMain() brings each test to MainActivity. tearDown resets the
 * static TO_ACTIVITY and clears UserLocation, because both outlive a test. The update tests add a
 * version row before launching, so the check at start-up sees it.
 */
package cn.LormeRia.PetHelper.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.mine.activity.setting.SettingActivity;
import cn.LormeRia.PetHelper.utils.UserLocation;

/** Tabs, city switch on a location fix, update check. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
	}

	@After
	public void tearDown() {
		// What a new app process starts with.
		BaseApplication.TO_ACTIVITY = 1;
		// Clears every UserLocation field so that a fix saved by one test doesn't satisfy the
		// assertions of another.
		UserLocation.setUserLocation("", "", "", "", "", "");
		phone.close();
	}

	/** First run: splash, introduction, then the main screen. */
	private void toMain() {
		// Launch, wait 1500 ms, move to pager item 3 and tap it; the assertion confirms the main
		// screen opened.
		phone.launch().waitMs(1500).item("viewpager_intro", 3).tap("viewpager_intro");
		assertEquals(MainActivity.class, phone.activity().getClass());
	}

	/**
	 * A tab counts as selected only when both of its first two children are selected.
	 */
	private boolean selected(String tab) {
		ViewGroup v = (ViewGroup) phone.find(tab);
		return v.getChildAt(0).isSelected() && v.getChildAt(1).isSelected();
	}

	private SharedPreferences settings() {
		return phone.app.getSharedPreferences("settings", Context.MODE_PRIVATE);
	}

	@Test
	public void tabsAreMarkedKeptAfterAnotherScreenAndBackTwiceLeaves() {
		toMain();
		// With no row added to the versions table, start-up must show no dialog.
		assertFalse("same version: no update dialog", phone.dialogShowing());
		assertTrue(selected("linear_main_navigation"));
		phone.tap("linear_main_mine");
		assertTrue(selected("linear_main_mine"));
		assertFalse(selected("linear_main_navigation"));
		phone.tap("mine_setting");
		assertEquals(SettingActivity.class, phone.activity().getClass());
		phone.tap("bar_left_img");
		assertEquals(MainActivity.class, phone.activity().getClass());
		assertTrue(selected("linear_main_mine"));
		assertTrue(phone.screen().contains("未登录"));
		// The first back press must only toast and stay on MainActivity. The second must finish
		// it, leaving no activity and TO_ACTIVITY at 1.
		phone.back();
		assertEquals("[再按一次退出]", phone.toasts().toString());
		assertEquals(MainActivity.class, phone.activity().getClass());
		phone.back();
		assertNull(phone.activity());
		assertEquals(1, BaseApplication.TO_ACTIVITY);
	}

	@Test
	public void aFixInAnotherCityAsksAndSwitchingMovesThePeripheryTab() {
		toMain();
		assertTrue(phone.screen().contains("郑州"));
		// The screen shows 郑州, so a fix in 上海市 must ask before switching. Accepting stores city
		// and area in the settings preferences and in UserLocation, relabels the periphery tab,
		// and drops the 郑州 activity from it.
		phone.location(31.23, 121.47, "上海市", "上海市", "黄浦区");
		assertTrue(phone.screen().contains("系统定位到您在上海市 是否切换到该城市？"));
		phone.tap("切换");
		assertFalse(phone.dialogShowing());
		assertEquals("上海市", settings().getString("city", ""));
		assertEquals("黄浦区", settings().getString("area", ""));
		assertEquals("上海市", UserLocation.getUser_city());
		assertEquals("121.47", UserLocation.getUser_longitude());
		String screen = phone.screen();
		assertTrue(screen, screen.contains("periphery_location_txt: 上海"));
		assertFalse(screen, screen.contains("宠物免费体检周"));
	}

	@Test
	public void aFixInTheSameCityIsSavedSilently() {
		toMain();
		// A fix in the city already shown must store the area and latitude without any dialog.
		phone.location(34.75, 113.66, "河南省", "郑州市", "金水区");
		assertFalse(phone.dialogShowing());
		assertEquals("金水区", settings().getString("area", ""));
		assertEquals("金水区", UserLocation.getUser_area());
		assertEquals("34.75", UserLocation.getUser_latitude());
	}

	/**
	 * Adds a version row with versioncode 2. force becomes forceupdate: 0 gives an optional
	 * update, 1 a forced one.
	 */
	private void newVersion(int force) throws Exception {
		phone.server.store().table("versions").add(new JSONObject("{versioncode: 2, version: '1.1', displaymessage: '宠物地图上线',"
				+ " downloadurl: 'http://download.example/PetHelper-1.1.apk', forceupdate: " + force + ", packagename: 'cn.LormeRia.PetHelper'}"));
	}

	@Test
	public void aNewerVersionOffersTheDownloadInTheBrowser() throws Exception {
		newVersion(0);
		toMain();
		assertTrue(phone.screen(), phone.screen().contains("1.1更新，更新如下： 宠物地图上线"));
		phone.tap("确定");
		// The last intent sent outside the app must be an ACTION_VIEW of the download URL, and the
		// app must stay on MainActivity.
		Intent browser = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://download.example/PetHelper-1.1.apk", browser.getDataString());
		assertEquals(MainActivity.class, phone.activity().getClass());
	}

	@Test
	public void aForcedUpdateClosesTheAppAfterOpeningTheDownload() throws Exception {
		newVersion(1);
		toMain();
		assertTrue(phone.screen().contains("1.1重要更新"));
		phone.tap("确定");
		assertEquals("http://download.example/PetHelper-1.1.apk", phone.outside.get(phone.outside.size() - 1).getDataString());
		// With forceupdate 1, confirming must open the download and then leave no activity.
		assertNull(phone.activity());
	}
}

/*
 * Checks screens shared across the app: the rule web page, the share sheet of an activity detail,
 * the category filter panel, and the no-network dialog. setUp brings each test to MainActivity
 * through the splash and introduction. tearDown resets the static TO_ACTIVITY before closing.
 * Intents that leave the app are read from phone.outside, and server pages are built from
 * phone.server.url().
 */
package cn.LormeRia.PetHelper.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryDetailActivity;
import cn.LormeRia.PetHelper.widget.TADialog;
import cn.LormeRia.PetHelper.widget.UseRuleWebViewActivity;

/** Rule pages, the share sheet, the category filter, the no-network dialog. */
@RunWith(RobolectricTestRunner.class)
public class SharedScreensTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		phone.launch().waitMs(1500).item("viewpager_intro", 3).tap("viewpager_intro");
		assertEquals(MainActivity.class, phone.activity().getClass());
	}

	@After
	public void tearDown() {
		BaseApplication.TO_ACTIVITY = 1;
		phone.close();
	}

	@Test
	public void theBeanRulesOpenInTheWebPageAndItsLinksStayThere() {
		phone.tap("linear_main_supply").tap("吾临豆规则");
		assertEquals(UseRuleWebViewActivity.class, phone.activity().getClass());
		assertTrue(phone.screen().contains("bar_title: 吾临豆规则"));
		// The WebView is the first child of the johnweb container, so the shadow reads it from
		// there.
		WebView web = (WebView) ((android.view.ViewGroup) phone.find("johnweb")).getChildAt(0);
		assertEquals(phone.server.url() + "/wenan/jifenguize.html", shadowOf(web).getLastLoadedUrl());
		String link = phone.server.url() + "/wenan/xinshouzhinan.html";
		// The client must claim the link, returning true, and load it in the same WebView. An
		// empty outside list means no browser intent was sent.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		assertEquals(link, shadowOf(web).getLastLoadedUrl());
		assertTrue(phone.outside.isEmpty());
	}

	@Test
	public void theShareSheetOffersSixPlatformsAndMoreThroughTheChooser() {
		phone.tap("宠物免费体检周");
		assertEquals(PeripheryDetailActivity.class, phone.activity().getClass());
		phone.tap("bar_right_txt");
		String sheet = phone.screen();
		for (String p : new String[] { "微信好友", "微信朋友圈", "QQ好友", "新浪微博", "腾讯微博", "QQ空间", "更多分享" }) {
			assertTrue(sheet, sheet.contains(p));
		}
		// Choosing 微信好友 must close the sheet without sending any intent outside the app.
		phone.tap("微信好友");
		assertFalse(phone.dialogShowing());
		assertTrue(phone.outside.isEmpty());
		phone.tap("bar_right_txt").tap("更多分享");
		Intent chooser = phone.outside.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is compared after trim, so whitespace around the link in the extra
		// doesn't affect the check.
		assertEquals("http://share.example/PhoneRegister.jsp?sh=", send.getStringExtra(Intent.EXTRA_TEXT).trim());
	}

	@Test
	public void theCategoryFilterPicksASubCategoryOrAll() {
		phone.tap("periphery_food").tap("screen_classify_layout");
		String panel = phone.screen();
		assertTrue(panel, panel.contains("服饰") && panel.contains("美食"));
		// the counts follow the server: 12 activities run in 郑州, 3 of them 美食
		assertTrue(panel, panel.contains("chose_classify_total_num_txt: 12\n") && panel.contains("screen_item_name_txt: 美食\nscreen_item_num_txt: 3\n"));
		// Picking the first row of the area list must show the sub-categories, among them 女装.
		phone.item("chose_location_area_liseview", 0);
		assertTrue(phone.screen().contains("女装"));
		phone.tap("女装");
		assertTrue(phone.screen().contains("screen_title_txt: 女装"));
		assertFalse(phone.screen().contains("服饰"));
		// The total row resets the filter, and the title must read 全部.
		phone.tap("screen_classify_layout").tap("chose_classify_total_layout");
		assertTrue(phone.screen().contains("screen_title_txt: 全部"));
	}

	@Test
	public void withoutANetworkOneDialogOffersTheSystemSettings() {
		// With the network off, two page switches each need the network, yet the loop must count
		// exactly one TADialog among the shown dialogs.
		phone.network(false).tap("periphery_vp_food").tap("periphery_vp_clothes");
		assertTrue(phone.screen().contains("当前网络不可用，是否设置网络？"));
		int asked = 0;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			asked += d instanceof TADialog ? 1 : 0;
		}
		assertEquals(1, asked);
		phone.tap("设置");
		assertEquals(Settings.ACTION_SETTINGS, phone.outside.get(0).getAction());
		// Choosing 设置 must open the system settings and set isNetworkDialog back to 0.
		assertEquals(0, BaseApplication.isNetworkDialog);
	}
}

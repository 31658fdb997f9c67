/*
 * Tests the 我的 tab's account screens against the server held by Phone. setUp clears the static
 * in-memory user, walks the first-run introduction and opens 我的, which shows the logged-out state.
 * Most tests call login, then edit something through the screens and check both the screen and the
 * server's account row. The get helper fetches pages that the WebViews were told to load, and
 * tearDown clears the user again so no login carries over.
 */
package cn.LormeRia.PetHelper.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.widget.ListView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.mine.activity.message.MessageActivity;
import cn.LormeRia.PetHelper.mine.activity.persionalInfo.PersionalInfoActivty;
import cn.LormeRia.PetHelper.mine.activity.service.FeedbackActivity;
import cn.LormeRia.PetHelper.service.FloatWindowService;
import cn.LormeRia.PetHelper.utils.SysCtrlUtils;
import cn.LormeRia.PetHelper.utils.UserInfoModel;

/** The 我的 tab's account screens, through the app's screens, with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MineAccountTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		SysCtrlUtils.setUserInfoNull();
		phone = new Phone();
		// 首次启动：启动页、介绍页，然后主界面的“我的”
		phone.launch().waitMs(1500).item("viewpager_intro", 3).tap("viewpager_intro").tap("linear_main_mine");
	}

	@After
	public void tearDown() {
		phone.close();
		// 内存中的用户是静态的：不留给后面的测试
		SysCtrlUtils.setUserInfoNull();
	}

	/** 未登录时点资料行到登录页，登录后回到“我的” */
	private void login() {
		phone.tap("mine_linear").type("login_account_edit", "13800000001").type("login_password_edit", "123456")
				.tap("login_button");
		assertEquals(MainActivity.class, phone.activity().getClass());
	}

	/**
	 * Looks up the server's account row by member number 100001, the account that login signs
	 * into.
	 */
	private JSONObject account() {
		return phone.server.store().find("accounts", "accountnumber", "100001");
	}

	/**
	 * Backslashes in the loaded URL are turned into slashes before it is opened. The \A delimiter
	 * makes next() return the whole body in one token, and an empty body makes next() throw.
	 */
	private String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url.replace('\\', '/')).openConnection();
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void mineTabAsksForLoginThenShowsTheUser() {
		assertTrue(phone.screen().contains("未登录"));
		// The shop entry requires a login, while the service entry opens without one.
		phone.tap("mine_shop");
		assertEquals(LoginActivity.class, phone.activity().getClass());
		phone.back().tap("mine_service");
		assertTrue(phone.screen().contains("帮助中心"));
		phone.back();
		login();
		String screen = phone.screen();
		assertTrue(screen, screen.contains("豆豆妈") && screen.contains("会员号：100001"));
	}

	@Test
	public void systemMessagesPageByTen() {
		login();
		phone.tap("bar_left_img");
		assertEquals(MessageActivity.class, phone.activity().getClass());
		ListView list = (ListView) phone.find("message_listview");
		// The first load shows ten messages.
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(phone.screen().contains("请勿向他人透露验证码和支付密码。"));
		// The last of the ten rows is selected, and then the layout is pulled up by 600 pixels to
		// load the next page; the count rising to 11 means one more message came back.
		list.setSelection(9);
		phone.settle().pull("message_layout", -600);
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void personalInfoEditsReachTheServer() throws Exception {
		login();
		phone.tap("mine_linear");
		assertEquals(PersionalInfoActivty.class, phone.activity().getClass());
		assertTrue(phone.screen().contains("1992-05-18"));
		phone.tap("tta_persional_info_nick").type("persional_modify_edit", "豆豆的妈妈").tap("bar_right_txt");
		assertTrue(phone.screen().contains("豆豆的妈妈"));
		phone.tap("tta_persional_info_sex").tap("男");
		// The date picker is accepted as it stands, so the birthday is later compared with the
		// value the app kept rather than a fixed date.
		phone.tap("tta_persional_info_birthday").tap("OK");
		phone.tap("tta_persional_info_area").tap("citypicker_location");
		// 头像：相册选图，再裁剪（都是别的应用）
		phone.tap("rlay_persional_info_head").tap("crop_gallery").picture().picture();
		JSONObject a = account();
		assertEquals("豆豆的妈妈", a.getString("nickname"));
		assertEquals(1, a.getInt("sex"));
		assertEquals(UserInfoModel.getD_birthday(), a.getString("birthday"));
		assertEquals("郑州市", a.getString("location"));
		// The avatar's address is built from the server address, /images, the photo path, big/ and
		// the session id with .png. A 200 answer means the cropped picture reached the server.
		URL head = new URL(phone.server.url() + "/images" + a.getString("photo") + "big/" + a.getString("sid") + ".png");
		assertEquals(200, ((HttpURLConnection) head.openConnection()).getResponseCode());
		// 二维码名片
		assertTrue(phone.tap("rlay_persional_info_qrnum").screen().contains("会员号：100001"));
		// The two backs return to 我的, which must show the new nickname.
		phone.back().back();
		assertTrue(phone.screen().contains("豆豆的妈妈"));
	}

	@Test
	public void realNameVerification() throws Exception {
		login();
		// Saving with no name entered is refused.
		phone.tap("mine_linear").tap("tta_persional_info_realname").tap("bar_right_txt");
		assertTrue(phone.toasts().contains("请填写姓名"));
		phone.tap("iden_name_layout").type("amend_context_txt", "张小豆").tap("bar_right_txt");
		// A ten-digit ID number is refused as badly formed.
		phone.tap("iden_iden_layout").type("amend_context_txt", "4101021990").tap("bar_right_txt");
		assertTrue(phone.toasts().contains("格式不正确"));
		// An 18-digit number ending in X is accepted into the field.
		phone.type("amend_context_txt", "41010219900101123X").tap("bar_right_txt");
		assertTrue(phone.screen().contains("iden_iden_txt: 41010219900101123X"));
		// The ID is replaced. The first bar_right_txt saves the field and the second submits the
		// verification, which returns to the personal info screen.
		phone.tap("iden_iden_layout").type("amend_context_txt", "410102199001011234").tap("bar_right_txt").tap("bar_right_txt");
		assertEquals(PersionalInfoActivty.class, phone.activity().getClass());
		assertTrue(phone.screen().contains("已认证"));
		assertEquals(2, account().getInt("certvalidate"));
		String screen = phone.tap("tta_persional_info_realname").screen();
		// The name and ID are shown masked once verified.
		assertTrue(screen, screen.contains("*小豆") && screen.contains("410********1234"));
	}

	@Test
	public void myPetNicknameChange() throws Exception {
		login();
		String screen = phone.tap("mine_mypet").screen();
		assertTrue(screen, screen.contains("豆豆") && screen.contains("金毛") && screen.contains("2岁"));
		phone.tap("tta_persional_info_petnick").type("persional_modify_edit", "大黄").tap("bar_right_txt");
		assertTrue(phone.screen().contains("大黄"));
		assertEquals("大黄", account().getString("petnickname"));
	}

	@Test
	public void settingsDesktopPetUpdateCheckAndLogoutThatLasts() {
		login();
		// The desktop pet toggle is switched on, then the update check runs.
		phone.tap("mine_setting").tap("tatoggle_setting_colsepet").tap("tta_setting_update");
		assertTrue(phone.toasts().contains("当前已是最新版本"));
		phone.back();
		// The toggle is saved as showDesktopGif = 1, and the floating window service is started.
		assertEquals(1, phone.app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("showDesktopGif", 0));
		assertTrue(phone.services.containsKey(FloatWindowService.class.getName()));
		phone.tap("linear_main_mine").tap("mine_setting").tap("btn_setting_quit");
		assertEquals(LoginActivity.class, phone.activity().getClass());
		// 下次启动仍是未登录
		SysCtrlUtils.setUserInfoNull();
		// Relaunching with the user cleared must stay logged out, so logging out also dropped the
		// remembered login.
		phone.launch().waitMs(1500);
		assertEquals(MainActivity.class, phone.activity().getClass());
		assertEquals("", UserInfoModel.getB_sid());
	}

	@Test
	public void securityOverviewAndShakeSettings() {
		login();
		String screen = phone.tap("mine_setting").tap("tta_setting_safe").screen();
		// The phone number is shown masked, together with the security level.
		assertTrue(screen, screen.contains("138****0001") && screen.contains("安全等级：高"));
		phone.back().tap("tta_setting_shake").tap("tatoggle_setting_shake_degree");
		// The shake toggle is saved as shakeWay = 1.
		assertEquals(1, phone.app.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("shakeWay", 0));
	}

	@Test
	public void introductionAboutAndHelpPagesLoad() throws Exception {
		phone.tap("mine_setting").tap("tta_setting_introduce");
		// Robolectric's WebView shadow records the last URL it was asked to load; that page is
		// then fetched directly to check its content.
		String url = shadowOf((WebView) phone.find("introuction_webview")).getLastLoadedUrl();
		assertTrue(get(url).contains("功能介绍"));
		phone.back().tap("tta_setting_about");
		// For the about and diagram pages only the URL form is checked, not their content.
		assertTrue(shadowOf((WebView) phone.find("about_webview")).getLastLoadedUrl().contains("createPage.do?id="));
		phone.back().back().tap("mine_service").tap("serivice_join_tta");
		assertTrue(shadowOf((WebView) phone.find("diagram_webview")).getLastLoadedUrl().contains("createPage.do?id="));
		phone.back().tap("tta_service_help").tap("tta_service_one");
		assertTrue(get(shadowOf((WebView) phone.find("help_webview")).getLastLoadedUrl()).contains("新手指南"));
	}

	@Test
	public void feedbackWithAPicture() throws Exception {
		// Feedback is refused before login.
		phone.tap("mine_service").tap("tta_service_feedback");
		assertTrue(phone.toasts().contains("请先登录以后再提交意见反馈"));
		phone.back();
		login();
		phone.tap("mine_service").tap("tta_service_feedback").tap("bar_right_txt");
		assertTrue(phone.toasts().contains("请选择意见反馈类别"));
		phone.tap("建议").tap("bar_right_txt");
		assertTrue(phone.toasts().contains("请描述一下你所遇到的问题"));
		phone.type("service_feedback_edit", "摇一摇有时没反应");
		// 相册选图，裁剪程序把图写到 images.png
		phone.tap("service_iv_add").tap("crop_gallery").picture().picture().tap("bar_right_txt");
		assertTrue(phone.toasts().contains("提交成功"));
		// A successful submission leaves the feedback screen.
		assertTrue(phone.activity().getClass() != FeedbackActivity.class);
		JSONObject p = phone.server.store().find("problems", "accountnumber", "100001");
		assertEquals("建议", p.getString("problemtype"));
		assertEquals("摇一摇有时没反应", p.getString("problemdesc"));
		// The stored problem row has a picture address, so the picture was sent with the feedback.
		assertTrue(p.has("picaddress"));
	}
}

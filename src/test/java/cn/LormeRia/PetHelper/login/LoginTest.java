/*
 * Exercises login through the app's screens against the server held by Phone. It covers password
 * and member-number login, SMS quick login, password reset, the remembered-account restart and
 * first-login onboarding. setUp clears the static in-memory user and walks the first-run
 * introduction, so each test starts on the main screen; tearDown closes the phone and clears the
 * user again. Helpers call openLogin before typing, and restart clears the user before
 * relaunching. Assertions check the current activity, toasts, UserInfoModel's static fields and
 * the server's accounts and shops tables.
 */
package cn.LormeRia.PetHelper.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.utils.SysCtrlUtils;
import cn.LormeRia.PetHelper.utils.UserInfoModel;

/** Login, through the app's screens, with the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		// The user is cleared before the Phone is built, so a user left in memory by an earlier
		// test cannot be picked up at launch.
		SysCtrlUtils.setUserInfoNull();
		phone = new Phone();
		// 首次启动：启动页、介绍页，然后主界面
		phone.launch().waitMs(1500).item("viewpager_intro", 3).tap("viewpager_intro");
	}

	@After
	public void tearDown() {
		phone.close();
		// 内存中的用户是静态的：不留给后面的测试
		SysCtrlUtils.setUserInfoNull();
	}

	/**
	 * Looks up the server's account row by phone number. aRefusedAutoLoginStillOpensTheMainScreen
	 * changes the password through this row's put and then expects the automatic login to fail.
	 */
	private JSONObject account(String phoneNumber) {
		return phone.server.store().find("accounts", "phone", phoneNumber);
	}

	/** 我的 → 未登录的资料行 → 登录页 */
	private void openLogin() {
		phone.tap("linear_main_mine").tap("mine_linear");
		assertEquals(LoginActivity.class, phone.activity().getClass());
	}

	private void login(String user, String password) {
		openLogin();
		// No outcome is asserted here; each caller checks whether the login succeeded.
		phone.type("login_account_edit", user).type("login_password_edit", password).tap("login_button");
	}

	/** 应用重新启动（新进程：内存中的用户为空） */
	private void restart() {
		// The relaunch waits out the splash screen only: the introduction was already passed in
		// setUp, so the main screen follows directly.
		SysCtrlUtils.setUserInfoNull();
		phone.launch().waitMs(1500);
	}

	private void quickLogin(String phoneNumber) {
		openLogin();
		phone.tap("login_fast_txt").type("user_fast_account_edit", phoneNumber).tap("user_getfastcode_btn");
		assertTrue(phone.toasts().contains("验证码已发出"));
		// The code typed is the one the server records as sent to that number.
		phone.type("user_fastcode_edit", phone.server.store().smsSent(phoneNumber, 60)).tap("user_fastlogin_button");
	}

	/**
	 * Opens the app's database file read-only and needs at least one tb_city row, proving startup
	 * put the database in place. After a login and a restart, the remembered account must be
	 * logged in again without the login screen.
	 */
	@Test
	public void startUpCopiesTheDatabaseAndLogsTheRememberedAccountInAgain() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(phone.app.getDatabasePath("pethelper.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery("select count(*) from tb_city", null);
		c.moveToFirst();
		assertTrue(c.getInt(0) > 0);
		c.close();
		db.close();
		login("13800000001", "123456");

		restart();
		assertEquals(MainActivity.class, phone.activity().getClass());
		assertEquals("100001", UserInfoModel.getB_userId());
		assertTrue(phone.tap("linear_main_mine").screen().contains("豆豆妈"));
	}

	@Test
	public void aRefusedAutoLoginStillOpensTheMainScreen() throws Exception {
		login("13800000001", "123456");
		// The server-side password is changed, so the credentials the app remembered no longer
		// match.
		account("13800000001").put("password", "654321");

		restart();
		assertEquals(MainActivity.class, phone.activity().getClass());
		// An empty sid means no session was created, yet the main screen still opened.
		assertEquals("", UserInfoModel.getB_sid());
	}

	@Test
	public void loginWithMemberNumberShowsTheUserOnTheMineTab() {
		login("100001", "123456");
		assertEquals(MainActivity.class, phone.activity().getClass());
		String screen = phone.screen();
		assertTrue(screen, screen.contains("豆豆妈") && screen.contains("会员号：100001"));
		// 下次打开登录页时，上次的账号和记住的密码已填好
		phone.tap("mine_setting").tap("btn_setting_quit");
		// screen() lists views as "id: text" lines, so this split takes the account field's text
		// up to the end of its line.
		assertEquals("100001", phone.screen().split("login_account_edit: ")[1].split("\n")[0]);
		// Tapping login with only the prefilled fields succeeds, showing that the password was
		// remembered as well.
		phone.tap("login_button");
		assertEquals("100001", UserInfoModel.getB_userId());
	}

	@Test
	public void loginRefusesAWrongPasswordAndEmptyFields() {
		login("13800000001", "000000");
		assertTrue(phone.toasts().contains("账号或密码错误"));
		assertEquals(LoginActivity.class, phone.activity().getClass());
		// The empty-password attempt must not add a second toast, and neither attempt may leave a
		// session id.
		phone.type("login_password_edit", "").tap("login_button");
		assertEquals(1, phone.toasts().size());
		assertEquals("", UserInfoModel.getB_sid());
	}

	@Test
	public void quickLoginWithAnSmsCode() {
		quickLogin("13800000001");
		assertEquals(MainActivity.class, phone.activity().getClass());
		assertEquals("100001", UserInfoModel.getB_userId());
	}

	@Test
	public void quickLoginRefusesAWrongCode() {
		openLogin();
		phone.tap("login_fast_txt").type("user_fast_account_edit", "13800000001").tap("user_getfastcode_btn");
		String code = phone.server.store().smsSent("13800000001", 60);
		// The typed code always differs from the real one: if the sent code is 123456 it types
		// 654321, otherwise 123456.
		phone.type("user_fastcode_edit", code.equals("123456") ? "654321" : "123456").tap("user_fastlogin_button");
		assertTrue(phone.toasts().contains("验证码错误"));
		assertEquals(LoginFastActivity.class, phone.activity().getClass());
	}

	@Test
	public void resetAForgottenPasswordThenLoginWithIt() {
		openLogin();
		phone.tap("login_forget_txt").type("find_mobil_txt", "13800000001").tap("find_getcode_btn");
		phone.type("find_code_txt", phone.server.store().smsSent("13800000001", 40)).tap("find_next_btn");
		phone.type("find_newpword_txt", "abc123").type("find_surepword_txt", "abc123").tap("find_next_btn");
		assertTrue(phone.screen().contains("密码重置成功"));
		// The last step returns to the login screen, whose fields are filled next.
		phone.tap("find_next_btn");
		phone.type("login_account_edit", "13800000001").type("login_password_edit", "abc123").tap("login_button");
		assertEquals(MainActivity.class, phone.activity().getClass());
		assertEquals("abc123", account("13800000001").optString("password"));
	}

	@Test
	public void passwordResetRefusesAnUnknownPhoneAWrongCodeAndDifferentPasswords() {
		openLogin();
		phone.tap("login_forget_txt").type("find_mobil_txt", "13911112222").tap("find_getcode_btn");
		assertTrue(phone.toasts().contains("该手机号尚未注册"));
		// After the unknown number is refused, the get-code button stays clickable, so a corrected
		// number can be tried.
		assertTrue(phone.find("find_getcode_btn").isClickable());
		phone.type("find_mobil_txt", "13800000001").tap("find_getcode_btn");
		String code = phone.server.store().smsSent("13800000001", 40);
		phone.type("find_code_txt", code.equals("123456") ? "654321" : "123456").tap("find_next_btn");
		assertTrue(phone.toasts().contains("验证码错误"));
		phone.type("find_code_txt", code).tap("find_next_btn");
		phone.type("find_newpword_txt", "abc123").type("find_surepword_txt", "abc124").tap("find_next_btn");
		assertTrue(phone.toasts().contains("你所输入的密码不一致"));
		// The reset never finished, so the server still holds the old password.
		assertEquals("123456", account("13800000001").optString("password"));
	}

	@Test
	public void firstLoginWithoutNicknameCompletesTheProfileAndOpensAShop() throws Exception {
		login("13800000004", "123456");
		assertEquals(PerfectActivity.class, phone.activity().getClass());
		// 个人信息：头像（相册 + 裁剪，两个都是别的应用），昵称，性别，生日，地址
		phone.tap("mine_head").tap("crop_gallery");
		// The first picture() answers the gallery request; the second request the app sends
		// outside is the crop action, which the next picture() answers.
		phone.picture();
		assertEquals("com.android.camera.action.CROP", phone.outside.get(1).getAction());
		phone.picture();
		phone.tap("perfect_name").type("perfect_edit_txt", "小泰").tap("bar_right_txt");
		phone.tap("perfect_sex").tap("男").tap("perfect_birth").tap("OK");
		phone.tap("perfect_address").tap("address_choice_location");
		phone.tap("perfect_mine_ok");
		assertEquals("小泰", account("13800000004").optString("nickname"));
		assertTrue(phone.toasts().contains("上传成功！"));
		// 店铺信息：照片（相册 + 3:2 裁剪，裁剪程序把图写到 images.png），店名，电话，地址
		phone.tap("shop_head").tap("crop_gallery");
		// Two pictures answer the gallery request and then the 3:2 crop request.
		phone.picture().picture();
		phone.tap("perfect_shop_name").type("perfect_edit_txt", "小泰宠物店").tap("bar_right_txt");
		phone.tap("perfect_shop_phone").type("perfect_edit_txt", "13800000004").tap("bar_right_txt");
		// Reopening the shop phone editor shows the saved value; bar_right_txt then closes it.
		assertTrue(phone.tap("perfect_shop_phone").screen().contains("perfect_edit_txt: 13800000004"));
		phone.tap("bar_right_txt");
		phone.tap("perfect_shop_address").tap("address_choice_location");
		phone.tap("perfect_shop_ok");
		assertEquals(MainActivity.class, phone.activity().getClass());
		// The new shop is found through the shopId stored on the account row.
		JSONObject shop = phone.server.store().find("shops", "shopId", account("13800000004").optString("shopId"));
		assertEquals("小泰宠物店", shop.getString("shopName"));
		assertEquals("郑州市", shop.getString("areaCity"));
		assertFalse(shop.getString("shopLogo").isEmpty());
	}

	@Test
	public void newPhoneNumberChoosesAStarterPetThenInterests() throws Exception {
		// This number has no account yet, so quick login leads into onboarding instead of the main
		// screen.
		quickLogin("13900000009");
		assertEquals(ChoicePetActivity.class, phone.activity().getClass());
		// The pet pager's second item shows "2/6", its position out of six.
		assertTrue(phone.item("pet_viewpager", 1).screen().contains("2/6"));
		phone.tap("pet_sure");
		assertEquals(ChoicePetNumberActivity.class, phone.activity().getClass());
		phone.tap("pet_number_ok");
		assertEquals(ChoiceHobbyActivity.class, phone.activity().getClass());
		// A fourth interest is refused with the three-item limit, so only three remain selected.
		phone.tap("美食").tap("娱乐").tap("购物").tap("寄养");
		assertTrue(phone.toasts().contains("请最多选择三项"));
		phone.tap("hobby_sure");
		assertTrue(phone.toasts().contains("选择成功"));
		assertEquals(MainActivity.class, phone.activity().getClass());
		JSONObject a = account("13900000009");
		assertEquals(1, a.getInt("actived"));
		assertEquals("泰迪", a.getString("cname"));
		// The interests are stored as one comma-separated string holding three entries.
		assertEquals(3, a.getString("interests").split(",").length);
	}
}

/*
 * Tests the security settings, reached by security() through the mine tab and the personal header.
 * Most tests start from Session.loggedIn(). One test logs in by hand from cleared user info so
 * that it can relaunch later. Verification codes come from the fake server store through sms(), so
 * each step passes the server's own check. Results are checked through the screen dump, the
 * toasts, the stored account row and UserInfoModel.
 */
package cn.LormeRia.PetHelper.wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.R;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.utils.SysCtrlUtils;
import cn.LormeRia.PetHelper.utils.UserInfoModel;
import cn.LormeRia.PetHelper.wealth.safeSetting.PasswordActivity;
import cn.LormeRia.PetHelper.wealth.safeSetting.PhoneActivity;
import cn.LormeRia.PetHelper.wealth.safeSetting.SecuritySettingActivity;
import cn.LormeRia.PetHelper.wealth.safeSetting.SetSecurityKeyActivity;

/** Security overview, phone number, login password, payment password. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
	private Phone phone;

	@After
	public void tearDown() {
		phone.close();
	}

	/** 我的 → personal header → 安全设置 */
	private void security() {
		phone.tap("linear_main_mine").tap("mine_linear").tap("tta_persional_info_safesetting");
		assertEquals(SecuritySettingActivity.class, phone.activity().getClass());
	}

	/**
	 * Returns the code the store recorded as sent to that number with the given type. Each step
	 * passes the type it requests.
	 */
	private String sms(String to, int type) {
		return phone.server.store().smsSent(to, type);
	}

	@Test
	public void overviewShowsTheLevelPetNumberPhoneAndLoginPassword() throws Exception {
		phone = Session.loggedIn();
		security();
		String screen = phone.screen();
		assertTrue(screen, screen.contains("安全等级：高\n"));
		// Each entry appears in the dump as the label, a newline, then "txtv_ttv_tip: " and its
		// value.
		assertTrue(screen, screen.contains("宠物号\ntxtv_ttv_tip: 100001\n") && screen.contains("手机号码\ntxtv_ttv_tip: 13800000001\n"));
		assertTrue(screen, screen.contains("登录密码\ntxtv_ttv_tip: 已设置\n"));
	}

	@Test
	public void thePhoneIsChangedAfterTheOldAndTheNewNumberAreVerified() throws Exception {
		phone = Session.loggedIn();
		security();
		// Changing the number takes two checks. The old number's code moves the page to its second
		// step, titled 修改绑定手机号码. The new number's code then saves it, and the change shows on the
		// overview, in the stored account and in UserInfoModel.
		phone.tap("手机号码").tap("获取验证码");
		assertEquals(PhoneActivity.class, phone.activity().getClass());
		phone.type("security_vcode_edit", sms(Session.PHONE, 45)).tap("确定");
		assertEquals("修改绑定手机号码", Session.text(phone, "bar_title"));
		phone.type("security_phone_edit", "13900000009").tap("security_phone_vcode");
		phone.type("security_vcode_edit", sms("13900000009", 56)).tap("确定");
		assertEquals(SecuritySettingActivity.class, phone.activity().getClass());
		assertTrue(phone.screen().contains("手机号码\ntxtv_ttv_tip: 13900000009\n"));
		assertEquals("13900000009", Session.account(phone).getString("phone"));
		assertEquals("13900000009", UserInfoModel.getB_phone());
	}

	@Test
	public void aWrongCodeKeepsThePhoneScreenOnTheOldNumber() throws Exception {
		phone = Session.loggedIn();
		security();
		// A code request made with the network off and cancelled must leave the request button
		// clickable, so it can be tried again once the network is back.
		phone.tap("手机号码").network(false).tap("获取验证码").tap("取消").network(true);
		assertTrue(phone.activity().findViewById(R.id.security_phone_vcode).isClickable());
		// A wrong code keeps the page on its first step, which is still titled 变更手机号码.
		phone.tap("获取验证码").type("security_vcode_edit", "000000").tap("确定");
		assertTrue(phone.toasts().contains("验证码错误"));
		assertEquals("变更手机号码", Session.text(phone, "bar_title"));
	}

	@Test
	public void afterTheLoginPasswordChangesTheSavedLoginStillLogsInAtStart() throws Exception {
		// Clears the session and logs in through the supply tab, whose recharge button asks a
		// logged-out user to log in.
		SysCtrlUtils.setUserInfoNull();
		phone = new Phone();
		phone.launch().waitMs(1500).item("viewpager_intro", 3).tap("viewpager_intro").tap("linear_main_supply")
				.tap("myfortune_recharge_btn").type("login_account_edit", Session.PHONE).type("login_password_edit", "123456")
				.tap("login_button");
		security();
		phone.tap("登录密码");
		assertEquals(PasswordActivity.class, phone.activity().getClass());
		phone.type("security_password_now", "123456").type("security_password_new", "654321")
				.type("security_password_new_again", "654321").tap("确定");
		assertTrue(phone.toasts().contains("操作成功"));
		assertEquals("654321", Session.account(phone).getString("password"));
		// After the change, the in-memory user info is cleared and the app relaunched. It must log
		// in again from what it saved, reaching MainActivity with the same phone and an sid that
		// maps to the stored account.
		SysCtrlUtils.setUserInfoNull();
		phone.launch().waitMs(1500);
		assertEquals(MainActivity.class, phone.activity().getClass());
		assertEquals(Session.PHONE, UserInfoModel.getB_phone());
		assertEquals(phone.server.store().user(UserInfoModel.getB_sid()), Session.account(phone));
	}

	@Test
	public void theLoginPasswordRefusesAMismatchAShortOneAndAWrongCurrentOne() throws Exception {
		phone = Session.loggedIn();
		security();
		// Three attempts fail in order: the new entries differ, the current password is five
		// characters, and the current password is wrong. Each failure shows its own toast, and the
		// stored password stays the same.
		phone.tap("登录密码").type("security_password_now", "123456").type("security_password_new", "654321")
				.type("security_password_new_again", "654320").tap("确定");
		phone.type("security_password_new_again", "654321").type("security_password_now", "12345").tap("确定");
		phone.type("security_password_now", "111111").tap("确定");
		assertEquals("[两次输入密码不一致, 密码格式不正确, 原密码错误]", phone.toasts().toString());
		assertEquals("123456", Session.account(phone).getString("password"));
	}

	@Test
	public void thePaymentPasswordIsChangedWithTheOldOneAndAnSmsCode() throws Exception {
		phone = Session.loggedIn();
		security();
		phone.tap("支付密码");
		assertEquals(SetSecurityKeyActivity.class, phone.activity().getClass());
		assertEquals("修改支付密码", Session.text(phone, "bar_title"));
		phone.tap("获取验证码");
		Session.password(phone, "edtt_set_security_key_old", "666666");
		Session.password(phone, "edtt_set_security_key", "123123");
		// Without the repeated new password the save is refused. The code-sent toast comes first
		// because 获取验证码 was tapped just before.
		phone.tap("确定");
		assertEquals("[验证码已发出, 所填信息不完整]", phone.toasts().toString());
		Session.password(phone, "edtt_set_security_key_again", "123123");
		phone.type("edtt_set_security_vcode", sms(Session.PHONE, 43)).tap("确定");
		assertEquals("[设置成功]", phone.toasts().toString());
		assertEquals(SecuritySettingActivity.class, phone.activity().getClass());
		assertEquals("123123", Session.account(phone).getString("payPassword"));
	}
}

package cn.LormeRia.PetHelper.found;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.utils.SysCtrlUtils;

/** The 发现 tests: the server stand-in, the app on its 发现 tab, and the user's steps that recur. */
abstract class FoundBase {
	Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
	}

	@After
	public void tearDown() {
		SysCtrlUtils.setUserInfoNull();
		phone.close();
	}

	/** The main screen on its 发现 tab. */
	Phone foundTab() {
		return phone.open(MainActivity.class).tap("linear_main_found");
	}

	/** The app has just opened its login screen (a step needed a login): the user logs in there. */
	Phone logIn(String phoneNumber) {
		assertEquals(LoginActivity.class, phone.activity().getClass());
		return phone.type("login_account_edit", phoneNumber).type("login_password_edit", "123456").tap("login_button");
	}

	/** Logs in first, through the login screen. */
	Phone loggedIn(String phoneNumber) {
		phone.open(LoginActivity.class);
		return logIn(phoneNumber);
	}

	JSONObject row(String table, String key, String value) {
		return phone.server.store().find(table, key, value);
	}

	int beans(String accountNumber) {
		return phone.server.store().beans(row("accounts", "accountnumber", accountNumber));
	}

	String screen() {
		return phone.screen();
	}
}

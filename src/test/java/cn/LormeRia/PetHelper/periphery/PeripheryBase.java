package cn.LormeRia.PetHelper.periphery;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.utils.SysCtrlUtils;

/** The 周边 tests start as a new user does: launcher, introduction, then the 周边 tab (郑州, the first-run location). */
abstract class PeripheryBase {
	Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
		phone.launch().waitMs(1500).item("viewpager_intro", 3).tap("viewpager_intro").tap("linear_main_navigation");
	}

	@After
	public void tearDown() {
		SysCtrlUtils.setUserInfoNull();
		phone.close();
	}

	/** Logs in through LoginActivity, opened on top of the current screen. */
	Phone login(String account) {
		phone.open(LoginActivity.class).type("login_account_edit", account).type("login_password_edit", "123456")
				.tap("login_button");
		return phone;
	}

	JSONObject row(String table, String key, String value) {
		return phone.server.store().find(table, key, value);
	}

	int beans(String account) {
		return phone.server.store().beans(row("accounts", "accountnumber", account));
	}
}

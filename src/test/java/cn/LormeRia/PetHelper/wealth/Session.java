package cn.LormeRia.PetHelper.wealth;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import org.json.JSONObject;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.utils.SysCtrlUtils;

/** The phone on the 财富 tab, and what the wealth tests do on it. */
final class Session {
	static final String PHONE = "13800000001";

	private Session() {
	}

	/** Opens the 财富 tab with nobody logged in. */
	static Phone loggedOut() throws IOException {
		SysCtrlUtils.setUserInfoNull();
		Phone phone = new Phone();
		phone.open(MainActivity.class).tap("linear_main_supply");
		return phone;
	}

	/** The seeded user logs in the way the app asks for it: 充值 while logged out opens the login screen. */
	static Phone loggedIn() throws IOException {
		Phone phone = loggedOut();
		phone.tap("myfortune_recharge_btn").type("login_account_edit", PHONE).type("login_password_edit", "123456")
				.tap("login_button");
		phone.toasts();
		return phone;
	}

	static JSONObject account(Phone phone) {
		return phone.server.store().find("accounts", "accountnumber", "100001");
	}

	static int beans(Phone phone) {
		return phone.server.store().beans(account(phone));
	}

	/** Types digits into the six boxes of a SecurityPasswordEditText. */
	static void password(Phone phone, String id, String digits) {
		View box = phone.find(id);
		for (int i = 0; i < 6; i++) {
			int boxId = phone.app.getResources().getIdentifier("edtt_pwd_" + (i + 1), "id", phone.app.getPackageName());
			((EditText) box.findViewById(boxId)).setText(digits.substring(i, i + 1));
		}
		phone.settle();
	}

	/** The pager's current page (a smooth scroll does not run here without drawing). */
	static View page(Phone phone, String pager) {
		ViewPager p = (ViewPager) phone.find(pager);
		for (int i = 0; i < p.getChildCount(); i++) {
			if (p.getChildAt(i).getLeft() == p.getCurrentItem() * p.getWidth()) {
				return p.getChildAt(i);
			}
		}
		return null;
	}

	/** The texts of the pager's current page. */
	static String pageTexts(Phone phone, String pager) {
		StringBuilder sb = new StringBuilder();
		texts(page(phone, pager), sb);
		return sb.toString();
	}

	/** The view with this id name on the pager's current page. */
	static View inPage(Phone phone, String pager, String id) {
		return page(phone, pager).findViewById(phone.app.getResources().getIdentifier(id, "id", phone.app.getPackageName()));
	}

	/** Picks row n of a list or grid on the pager's current page. */
	static void pick(Phone phone, String pager, String list, int n) {
		AdapterView<?> v = (AdapterView<?>) inPage(phone, pager, list);
		v.performItemClick(v.getChildAt(n), n, v.getItemIdAtPosition(n));
		phone.settle();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView && v.isShown()) {
			sb.append(((TextView) v).getText()).append('\n');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	static String text(Phone phone, String id) {
		return ((TextView) phone.find(id)).getText().toString();
	}
}

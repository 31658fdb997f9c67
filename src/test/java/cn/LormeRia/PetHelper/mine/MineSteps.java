package cn.LormeRia.PetHelper.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.login.LoginActivity;

/** Steps the tests of the 我的 tab share. */
class MineSteps {

	/** The user logs in through LoginActivity; the main screen then shows the 我的 tab. */
	static Phone loggedIn(String account) throws Exception {
		Phone phone = new Phone();
		phone.open(LoginActivity.class).type("login_account_edit", account).type("login_password_edit", "123456")
				.tap("login_button");
		phone.open(MainActivity.class).tap("linear_main_mine");
		return phone;
	}

	/** As loggedIn, and the phone knows where it is (the address pickers offer it). */
	static Phone located(String account) throws Exception {
		Phone phone = new Phone();
		phone.open(LoginActivity.class).type("login_account_edit", account).type("login_password_edit", "123456")
				.tap("login_button");
		// 主界面的第一次定位只记在内存里，再开主界面时同城的定位才存下（选地址的页读存下的）
		phone.open(MainActivity.class).location(34.7466, 113.6253, "河南省", "郑州市", "中原区");
		phone.open(MainActivity.class).location(34.7466, 113.6253, "河南省", "郑州市", "中原区").tap("linear_main_mine");
		return phone;
	}

	/** Takes a picture with the camera and crops it: the add-picture menu must show. */
	static void cameraPicture(Phone phone) throws Exception {
		phone.tap("crop_camera").picture().picture();
	}

	/** Presses the positive button of the dialog on top (a date or time picker). */
	static void pressOk(Phone phone) {
		Dialog d = ShadowDialog.getLatestDialog();
		((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		phone.settle();
	}

	/** The first row the server holds in a table whose key has this value (null when none). */
	static JSONObject held(Phone phone, String table, String key, String value) {
		return phone.server.store().find(table, key, value);
	}

	static List<JSONObject> table(Phone phone, String table) {
		return phone.server.store().table(table);
	}

	/** Whether the server serves a picture at this path. */
	static boolean served(Phone phone, String path) throws Exception {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(phone.server.url() + path).openConnection();
		return c.getResponseCode() == 200;
	}

	/** The page a pager shows now (its current item, also while it still scrolls there). */
	static View page(Phone phone, String pager) {
		ViewPager p = (ViewPager) phone.find(pager);
		return ((FragmentPagerAdapter) p.getAdapter()).getItem(p.getCurrentItem()).getView();
	}

	/** The view with this id name inside root. */
	static View in(Phone phone, View root, String id) {
		View v = root.findViewById(phone.app.getResources().getIdentifier(id, "id", phone.app.getPackageName()));
		if (v == null) {
			throw new AssertionError("no " + id + " in " + texts(root));
		}
		return v;
	}

	/** The row of a list or grid whose item holds this text, scrolled into view. */
	static View row(Phone phone, AdapterView<?> list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (String.valueOf(list.getItemAtPosition(i)).contains(text)) {
				list.setSelection(i);
				phone.settle();
				return list.getChildAt(i - list.getFirstVisiblePosition());
			}
		}
		throw new AssertionError("no row with " + text);
	}

	/** The list with this id name on the page a pager shows now. */
	static AdapterView<?> list(Phone phone, String pager, String list) {
		return (AdapterView<?>) in(phone, page(phone, pager), list);
	}

	/** Taps a view the way the user does (its click listener), then lets the phone settle. */
	static Phone click(Phone phone, View v) {
		v.performClick();
		return phone.settle();
	}

	/** All texts inside a view, one a line. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}

/*
 * Tests the 财富 tab against the data the test server holds for the seeded accounts: the overview
 * figures, the bean rules page, the bean ledger and its tabs, the vouchers and an unpaid recharge.
 * There is no shared setup; each test assigns phone through Session.loggedIn or Session.loggedOut,
 * or by logging in another seeded user, and tearDown closes it. Expected numbers are mostly
 * recomputed from the server's store through Session.account and Session.beans rather than written
 * out, so they follow the seeded data.
 */
package cn.LormeRia.PetHelper.wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.wealth.activity.DaijinquanActivity;
import cn.LormeRia.PetHelper.wealth.activity.IngeralDetailActivity;
import cn.LormeRia.PetHelper.wealth.activity.Recharge;
import cn.LormeRia.PetHelper.wealth.activity.RechargeRecords;
import cn.LormeRia.PetHelper.widget.UseRuleWebViewActivity;

/** Overview, bean rules, ledger, vouchers, recharge and its records. */
@RunWith(RobolectricTestRunner.class)
public class WealthTest {
	private Phone phone;

	@After
	public void tearDown() {
		phone.close();
	}

	@Test
	public void overviewShowsTheBalanceThisMonthsIncomeAndSpendingAndTheVouchers() throws Exception {
		phone = Session.loggedIn();
		// Recomputes this month's figures from the account's bean rows: a row counts when its
		// createtime starts with the current "yyyy-MM". Positive scores add to in, negative ones
		// add their size to out, e.g. +50, -100 and +10 give "+60" and "-100".
		int in = 0;
		int out = 0;
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		for (JSONObject row : phone.server.store().beanRows(Session.account(phone))) {
			if (row.getString("createtime").startsWith(month)) {
				in += Math.max(row.getInt("score"), 0);
				out -= Math.min(row.getInt("score"), 0);
			}
		}
		String balance = String.valueOf(Session.beans(phone));
		assertEquals(balance, Session.text(phone, "myfortune_integral_txt"));
		assertEquals("+" + in, Session.text(phone, "fortune_imcome"));
		assertEquals("-" + out, Session.text(phone, "fortune_expend"));
		// The general voucher on the overview shows the same number as the bean balance.
		assertEquals(balance, Session.text(phone, "myfortune_general_internal"));
		assertEquals("30", Session.text(phone, "myfortune_publish_scroe_txt"));
		// The date line must look like 2024年3月7日, one or two digits for month and day.
		assertTrue(Session.text(phone, "myfortune_date_txt").matches("\\d{4}年\\d{1,2}月\\d{1,2}日"));
	}

	@Test
	public void loggedOutTheTabAsksToLogInAndItsBlocksOpenTheLoginScreen() throws Exception {
		phone = Session.loggedOut();
		// Opening the tab with no user stored gives this toast and a balance of 0; the income
		// block then sends the user to the login screen.
		assertTrue(phone.toasts().contains("未登录，请您先登录！"));
		assertEquals("0", Session.text(phone, "myfortune_integral_txt"));
		phone.tap("myfortune_in_layout");
		assertEquals(LoginActivity.class, phone.activity().getClass());
	}

	@Test
	public void beanRulesOpenAsAWebPageTheServerServes() throws Exception {
		phone = Session.loggedOut();
		phone.tap("吾临豆规则");
		assertEquals(UseRuleWebViewActivity.class, phone.activity().getClass());
		Intent i = phone.activity().getIntent();
		assertEquals("吾临豆规则", i.getStringExtra("titleName"));
		// The rules URL is the test server's base plus the page path, so opening it fetches the
		// page the server serves.
		assertEquals(phone.server.url() + "/wenan/jifenguize.html", i.getStringExtra("urlLoad"));
		try (InputStream in = new URL(i.getStringExtra("urlLoad")).openStream()) {
			// The \A delimiter makes next() return the whole response as one token.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("怎样获得"));
		}
	}

	@Test
	public void ledgerListsAllChangesNewestFirstAndEachTabItsSign() throws Exception {
		phone = Session.loggedIn();
		phone.tap("myfortune_out_layout");
		assertEquals(IngeralDetailActivity.class, phone.activity().getClass());
		String all = Session.pageTexts(phone, "wealth_integral_detail_viewpager");
		// Cuts from the first 余额： to the end of its line; the first row on the page is the newest
		// change, so it must show the current balance, e.g. "余额：420".
		String newest = all.substring(all.indexOf("余额："), all.indexOf("\n", all.indexOf("余额：")));
		assertEquals("余额：" + Session.beans(phone), newest);
		assertTrue(all, all.contains("天天抢红包\n") && all.contains("话费充值\n") && all.contains("注册奖励\n"));
		// The 支出 tab holds only spending: the 话费充值 row with -100 and no plus sign anywhere on the
		// page.
		String spent = Session.pageTexts(phone.tap("支出"), "wealth_integral_detail_viewpager");
		assertTrue(spent, spent.contains("话费充值\n") && spent.contains("-100"));
		assertFalse(spent, spent.contains("+"));
		String earned = Session.pageTexts(phone.tap("收入"), "wealth_integral_detail_viewpager");
		// On the 收入 tab no line may start with a minus sign.
		assertTrue(earned, earned.contains("注册奖励\n") && !earned.contains("\n-"));
		// Turning the phone rebuilds the pages, each with its own kind of change.
		phone.top().recreate();
		phone.settle();
		assertTrue(phone.screen(), phone.screen().contains("-100") && phone.screen().contains("注册奖励\n"));
	}

	@Test
	public void aUserWithNoSpendingSeesNoRecords() throws Exception {
		phone = Session.loggedOut();
		// The second seeded phone number logs in the same way; its spending tab is opened by its
		// id and must show the empty text.
		phone.tap("myfortune_recharge_btn").type("login_account_edit", "13800000002").type("login_password_edit", "123456")
				.tap("login_button").tap("myfortune_out_layout").tap("wealth_integral_detail_myexpend");
		assertTrue(Session.pageTexts(phone, "wealth_integral_detail_viewpager").contains("暂无记录"));
	}

	@Test
	public void vouchersShowTheFourBalancesAndTheirRules() throws Exception {
		phone = Session.loggedIn();
		phone.tap("myfortune_integral_layout");
		assertEquals(DaijinquanActivity.class, phone.activity().getClass());
		assertEquals(String.valueOf(Session.beans(phone)), Session.text(phone, "wealth_daijinquan_general"));
		// The publish, pet and count vouchers are joined with spaces, so all three values are
		// checked in one comparison.
		assertEquals("30 20 10", Session.text(phone, "wealth_daijinquan_pub") + " "
				+ Session.text(phone, "wealth_daijinquan_pet") + " " + Session.text(phone, "wealth_daijinquan_num"));
		phone.tap("使用规则");
		assertEquals(phone.server.url() + "/wenan/daijinquanguize.html", phone.activity().getIntent().getStringExtra("urlLoad"));
	}

	@Test
	public void rechargeWithMoneyStaysUnpaidAndItsRecordsStayEmpty() throws Exception {
		phone = Session.loggedIn();
		int before = Session.beans(phone);
		phone.tap("myfortune_recharge_btn");
		assertEquals(Recharge.class, phone.activity().getClass());
		phone.tap("立即充值");
		// toasts() returns the toasts shown since the last call, so a tap without an amount must
		// give exactly this one.
		assertEquals("[请选择充值金额]", phone.toasts().toString());
		phone.tap("50元").tap("立即充值");
		assertEquals("[支付未成功，吾临豆未到账]", phone.toasts().toString());
		// Picking 50元 stores an order of fee 50 that stays unpaid, so the bean balance must not
		// change and the records page shows its empty text.
		JSONObject order = phone.server.store().table("recharges").get(0);
		assertEquals(50, order.getInt("fee"));
		assertEquals("unpaid", order.getString("status"));
		assertEquals(before, Session.beans(phone));
		phone.tap("充值记录");
		assertEquals(RechargeRecords.class, phone.activity().getClass());
		assertTrue(phone.screen().contains("暂无充值记录"));
	}
}

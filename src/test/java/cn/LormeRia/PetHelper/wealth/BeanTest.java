/*
 * Tests paying for a phone bill or mobile data with beans on UseBeanActivity, which setUp reaches
 * from the fortune page of a session that Session.loggedIn() has already logged in. Choosing a
 * grid item opens a pay dialog. pay() fills its six-digit password and confirms. Results are
 * checked through the toasts, the balance from Session.beans and the last row of the store's
 * topups table. One test resets the payment password through an SMS code and then pays with the
 * new one.
 */
package cn.LormeRia.PetHelper.wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.ContactsContract;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.common.UseBeanActivity;
import cn.LormeRia.PetHelper.wealth.safeSetting.SetSecurityKeyActivity;

/** Phone bill, mobile data and a forgotten payment password: paid with 吾临豆. */
@RunWith(RobolectricTestRunner.class)
public class BeanTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = Session.loggedIn();
		phone.tap("myfortune_integral_txt");
		assertEquals(UseBeanActivity.class, phone.activity().getClass());
	}

	@After
	public void tearDown() {
		phone.close();
	}

	/**
	 * Returns the most recent top-up. It throws if the table is empty.
	 */
	private JSONObject lastTopUp() {
		return phone.server.store().table("topups").get(phone.server.store().table("topups").size() - 1);
	}

	private void pay(String password) {
		Session.password(phone, "pay_dalog_pword_txt", password);
		phone.tap("确认支付");
	}

	@Test
	public void phoneBillOfTheOwnNumberIsPaidWithBeans() throws Exception {
		assertEquals("中国移动", Session.text(phone, "bean_use_phone_sign_txt"));
		int before = Session.beans(phone);
		// Grid item 0 costs 490 beans. The record it leaves is the own number, 话费 and 5元.
		phone.item("bean_use_gridview", 0);
		assertEquals("490", Session.text(phone, "pay_dalog_num_txt"));
		pay("666666");
		assertEquals("[充值成功]", phone.toasts().toString());
		assertEquals(before - 490, Session.beans(phone));
		assertEquals(Session.PHONE + " 话费 5元", lastTopUp().getString("phone") + " " + lastTopUp().getString("kind") + " "
				+ lastTopUp().getString("what"));
		// Turning the phone rebuilds the page for the own number's phone bill.
		phone.top().recreate();
		// Lets the rebuilt activity finish loading before its carrier label is read.
		phone.settle();
		assertEquals("中国移动", Session.text(phone, "bean_use_phone_sign_txt"));
	}

	@Test
	public void mobileDataForAContactPickedInTheContactsApp() throws Exception {
		phone.tap("流量充值");
		// The contact icon sits on the data page of the pager, so it is found inside that page and
		// clicked directly. The click sends a contacts pick intent.
		Session.inPage(phone, "use_bean_viewpager", "bean_use_phone_img").performClick();
		phone.settle();
		Intent pick = phone.outside.get(0);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		phone.contact("133 1234 5678");
		// The picked number has its spaces removed. The page then shows the carrier and the data
		// offers, with 10M for 200 beans first.
		String page = Session.pageTexts(phone, "use_bean_viewpager");
		assertTrue(page, page.startsWith("13312345678\n中国电信\n10M\n200吾临豆\n30M\n"));
		// Counting the pieces split on 吾临豆, minus one, gives the number of offers, which is five.
		assertEquals(page, 5, page.split("吾临豆").length - 1);
		int before = Session.beans(phone);
		Session.pick(phone, "use_bean_viewpager", "bean_use_gridview", 0);
		pay("666666");
		assertEquals("[充值成功]", phone.toasts().toString());
		assertEquals(before - 200, Session.beans(phone));
		assertEquals("13312345678 流量 10M", lastTopUp().getString("phone") + " " + lastTopUp().getString("kind") + " "
				+ lastTopUp().getString("what"));
	}

	@Test
	public void payRefusesAnIncompletePasswordTooFewBeansAndAWrongPassword() throws Exception {
		int before = Session.beans(phone);
		// Confirming with an empty password is refused. Item 6, at 29400 beans, is above the
		// balance. A wrong password is refused as well. A ten-digit number is refused before any
		// dialog opens, and through all of this the balance and the topups table stay unchanged.
		phone.item("bean_use_gridview", 0).tap("确认支付");
		assertEquals("[密码不完整]", phone.toasts().toString());
		phone.back().item("bean_use_gridview", 6);
		assertEquals("29400", Session.text(phone, "pay_dalog_num_txt"));
		pay("666666");
		assertEquals("[吾临豆不足]", phone.toasts().toString());
		phone.back().item("bean_use_gridview", 0);
		pay("111111");
		assertEquals("[支付密码错误]", phone.toasts().toString());
		phone.back().type("bean_use_phone_txt", "1380000000").item("bean_use_gridview", 0);
		assertEquals("[请输入手机号]", phone.toasts().toString());
		assertEquals(before, Session.beans(phone));
		assertTrue(phone.server.store().table("topups").isEmpty());
	}

	@Test
	public void aForgottenPaymentPasswordIsSetAgainWithAnSmsCodeAndThenPays() throws Exception {
		phone.item("bean_use_gridview", 0).tap("忘记支付密码？");
		assertEquals(SetSecurityKeyActivity.class, phone.activity().getClass());
		assertEquals("设置支付密码", Session.text(phone, "bar_title"));
		phone.tap("btn_set_security_vcode");
		Session.password(phone, "edtt_set_security_key", "135790");
		Session.password(phone, "edtt_set_security_key_again", "135790");
		// The code is the one the store recorded as sent to the account's number for this step.
		// The first toast comes from the code request and the second from the save.
		phone.type("edtt_set_security_vcode", phone.server.store().smsSent(Session.PHONE, 53)).tap("确定");
		assertEquals("[验证码已发出, 设置成功]", phone.toasts().toString());
		assertEquals(UseBeanActivity.class, phone.activity().getClass());
		// The new payment password is stored, and the pay dialog accepts it at once.
		assertEquals("135790", Session.account(phone).getString("payPassword"));
		pay("135790");
		assertEquals("[充值成功]", phone.toasts().toString());
	}
}

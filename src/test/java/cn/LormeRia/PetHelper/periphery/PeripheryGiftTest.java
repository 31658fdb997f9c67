/*
 * Covers red packets, the surprise shake list, free gifts and the gift list on the mine tab,
 * starting from the 周边 home that PeripheryBase opens. text() reads a view's label so that button
 * states and amounts can be compared exactly. row() reads the fake server's gifts and giftClaims
 * tables to check what was recorded. Some flows log in with login() first. Others are sent to
 * LoginActivity by the action that needs an account, and after login they continue on the screen
 * that asked.
 */
package cn.LormeRia.PetHelper.periphery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.common.UseBeanActivity;
import cn.LormeRia.PetHelper.found.activity.ShakeActivity;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.periphery.activity.GiftAcitivity;
import cn.LormeRia.PetHelper.periphery.activity.GiftDetailActivity;
import cn.LormeRia.PetHelper.periphery.activity.RedPacketAcitvity;
import cn.LormeRia.PetHelper.periphery.activity.RedPacketDetailActivity;

/** Red packets, the surprise shake list, free gifts and my gifts. */
@RunWith(RobolectricTestRunner.class)
public class PeripheryGiftTest extends PeripheryBase {

	/**
	 * Throws ClassCastException if the view with this id is not a TextView.
	 */
	private String text(String id) {
		return ((android.widget.TextView) phone.find(id)).getText().toString();
	}

	@Test
	public void grabARedPacketOnce() {
		phone.tap("periphery_red_bag");
		String s = phone.screen();
		// The list shows a packet with its amount and a second packet already marked sold out.
		assertTrue(s, s.contains("宠乐园开业红包") && s.contains("500吾临豆") && s.contains("已抢光"));
		phone.tap("宠乐园开业红包");
		assertEquals(LoginActivity.class, phone.activity().getClass());
		phone.type("login_account_edit", "13800000001").type("login_password_edit", "123456").tap("login_button");
		phone.tap("新春红包");
		// The sold-out packet opens nothing, so the packet list stays on top.
		assertEquals("sold out", RedPacketAcitvity.class, phone.activity().getClass());
		int before = beans("100001");
		phone.tap("宠乐园开业红包");
		assertEquals(RedPacketDetailActivity.class, phone.activity().getClass());
		// The credited amount is read from the detail screen rather than fixed. The balance must
		// rise by exactly that amount, and reopening the packet must show the same amount with no
		// further credit.
		int got = Integer.parseInt(text("red_detail_bean_txt"));
		assertTrue(phone.screen().contains("吾临豆已经放入您的账户"));
		assertEquals(before + got, beans("100001"));
		phone.tap("red_detail_bean_use_txt");
		assertEquals(UseBeanActivity.class, phone.activity().getClass());
		phone.back().tap("red_detail_back_layout");
		assertTrue(phone.screen().contains("已有1人领取"));
		phone.tap("宠乐园开业红包");
		assertEquals(String.valueOf(got), text("red_detail_bean_txt"));
		assertEquals(before + got, beans("100001"));
	}

	@Test
	public void shareARedPacket() {
		login("13800000001").tap("periphery_red_bag").tap("宠乐园开业红包").tap("red_detail_share_layout").tap("更多分享");
		assertEquals(android.content.Intent.ACTION_CHOOSER, phone.outside.get(0).getAction());
	}

	@Test
	public void surpriseShakeListOpensTheShakeForThatActivity() {
		phone.tap("periphery_shake");
		String s = phone.screen();
		// Only shake activities are listed, each with its gift count. The free-gift activity is
		// absent, and tapping an entry opens ShakeActivity with that activity's gifts.
		assertTrue(s, s.contains("宠乐园周末摇好礼") && s.contains("味之坊摇一摇") && s.contains("共2种礼品"));
		assertFalse(s.contains("宠乐园新店免费领"));
		phone.tap("宠乐园周末摇好礼");
		assertEquals(ShakeActivity.class, phone.activity().getClass());
		assertTrue(phone.screen(), phone.screen().contains("宠物零食礼包"));
	}

	@Test
	public void freeGiftClaimedThenConfirmedByTheMerchant() {
		login("13800000001").tap("periphery_git").tap("宠乐园新店免费领");
		assertEquals(GiftAcitivity.class, phone.activity().getClass());
		// The gift starts with 5 of 5 left. A claim turns the button into 商家确认 and lowers
		// giftsRema from 5 to 4. The merchant's confirmation then sets isBusinessConfir to 1 and
		// shows 已使用.
		assertTrue(phone.screen().contains("剩余5/5份"));
		phone.tap("宠物驱虫一次");
		assertEquals(GiftDetailActivity.class, phone.activity().getClass());
		assertEquals("点击领取", text("gift_detail_get_txt"));
		phone.tap("gift_detail_get_txt");
		assertEquals("商家确认", text("gift_detail_get_txt"));
		assertEquals(4, row("gifts", "giftId", "202").optInt("giftsRema"));
		phone.tap("gift_detail_get_txt").tap("btn_shop_sure");
		assertEquals("已使用", text("gift_detail_get_txt"));
		JSONObject claim = row("giftClaims", "giftId", "202");
		assertEquals(1, claim.optInt("isBusinessConfir"));
		// an expired gift; one claimed earlier waits for the merchant
		phone.back().tap("春节宠物围巾");
		assertEquals("已失效", text("gift_detail_get_txt"));
		// An expired gift's button is disabled as well as relabelled, so it cannot start a claim.
		assertFalse(phone.find("gift_detail_get_txt").isEnabled());
		phone.back().tap("宠物洗澡体验券");
		assertEquals("点击使用", text("gift_detail_get_txt"));
	}

	@Test
	public void claimNeedsLoginAndGiftsLeft() throws Exception {
		phone.tap("periphery_git").tap("宠乐园新店免费领").tap("宠物驱虫一次").tap("gift_detail_get_txt");
		assertEquals(LoginActivity.class, phone.activity().getClass());
		phone.type("login_account_edit", "13800000001").type("login_password_edit", "123456").tap("login_button");
		// Emptying the stock in the store after the page has loaded means the page still offers
		// the claim and the server then refuses it.
		row("gifts", "giftId", "202").put("giftsRema", 0);
		// Discards the toasts collected during login, so the next read holds only the two claim
		// messages.
		phone.toasts();
		phone.tap("gift_detail_get_txt");
		assertEquals("[礼品已领完, 领取失败，请重试。]", phone.toasts().toString());
		assertEquals("点击领取", text("gift_detail_get_txt"));
	}

	@Test
	public void myGiftsFromTheMineTab() {
		// A claim made earlier appears unused on the mine tab. Using it through the merchant
		// confirmation marks that claim row as confirmed.
		login("13800000001").tap("linear_main_mine").tap("llay_mine_gift_whole");
		String s = phone.screen();
		assertTrue(s, s.contains("宠物洗澡体验券") && s.contains("未使用") && s.contains("有效期：2030-12-31"));
		phone.tap("宠物洗澡体验券");
		assertEquals(GiftDetailActivity.class, phone.activity().getClass());
		assertEquals("点击使用", text("gift_detail_get_txt"));
		phone.tap("gift_detail_get_txt").tap("btn_shop_sure");
		assertEquals("已使用", text("gift_detail_get_txt"));
		assertEquals(1, row("giftClaims", "userJoinedId", "1").optInt("isBusinessConfir"));
	}
}

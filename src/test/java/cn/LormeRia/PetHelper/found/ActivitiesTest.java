/*
 * Exercises the 发现 tab's activity lists (joined, history, browsed) and the two shake screens
 * against the server data that FoundBase reads through row(). A step that needs a login first
 * lands on LoginActivity; logIn() signs in there and the test repeats the tap. Deletions are
 * checked both on screen and in the server tables, either as hide flags on the joins rows or as
 * removed looks rows. The shake tests set a location fix before shaking and match the shown result
 * against the activities table.
 */
package cn.LormeRia.PetHelper.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.found.activity.HistoryActivity;
import cn.LormeRia.PetHelper.found.activity.JoinActivity;
import cn.LormeRia.PetHelper.found.activity.RecordActivity;
import cn.LormeRia.PetHelper.found.activity.ShakeActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryDetailActivity;
import cn.LormeRia.PetHelper.periphery.activity.SurpriseShakeActivity;

/** Activities from the 发现 tab: joined, history, browsed, and the two shake screens. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest extends FoundBase {

	/** The user's claim of a gift of the shake activity 宠乐园周末摇好礼 (gifts 101, 102). */
	JSONObject shakeClaim() {
		// Returns the claim for gift 101, or else for gift 102, or null when neither exists.
		// theMerchantShakeNeedsALogin relies on that null.
		JSONObject c = row("giftClaims", "giftId", "101");
		return c != null ? c : row("giftClaims", "giftId", "102");
	}

	@Test
	public void joinedActivitiesInOrderOpenAndDelete() {
		// The first tap without a session opens the login screen; after logging in, the same row
		// is tapped again.
		foundTab().tap("拼宠");
		logIn("13800000001").tap("拼宠");
		assertEquals(JoinActivity.class, phone.activity().getClass());
		String s = screen();
		// The default order must put 火锅双人套餐八折 before 猫咪领养日, and 人气 must reverse them.
		assertTrue(s, s.indexOf("火锅双人套餐八折") < s.indexOf("猫咪领养日") && s.contains("春节宠物寄养"));
		s = phone.tap("人气").screen();
		assertTrue(s, s.indexOf("猫咪领养日") < s.indexOf("火锅双人套餐八折"));
		phone.tap("猫咪领养日");
		assertEquals(PeripheryDetailActivity.class, phone.activity().getClass());
		assertEquals("1009", phone.activity().getIntent().getStringExtra(PeripheryDetailActivity.ID));
		// In edit mode, deleting with nothing ticked must toast. Ticking one and deleting must
		// hide it and set hideJoined on order 3 rather than remove the row.
		phone.back().tap("bar_right_img").tap("春节宠物寄养").tap("人气").tap("删除(0)");
		assertEquals("[请选择活动]", phone.toasts().toString());
		phone.tap("春节宠物寄养").tap("删除(1)");
		assertFalse(screen().contains("春节宠物寄养"));
		assertTrue(row("joins", "orderId", "3").optBoolean("hideJoined"));
	}

	@Test
	public void historyListsEndedActivitiesAndDeletesThem() {
		loggedIn("13800000001");
		phone.open(JoinActivity.class).tap("历史活动");
		assertEquals(HistoryActivity.class, phone.activity().getClass());
		String s = screen();
		assertTrue(s, s.contains("春节宠物寄养"));
		assertFalse(s, s.contains("猫咪领养日"));
		phone.tap("春节宠物寄养");
		// Tapping an ended activity must keep the user on HistoryActivity.
		assertEquals(HistoryActivity.class, phone.activity().getClass());
		phone.tap("bar_right_img").tap("history_delect_select_img").tap("删除(1)");
		assertFalse(screen().contains("春节宠物寄养"));
		assertTrue(row("joins", "orderId", "3").optBoolean("hideHistory"));
	}

	@Test
	public void browsedActivitiesNewestFirstAndDeleted() {
		foundTab().tap("浏览记录");
		logIn("13800000001").tap("浏览记录");
		assertEquals(RecordActivity.class, phone.activity().getClass());
		String s = screen();
		assertTrue(s, s.indexOf("甜品店新品试吃") < s.indexOf("宠物免费体检周"));
		phone.tap("宠物免费体检周");
		assertEquals("1001", phone.activity().getIntent().getStringExtra(PeripheryDetailActivity.ID));
		// Seeing the detail made a new record; the list shows it once the three old ones are deleted.
		s = phone.back().tap("bar_right_img").tap("record_delect_select_img").tap("删除(3)").screen();
		assertTrue(s, s.contains("宠物免费体检周"));
		assertFalse(s, s.contains("甜品店新品试吃"));
		// Deleting the last record must toast 暂无数据 and leave no looks row for account 100001.
		phone.tap("宠物免费体检周").tap("删除(1)");
		assertEquals("[暂无数据]", phone.toasts().toString());
		assertEquals(null, row("looks", "accountnumber", "100001"));
	}

	@Test
	public void deletingNeedsATickedActivity() {
		loggedIn("13800000001");
		phone.open(JoinActivity.class).tap("bar_right_img").tap("删除(0)");
		assertEquals("[请选择活动]", phone.toasts().toString());
		// A refused delete must leave all 3 joins rows.
		assertEquals(3, phone.server.store().table("joins").size());
	}

	@Test
	public void shakingFindsAnActivityNearby() {
		foundTab();
		// The fix is set before opening 摇一摇, so the shake searches around 中原区.
		phone.location(34.7466, 113.6253, "河南省", "郑州市", "中原区");
		phone.tap("摇一摇");
		assertEquals(ShakeActivity.class, phone.activity().getClass());
		assertTrue(screen().contains("摇一摇，发现周边活动"));
		phone.shake();
		assertEquals(ShakeActivity.class, phone.activity().getClass());
		// The title shown after the shake is looked up in the activities table. Its areaSale must
		// match the fix's district, and tapping it must open that prodId.
		String title = ((android.widget.TextView) phone.find("shake_exercise_detail_txt")).getText().toString();
		JSONObject act = row("activities", "prodTitle", title);
		assertEquals("中原区", act.optString("areaSale"));
		phone.tap("shake_linear");
		assertEquals(act.optString("prodId"), phone.activity().getIntent().getStringExtra(PeripheryDetailActivity.ID));
	}

	@Test
	public void shakingWhereThereIsNoActivitySaysSo() {
		foundTab();
		// The fix is in 上海市, where no activity is expected; tapping the result then only toasts.
		phone.location(31.2304, 121.4737, "上海市", "上海市", "黄浦区");
		phone.tap("摇一摇");
		phone.shake();
		assertTrue(screen(), screen().contains("附近暂时没有活动，换个地方再摇一摇吧"));
		phone.tap("shake_linear");
		assertEquals("[暂无数据!]", phone.toasts().toString());
	}

	@Test
	public void theMerchantShakeWinsAGift() {
		loggedIn("13800000001");
		// The merchant shake list is reached through the navigation tab's periphery_shake entry.
		phone.open(cn.LormeRia.PetHelper.common.MainActivity.class).tap("linear_main_navigation").tap("periphery_shake");
		assertEquals(SurpriseShakeActivity.class, phone.activity().getClass());
		phone.tap("宠乐园周末摇好礼");
		assertEquals(ShakeActivity.class, phone.activity().getClass());
		assertTrue(screen(), screen().contains("宠物零食礼包") && screen().contains("宠物玩具球"));
		phone.shake();
		assertEquals(ShakeActivity.class, phone.activity().getClass());
		assertTrue(phone.dialogShowing());
		phone.tap("领取");
		assertTrue(screen().contains("已领取"));
		// Claiming must mark the claim row with receiveStatus 1.
		assertEquals(1, shakeClaim().optInt("receiveStatus"));
	}

	@Test
	public void theMerchantShakeNeedsALogin() {
		// Without a login, the shake must only toast and create no claim for gift 101 or 102.
		phone.open(cn.LormeRia.PetHelper.common.MainActivity.class).tap("linear_main_navigation").tap("periphery_shake").tap("宠乐园周末摇好礼");
		phone.shake();
		assertEquals("[请登录。]", phone.toasts().toString());
		assertEquals(null, shakeClaim());
	}
}

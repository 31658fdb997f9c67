/*
 * Robolectric tests of the joined-activities manager. setUp logs in, taps through to the manager,
 * checks that PartakeManageActivity is on top and caches the list of the first pager page. Each
 * test then drives the shared Phone with taps and MineSteps helpers and asserts on screen text,
 * the top activity, outgoing intents or server records; tearDown closes the phone after every
 * test.
 */
package cn.LormeRia.PetHelper.mine;

import static cn.LormeRia.PetHelper.mine.MineSteps.click;
import static cn.LormeRia.PetHelper.mine.MineSteps.held;
import static cn.LormeRia.PetHelper.mine.MineSteps.in;
import static cn.LormeRia.PetHelper.mine.MineSteps.list;
import static cn.LormeRia.PetHelper.mine.MineSteps.row;
import static cn.LormeRia.PetHelper.mine.MineSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.mine.activity.publish.PartakeManageActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryDetailActivity;

/** 已参与活动券：我的 → 已参与活动。 */
@RunWith(RobolectricTestRunner.class)
public class PartakeJobsTest {
	private Phone phone;
	/**
	 * List of the pager page shown first, looked up once in setUp and read again after a row is
	 * deleted.
	 */
	private AdapterView<?> ongoing;

	@Before
	public void setUp() throws Exception {
		phone = MineSteps.loggedIn("13800000001");
		phone.tap("已参与活动");
		// Fails early if the tap did not open the manager, before the list lookup below relies on
		// its layout.
		assertEquals(PartakeManageActivity.class, phone.activity().getClass());
		ongoing = list(phone, "partake_viewpager", "partake_listview");
	}

	@After
	public void tearDown() {
		phone.close();
	}

	/** 进行中、已结束两页；一行有地址、已领取、浏览，点开是活动详情；转屏后两页照旧 */
	@Test
	public void joinedActivitiesInTwoTabs() {
		View r = row(phone, ongoing, "猫咪领养日");
		assertTrue(texts(r).contains("已领取："));
		// The ended activity must be absent here before the other tab is opened, proving the two
		// pages hold different rows.
		assertFalse(texts(ongoing).contains("春节宠物寄养"));
		click(phone, r);
		assertEquals(PeripheryDetailActivity.class, phone.activity().getClass());
		// back returns the Phone, so the tab tap lands on the manager restored by going back.
		phone.back().tap("已结束");
		assertTrue(texts(MineSteps.page(phone, "partake_viewpager")).contains("春节宠物寄养"));
		// Turning the phone rebuilds both pages, each with its own activities.
		phone.top().recreate();
		phone.settle();
		// The screen text is the failure message, showing what was visible if either title is
		// missing after recreate.
		assertTrue(phone.screen(), phone.screen().contains("猫咪领养日") && phone.screen().contains("春节宠物寄养"));
	}

	/** 管理 → 删除，确认后这一行不见了，服务器记下 */
	@Test
	public void deleteAJoinedActivity() {
		click(phone, in(phone, row(phone, ongoing, "火锅双人套餐八折"), "partake_iv_edit"));
		// The row is looked up again after the edit icon is clicked instead of reusing the earlier
		// lookup.
		click(phone, in(phone, row(phone, ongoing, "火锅双人套餐八折"), "exercise_delect_layout"));
		assertTrue(phone.screen().contains("确认删除正在进行中的活动"));
		phone.tap("确定");
		assertFalse(texts(ongoing).contains("火锅双人套餐八折"));
		// Deletion only sets a flag on the join record found by order id; optBoolean gives false
		// if the flag was never written.
		assertTrue(held(phone, "joins", "orderId", "2").optBoolean("hidePartake"));
	}

	/** 管理 → 分享 → 更多分享：系统的分享选择器带着邀请链接 */
	@Test
	public void shareTheInviteLink() {
		click(phone, in(phone, row(phone, ongoing, "猫咪领养日"), "partake_iv_edit"));
		click(phone, in(phone, row(phone, ongoing, "猫咪领养日"), "partake_share_layout"));
		phone.tap("更多分享");
		// The last recorded outgoing intent is used, since earlier steps may have recorded others.
		Intent chooser = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// Only a fragment of the invite text is checked, so surrounding text may change without
		// breaking the test.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("PhoneRegister.jsp?sh=MTAwMDAx"));
	}
}

/*
 * Exercises the activity detail screen from the state PeripheryBase leaves behind, which is the 周边
 * home and no user logged in. Most tests tap an activity title in the home list to open its
 * detail; one test starts the detail directly with an Intent. Checks read the screen's text dump,
 * the toasts, the activity on top and rows in the fake server's store. Like, join and report are
 * first tried while logged out, to see each refusal, and then again after login(). Intents that
 * leave the app (call, map, gallery, crop and the share chooser) are read back in order from
 * phone.outside.
 */
package cn.LormeRia.PetHelper.periphery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.mine.activity.shop.ShopActivity;
import cn.LormeRia.PetHelper.periphery.activity.AddressDetailActivity;
import cn.LormeRia.PetHelper.periphery.activity.BigPictureActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryDetailActivity;
import cn.LormeRia.PetHelper.periphery.activity.ReportActivity;

/** An activity's detail page and what it offers. */
@RunWith(RobolectricTestRunner.class)
public class PeripheryDetailTest extends PeripheryBase {

	/**
	 * Returns the stored row for an activity, keyed by prodId. Assertions on goodCount and
	 * joinCount read it to confirm that the change reached the server and not just the screen.
	 */
	private JSONObject activity(String id) {
		return row("activities", "prodId", id);
	}

	@Test
	public void detailShowsTheActivityAndRewardsFiveSeconds() {
		login("13800000001").tap("宠物免费体检周");
		assertEquals(PeripheryDetailActivity.class, phone.activity().getClass());
		String s = phone.screen();
		// screen() lists views as "id: text". This check covers the title, the like count of 36
		// shown before any like, the shop, the address and the description.
		assertTrue(s, s.contains("periphery_detail_title_txt: 宠物免费体检周") && s.contains("2025-03-22")
				&& s.contains("periphery_detail_like_txt: 36") && s.contains("宠乐园宠物生活馆")
				&& s.contains("中原区建设西路188号") && s.contains("带上爱宠到店"));
		// A stay of 5000 ms on the detail credits 5 beans to the test account. Opening the same
		// detail again on the same day and waiting again adds nothing, so the balance stays at
		// before + 5.
		int before = beans("100001");
		phone.waitMs(5000);
		assertEquals(before + 5, beans("100001"));
		phone.back().tap("宠物免费体检周").waitMs(5000);
		assertEquals("once a day", before + 5, beans("100001"));
	}

	@Test
	public void endedActivityClosesAfterASecond() {
		// Activity 1013 has ended, so the detail shows exactly one toast and then finishes itself
		// after 1000 ms, which leaves another activity on top.
		phone.open(new Intent(phone.app, PeripheryDetailActivity.class).putExtra(PeripheryDetailActivity.ID, "1013"));
		assertEquals(PeripheryDetailActivity.class, phone.activity().getClass());
		assertEquals(1, phone.toasts().size());
		phone.waitMs(1000);
		assertFalse(phone.activity() instanceof PeripheryDetailActivity);
	}

	@Test
	public void likeOncePerUser() {
		// A like raises the count from 36 to 37, both on screen and in the store. A second tap,
		// and a tap after reopening the detail, both get the refusal, so the limit is one like per
		// user and not one per open screen.
		login("13800000001").tap("宠物免费体检周").tap("periphery_detail_like_layout");
		assertTrue(phone.screen().contains("periphery_detail_like_txt: 37"));
		assertEquals(37, activity("1001").optInt("goodCount"));
		phone.tap("periphery_detail_like_layout");
		// toasts() returns only the toasts shown since its previous call, so each check sees a
		// single message.
		assertEquals("[你已经点过赞了！]", phone.toasts().toString());
		phone.back().tap("宠物免费体检周").tap("periphery_detail_like_layout");
		assertEquals("[你已经点过赞了！]", phone.toasts().toString());
		assertEquals(37, activity("1001").optInt("goodCount"));
	}

	@Test
	public void likeWithoutLoginIsRefused() {
		phone.tap("宠物免费体检周").tap("periphery_detail_like_layout");
		assertEquals("[请先登录以后再点赞！]", phone.toasts().toString());
		assertTrue(phone.screen().contains("periphery_detail_like_txt: 36"));
	}

	@Test
	public void joinNeedsLoginAndConfirmsOnce() {
		// Join asks for login, then shows a confirm dialog, and 确定 raises joinCount to 13. The
		// refusal that follows is the second toast since the last read, because the confirm step
		// shows one first; hence subList(1, 2).
		phone.tap("宠物免费体检周").tap("periphery_detail_join_layout");
		assertEquals("[请先登录以后再参与！]", phone.toasts().toString());
		phone.back();
		login("13800000001").tap("宠物免费体检周").tap("periphery_detail_join_layout");
		assertTrue(phone.screen().contains("参与此活动！"));
		phone.tap("确定");
		assertEquals(13, activity("1001").optInt("joinCount"));
		phone.tap("periphery_detail_join_layout");
		assertEquals("[你已参与过此活动！]", phone.toasts().subList(1, 2).toString());
		phone.back().tap("宠物免费体检周").tap("periphery_detail_join_layout");
		assertEquals("[你已参与过此活动！]", phone.toasts().toString());
	}

	@Test
	public void ownActivityCannotBeJoined() {
		// This activity was posted by the logged-in account itself, so join is refused before any
		// dialog appears.
		login("13800000001").tap("春季童装满200减50").tap("periphery_detail_join_layout");
		assertEquals("[不能参与自己发布的活动！]", phone.toasts().toString());
	}

	@Test
	public void reportWithAPictureFromTheGallery() throws Exception {
		phone.tap("宠物免费体检周").tap("periphery_detail_report_layout");
		assertEquals("[请先登录以后再举报！]", phone.toasts().toString());
		phone.back();
		login("13800000001").tap("宠物免费体检周").tap("periphery_detail_report_layout");
		assertEquals(ReportActivity.class, phone.activity().getClass());
		phone.tap("虚假信息").tap("bar_right_txt");
		assertEquals("[请描述一下你所遇到的问题]", phone.toasts().toString());
		// Adding a picture takes two round trips. The gallery pick (outside intent 0) is answered
		// by picture(), which makes the app ask for a crop (outside intent 1). The second
		// picture() answers the crop, and bar_right_txt then submits the report.
		phone.type("report_edit", "体检要收费").tap("report_add").tap("从相册选择");
		assertEquals(Intent.ACTION_PICK, phone.outside.get(0).getAction());
		phone.picture();
		assertEquals("com.android.camera.action.CROP", phone.outside.get(1).getAction());
		phone.picture().tap("bar_right_txt");
		assertEquals(PeripheryDetailActivity.class, phone.activity().getClass());
		// The report is stored under the activity's prodId with the chosen type, the description
		// and a picture address.
		JSONObject r = row("reports", "prodId", "1001");
		assertEquals("虚假信息", r.getString("problemtype"));
		assertEquals("体检要收费", r.getString("problemdesc"));
		assertTrue(r.toString(), r.has("picaddress"));
	}

	@Test
	public void callAndMap() {
		// Call first asks for confirmation. Only 确定 sends ACTION_CALL with a tel: URI. The map tap
		// on AddressDetailActivity becomes the second outside intent, a geo: URI that starts with
		// the shop's coordinates.
		phone.tap("宠物免费体检周").tap("periphery_detail_call_layout");
		assertTrue(phone.screen().contains("是否拨打电话:037166660001"));
		phone.tap("确定");
		assertEquals(Intent.ACTION_CALL, phone.outside.get(0).getAction());
		assertEquals("tel:037166660001", phone.outside.get(0).getDataString());
		phone.tap("periphery_detail_location_layout");
		assertEquals(AddressDetailActivity.class, phone.activity().getClass());
		assertTrue(phone.screen().contains("宠乐园宠物生活馆") && phone.screen().contains("037166660001"));
		phone.tap("address_map");
		assertTrue(phone.outside.get(1).getDataString(), phone.outside.get(1).getDataString().startsWith("geo:34.8251,113.5786"));
	}

	@Test
	public void merchantShopAndItsOtherActivities() throws Exception {
		// Gives activity 1001 three big pictures before its detail opens, so the carousel has
		// three pages to count.
		activity("1001").put("imageBigList", new JSONArray("[\"/upload/act/1001_b.png\", \"/upload/act/1001_b.png\", \"/upload/act/1001_b.png\"]"));
		phone.tap("宠物免费体检周");
		String s = phone.screen();
		assertTrue(s, s.contains("店铺其他活动") && s.contains("猫咪领养日") && s.contains("宠物摄影特价"));
		// another activity's detail on top leaves this one's three pictures as they were
		phone.tap("猫咪领养日").back().item("viewpager_carousel_diagram_view", 2);
		// After item 2 is selected, the counter reads 3/3, which shows the pictures were not
		// replaced by those of the detail opened on top.
		assertTrue(phone.screen(), phone.screen().contains("txtv_carousel_diagram_view_num: 3/3"));
		phone.tap("periphery_detail_shop_go");
		assertEquals(ShopActivity.class, phone.activity().getClass());
		assertEquals("1", phone.activity().getIntent().getStringExtra("shopid"));
		// a personal post shows its publisher instead of a shop
		s = phone.back().back().tap("春季童装满200减50").screen();
		assertTrue(s, s.contains("periphery_detail_user_name: 豆豆妈") && !s.contains("去采购"));
	}

	@Test
	public void bigPicturesOpenAtTheTappedOne() {
		phone.tap("宠物免费体检周").tap("viewpager_carousel_diagram_view");
		assertEquals(BigPictureActivity.class, phone.activity().getClass());
		assertTrue(phone.screen().contains("bigpic_num_txt: 1/1"));
		phone.tap("bigpic_viewpager");
		assertEquals(PeripheryDetailActivity.class, phone.activity().getClass());
	}

	@Test
	public void shareSendsTheRegisterLink() {
		// The share menu's 更多分享 sends a chooser that wraps a send intent. The text of that send
		// intent must carry the sh query parameter for the logged-in account.
		login("13800000001").tap("宠物免费体检周").tap("bar_right_txt").tap("更多分享");
		Intent chooser = phone.outside.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNotNull(send);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("?sh=MTAwMDAx"));
	}
}

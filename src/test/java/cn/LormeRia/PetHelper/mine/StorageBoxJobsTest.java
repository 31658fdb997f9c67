/*
 * Robolectric tests of the storage box with its pets and numbers pages. setUp logs in, opens the
 * box, checks StorageBoxActivity and caches the pets list; tearDown closes the phone. Tests click
 * controls inside rows found by text, then check row text, toasts and the status fields of live
 * server records read by pet or held.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.mine.activity.common.ActivateNumActivity;
import cn.LormeRia.PetHelper.mine.activity.common.ReleaseDealActivity;
import cn.LormeRia.PetHelper.mine.activity.common.StorageBoxActivity;
import cn.LormeRia.PetHelper.utils.UserInfoModel;

/** 储物箱：我的 → 储物箱，宠物和靓号两页。 */
@RunWith(RobolectricTestRunner.class)
public class StorageBoxJobsTest {
	private Phone phone;
	/**
	 * The pets list from setUp; cancelATradeAndAGift replaces it after reopening the box, because
	 * the earlier screen was left.
	 */
	private AdapterView<?> pets;

	@Before
	public void setUp() throws Exception {
		phone = MineSteps.loggedIn("13800000001");
		phone.tap("储物箱");
		assertEquals(StorageBoxActivity.class, phone.activity().getClass());
		pets = list(phone, "storage_viewpager", "storage_petlist_listview");
	}

	@After
	public void tearDown() {
		phone.close();
	}

	/**
	 * The live storage record of the pet with this id, or null once it is deleted.
	 */
	private JSONObject pet(String id) {
		return held(phone, "storagePets", "id", id);
	}

	/** 宠物页：出战中的金毛、正常的英短；靓号页：两个号码 */
	@Test
	public void storageBoxShowsPetsAndNumbers() {
		assertTrue(texts(row(phone, pets, "金毛")).contains("出战中"));
		assertTrue(texts(row(phone, pets, "英短")).contains("获得时间：2025-03-15"));
		phone.tap("靓号");
		String numbers = texts(MineSteps.page(phone, "storage_viewpager"));
		// The numbers page is checked as one block of text, with that text as message.
		assertTrue(numbers, numbers.contains("#6668888") && numbers.contains("使用中"));
	}

	/** 标题栏的编辑图标显出删除图标；删除一只宠物要确认 */
	@Test
	public void deleteAnItem() {
		// The title-bar icon switches the rows to show their delete icons.
		phone.tap("bar_right_img");
		click(phone, in(phone, row(phone, pets, "英短"), "storage_goods_delect_img"));
		assertTrue(phone.screen().contains("确定要删除吗？"));
		phone.tap("确定");
		assertFalse(texts(pets).contains("英短"));
		assertNull(pet("2"));
	}

	/** 英短出战：它成了账号的宠物，金毛休息；再让它休息 */
	@Test
	public void petToBattleAndRest() {
		click(phone, in(phone, row(phone, pets, "英短"), "storage_goods_war_txt"));
		// Sending the pet to battle sets its status to 2 and the other pet back to 0.
		assertEquals(2, pet("2").optInt("status"));
		assertEquals(0, pet("1").optInt("status"));
		assertEquals("团子", UserInfoModel.getB_petName());
		// The battle pet also becomes the account's pet, in UserInfoModel and on the account
		// record.
		assertEquals("yingduan", held(phone, "accounts", "accountnumber", "100001").optString("headimage"));
		click(phone, in(phone, row(phone, pets, "英短"), "storage_goods_war_txt"));
		// The same control sends the pet to rest again, status 0.
		assertEquals(0, pet("2").optInt("status"));
	}

	/** 赠送：填好友会员号和留言，确定：这一行离开列表，提示等对方接收；好友不存在时不送 */
	@Test
	public void giftAnItem() {
		click(phone, in(phone, row(phone, pets, "英短"), "storage_goods_donate_txt"));
		phone.type("donate_to_txt", "100009").tap("donate_sure_txt");
		assertTrue(phone.toasts().contains("好友账号不存在"));
		// For an unknown friend number nothing is sent and the status stays 0.
		assertEquals(0, pet("2").optInt("status"));
		click(phone, in(phone, row(phone, pets, "英短"), "storage_goods_donate_txt"));
		phone.type("donate_to_txt", "100002").type("donate_content_txt", "送你一只猫").tap("donate_sure_txt");
		assertTrue(phone.screen().contains("赠送成功，等待对方接收"));
		assertFalse(texts(pets).contains("英短"));
		// A sent gift leaves the pet record with status 4 and the receiver's number in giftTo.
		assertEquals(4, pet("2").optInt("status"));
		assertEquals("100002", pet("2").optString("giftTo"));
	}

	/** 发布交易：价格必填；发布后上了交易市场，这一行成了交易中 */
	@Test
	public void listAnItemForTrade() {
		click(phone, in(phone, row(phone, pets, "英短"), "storage_goods_deal_txt"));
		assertEquals(ReleaseDealActivity.class, phone.activity().getClass());
		phone.type("release_title_txt", "英短找新家").tap("release_button");
		// The price is required: a title alone is refused.
		assertTrue(phone.toasts().contains("请填写价格"));
		phone.type("release_price_txt", "66").tap("release_button");
		assertTrue(phone.toasts().contains("发布成功"));
		assertEquals(StorageBoxActivity.class, phone.activity().getClass());
		assertTrue(texts(row(phone, pets, "英短")).contains("交易中"));
		JSONObject trade = held(phone, "trades", "tittle", "英短找新家");
		assertEquals(66, trade.optInt("price"));
		// The trade record holds the price and a sale status.
		assertEquals("sale", trade.optString("status"));
	}

	/** 取消交易、取消赠送：这一行回到正常 */
	@Test
	public void cancelATradeAndAGift() {
		click(phone, in(phone, row(phone, pets, "英短"), "storage_goods_deal_txt"));
		phone.type("release_price_txt", "66").tap("release_button");
		// On a row that is already trading, the deal control cancels the trade.
		click(phone, in(phone, row(phone, pets, "英短"), "storage_goods_deal_txt"));
		assertEquals(0, pet("2").optInt("status"));
		// Cancelling removes the trade record for this storage id.
		assertNull(held(phone, "trades", "storageid", "2"));
		assertTrue(texts(row(phone, pets, "英短")).contains("正常"));

		click(phone, in(phone, row(phone, pets, "英短"), "storage_goods_donate_txt"));
		// The last tap confirms the gift dialog before the box is left.
		phone.type("donate_to_txt", "100002").tap("donate_sure_txt").tap("确定");
		phone.back().tap("储物箱");
		// The box was reopened, so the list is looked up again instead of using the old view.
		pets = list(phone, "storage_viewpager", "storage_petlist_listview");
		View r = row(phone, pets, "英短");
		assertTrue(texts(r).contains("取消赠送"));
		// On a gifted row the deal control cancels the gift and sets the status back to 0.
		click(phone, in(phone, r, "storage_goods_deal_txt"));
		assertEquals(0, pet("2").optInt("status"));
	}

	/** 激活靓号：收验证码、填密码，激活后使用中 */
	@Test
	public void activateANumber() {
		phone.tap("靓号");
		AdapterView<?> numbers = list(phone, "storage_viewpager", "storage_numlist_listview");
		click(phone, in(phone, row(phone, numbers, "6668888"), "storage_goods_war_txt"));
		assertEquals(ActivateNumActivity.class, phone.activity().getClass());
		phone.tap("activate_num_vcode_btn");
		// The code the fake server sent to the account's phone, read from its SMS record.
		String code = phone.server.store().smsSent("13800000001", 50);
		// The wrong code is chosen to differ from the sent one, so the error path is reached
		// whatever code was sent.
		phone.type("activate_num_vcode_edit", "000000".equals(code) ? "111111" : "000000")
				.type("activate_num_pword_edit", "abc123").tap("activate_num_sure");
		assertTrue(phone.toasts().contains("验证码错误"));
		phone.type("activate_num_vcode_edit", code).tap("activate_num_sure");
		assertTrue(phone.toasts().contains("激活成功"));
		assertEquals(StorageBoxActivity.class, phone.activity().getClass());
		// Activation sets the number's status to 3.
		assertEquals(3, held(phone, "storageNums", "id", "1").optInt("status"));
	}
}

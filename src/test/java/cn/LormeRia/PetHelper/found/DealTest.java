/*
 * Covers the 交易平台 trading screens: the listing market, search, the category filter, listing
 * details with buy and gift, and the user's trade records. Balances are read through beans() and
 * trade state through row() on the server tables. Account 100001 starts at 493 beans and 100002 at
 * 100, which the balance assertions subtract from and add to. Steps that need a login either log
 * in first or pass through logIn() and repeat the tap.
 */
package cn.LormeRia.PetHelper.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.found.activity.DealActivity;
import cn.LormeRia.PetHelper.found.activity.GoodsDetailActivity;
import cn.LormeRia.PetHelper.found.activity.ManorSearchActivity;
import cn.LormeRia.PetHelper.found.activity.MydealActivity;
import cn.LormeRia.PetHelper.found.activity.MydealNumDetailActivity;
import cn.LormeRia.PetHelper.found.activity.NumberDetailActivity;
import cn.LormeRia.PetHelper.mine.activity.common.StorageBoxActivity;

/** 交易平台: the listings, search, filter, a listing's detail (buy, gift) and my trades. */
@RunWith(RobolectricTestRunner.class)
public class DealTest extends FoundBase {

	@Test
	public void theMarketListsWhatIsOnSale() {
		foundTab().tap("found_deal_layout");
		assertEquals(DealActivity.class, phone.activity().getClass());
		String s = screen();
		// Listings on sale must show, both pets and numbers, while 哈士奇 must not appear in the
		// market.
		assertTrue(s, s.contains("金毛") && s.contains("布偶猫") && s.contains("1314888") && s.contains("6669999"));
		assertFalse(s, s.contains("哈士奇"));
		phone.tap("布偶猫");
		assertEquals(GoodsDetailActivity.class, phone.activity().getClass());
		assertTrue(screen().contains("味之坊老板"));
	}

	@Test
	public void searchFindsListingsByName() {
		phone.open(DealActivity.class).type("deal_search_txt", "猫").tap("deal_screen_search_txt");
		assertEquals(ManorSearchActivity.class, phone.activity().getClass());
		assertTrue(screen().contains("布偶猫"));
		assertFalse(screen().contains("金毛"));
		phone.type("manor_search_search_txt", "鹦鹉").tap("manor_search_search_btn");
		assertTrue(screen().contains("未搜索到相关数据"));
	}

	@Test
	public void filterShowsOneKindOfListing() {
		phone.open(DealActivity.class).tap("deal_screen_img").tap("类别").tap("靓号").tap("所属").tap("炸弹号").tap("select_sure_btn");
		String s = screen();
		assertTrue(s, s.contains("6669999"));
		assertFalse(s, s.contains("1314888") || s.contains("金毛"));
		phone.tap("deal_screen_img").tap("类别").tap("靓号").tap("所属").tap("免费靓号").tap("select_sure_btn");
		assertTrue(screen().contains("暂无交易"));
	}

	@Test
	public void buyingAPetListingPaysTheSellerAndFillsTheStorageBox() {
		phone.open(DealActivity.class).tap("金毛").tap("购买");
		// The buy tap opens the login screen first; after logging in, the buy is repeated.
		logIn("13800000001").tap("购买");
		assertTrue(screen().contains("确定购买金毛，价格：150积分"));
		phone.tap("确定");
		assertTrue(screen().contains("购买成功"));
		// A price of 150 moves between the two accounts: 493 − 150 = 343 for the buyer and 100 +
		// 150 = 250 for the seller. Trade 1 must become sold.
		assertEquals(493 - 150, beans("100001"));
		assertEquals(100 + 150, beans("100002"));
		assertEquals("sold", row("trades", "id", "1").optString("status"));
		phone.tap("查看储物箱");
		assertEquals(StorageBoxActivity.class, phone.activity().getClass());
		assertTrue(screen().contains("金毛"));
		// Back on the market, the bought 金毛 must no longer be listed.
		phone.back();
		assertFalse(screen().contains("金毛"));
	}

	@Test
	public void givingANumberListingToAFriend() {
		phone.open(DealActivity.class).tap("1314888");
		assertEquals(NumberDetailActivity.class, phone.activity().getClass());
		phone.tap("赠送");
		// The gift form takes the friend's phone number and a message; the confirm dialog that
		// follows still shows the purchase text and the 300 price.
		logIn("13800000001").tap("赠送").type("donate_to_txt", "13800000002").type("donate_content_txt", "生日快乐").tap("确定");
		assertTrue(screen().contains("确定购买1314888，价格：积分价：300积分"));
		phone.tap("确定");
		assertTrue(screen().contains("已成功赠送给宠乐园店长"));
		// The number must move into the friend's storage with the message, and the giver pays 493
		// − 300 = 193.
		assertEquals("100002", row("storageNums", "numberid", "1314888").optString("accountnumber"));
		assertEquals("生日快乐", row("storageNums", "numberid", "1314888").optString("message"));
		assertEquals(493 - 300, beans("100001"));
	}

	@Test
	public void myTradesShowSoldOnSaleAndBought() {
		loggedIn("13800000001");
		phone.open(DealActivity.class).tap("交易记录");
		assertEquals(MydealActivity.class, phone.activity().getClass());
		assertTrue(screen().contains("哈士奇") && screen().contains("买家：宠乐园店长"));
		// The tabs must split records by role: 哈士奇 with its buyer, 泰迪 under 出售, and bought items
		// with their seller.
		assertTrue(phone.tap("出售").screen().contains("泰迪"));
		assertTrue(phone.tap("mydeal_buy_txt").screen().contains("卖家：味之坊老板"));
		phone.tap("5201888");
		assertEquals(MydealNumDetailActivity.class, phone.activity().getClass());
		assertTrue(screen().contains("5201888"));
	}

	@Test
	public void tradeRecordsNeedALogin() {
		phone.open(DealActivity.class).tap("交易记录");
		assertEquals(DealActivity.class, phone.activity().getClass());
		assertEquals("[请先登录]", phone.toasts().toString());
	}

	@Test
	public void nobodyBuysTheirOwnListingOrMoreThanTheyHave() {
		loggedIn("13800000001");
		// Buying one's own 泰迪 must be refused, and so must 6669999, whose price is beyond the
		// balance; 493 must stay untouched.
		phone.open(DealActivity.class).tap("泰迪").tap("购买").tap("确定");
		assertEquals("[不能购买自己出售的商品]", phone.toasts().toString());
		phone.back().tap("6669999").tap("购买").tap("确定");
		assertEquals("[吾临豆不足，请先充值]", phone.toasts().toString());
		assertEquals(493, beans("100001"));
	}

	@Test
	public void aGiftNeedsAFriendWhoExists() {
		loggedIn("13800000001");
		// Gifting to an unknown number must toast and leave trade 1 at sale.
		phone.open(DealActivity.class).tap("金毛").tap("赠送").type("donate_to_txt", "13900000000").tap("确定").tap("确定");
		assertEquals("[好友账号不存在]", phone.toasts().toString());
		assertEquals("sale", row("trades", "id", "1").optString("status"));
	}

	@Test
	public void emptySearchAndFilterWithoutAKindAreRefused() {
		// A search with empty text and a filter with no category must each be refused with a
		// toast.
		phone.open(DealActivity.class).tap("deal_screen_search_txt");
		assertEquals("[请输入内容]", phone.toasts().toString());
		phone.tap("deal_screen_img").tap("select_sure_btn");
		assertEquals("[请选择类别]", phone.toasts().toString());
	}
}

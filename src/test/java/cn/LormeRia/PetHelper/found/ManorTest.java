/*
 * Checks 宠物庄园: its default order by downloads, the category and free tabs, a search from the free
 * tab, and a pet's detail with cart and buy. Cart rows are read back from the server through
 * row(). Account 100001 holds enough beans for the tests that add to the cart. Account 100002 is
 * used where a price above the balance must be refused.
 */
package cn.LormeRia.PetHelper.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.found.activity.GoodsDetailActivity;
import cn.LormeRia.PetHelper.found.activity.ManorActivity;
import cn.LormeRia.PetHelper.found.activity.ManorSearchActivity;

/** 宠物庄园: the pets by tab, the search, a pet's detail. */
@RunWith(RobolectricTestRunner.class)
public class ManorTest extends FoundBase {

	@Test
	public void theManorListsItsPetsMostDownloadedFirstAndTheFreeOnes() {
		foundTab().tap("宠物庄园");
		assertEquals(ManorActivity.class, phone.activity().getClass());
		String s = screen();
		// The default list must order 泰迪, then 金毛, then 仓鼠.
		assertTrue(s, s.indexOf("泰迪") < s.indexOf("金毛") && s.indexOf("金毛") < s.indexOf("仓鼠"));
		s = phone.tap("manor_classify_layout").tap("猫咪").screen();
		assertTrue(s, s.contains("布偶猫") && s.contains("英国短毛猫"));
		assertFalse(s, s.contains("泰迪"));
		s = phone.tap("免费").screen();
		assertTrue(s, s.contains("英国短毛猫") && s.contains("仓鼠"));
		assertFalse(s, s.contains("金毛"));
	}

	@Test
	public void aSearchFromTheFreeTabFindsOnlyFreePets() {
		// A search started from the 免费 tab must keep that scope, finding 英国短毛猫 but not 布偶猫.
		phone.open(ManorActivity.class).tap("免费").type("manor_search_txt", "猫").tap("搜索");
		assertEquals(ManorSearchActivity.class, phone.activity().getClass());
		assertTrue(screen().contains("英国短毛猫"));
		assertFalse(screen().contains("布偶猫"));
	}

	@Test
	public void aManorPetGoesIntoTheCart() {
		phone.open(ManorActivity.class).tap("布偶猫");
		assertEquals(GoodsDetailActivity.class, phone.activity().getClass());
		assertTrue(screen().contains("PetMall官方出品") && screen().contains("287") && screen().contains("2025-03-08"));
		phone.tap("加入购物车");
		// After the login redirect, the cart tap is repeated. It must toast and return to
		// ManorActivity, and store a cart row for account 100001 with realprice 200.
		logIn("13800000001").tap("加入购物车");
		assertEquals("[已成功加入购物车]", phone.toasts().toString());
		assertEquals(ManorActivity.class, phone.activity().getClass());
		JSONObject cart = row("cart", "goodsName", "布偶猫");
		assertEquals("100001", cart.optString("accountnumber"));
		assertEquals(200, cart.optInt("realprice"));
	}

	@Test
	public void aPetCostingMoreThanTheUserHasIsRefusedBeforeTheDialog() {
		loggedIn("13800000002");
		// Account 100002 must be refused by toast before any confirm dialog opens.
		phone.open(ManorActivity.class).tap("金毛").tap("购买");
		assertEquals("[吾临豆不足，请先充值]", phone.toasts().toString());
		assertFalse(phone.dialogShowing());
	}
}

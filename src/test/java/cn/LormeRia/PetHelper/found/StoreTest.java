/*
 * Drives the number shop through its screens: searching by digits, picking by rule and price
 * range, and the free, seven-digit, special and bomb categories. Each test taps through activities
 * with the inherited phone, then checks what the screen shows and what the server's tables hold
 * afterwards. Those tables are the shopNumbers status, the storageNums owner and the cart rows,
 * along with the bean balance of account 100001. That balance is asserted at 493 whenever nothing
 * was paid, and buying or giving lowers it by the price shown.
 */
package cn.LormeRia.PetHelper.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.found.activity.StoreActivity;
import cn.LormeRia.PetHelper.found.activity.StoreBlastActivity;
import cn.LormeRia.PetHelper.found.activity.StoreDightActivity;
import cn.LormeRia.PetHelper.found.activity.StoreFreeActivity;
import cn.LormeRia.PetHelper.found.activity.StoreSearchActivity;
import cn.LormeRia.PetHelper.found.activity.StoreSpecialActivity;
import cn.LormeRia.PetHelper.mine.activity.common.StorageBoxActivity;

/** 靓号商店: its home, picking by rule, the search results and the four kinds of numbers, each with a trade. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest extends FoundBase {

	/**
	 * Searching "1314" must return numbers holding those digits at the start or the end, and must
	 * leave out 2580147, which lacks them.
	 */
	@Test
	public void theShopSearchesNumbersByTheirDigits() {
		foundTab().tap("商城选号");
		assertEquals(StoreActivity.class, phone.activity().getClass());
		phone.type("store_search_number_txt", "1314").tap("搜索");
		assertEquals(StoreSearchActivity.class, phone.activity().getClass());
		String s = screen();
		// The screen text is passed as the failure message, so a failed check prints everything
		// that was shown.
		assertTrue(s, s.contains("1314520") && s.contains("5201314") && s.contains("8881314") && s.contains("4471314"));
		assertFalse(s, s.contains("2580147"));
	}

	/**
	 * Rule 520 together with the 0-5000 range keeps three numbers holding 520. 1314520 and 5201314
	 * also hold 520 but must be absent, so the filter does more than match digits.
	 */
	@Test
	public void pickingByRuleAndPrice() {
		phone.open(StoreActivity.class).tap("store_select_number_img").tap("520(我爱你)").tap("0-5000").tap("确定");
		assertEquals(StoreSearchActivity.class, phone.activity().getClass());
		String s = screen();
		assertTrue(s, s.contains("7775201") && s.contains("3520999") && s.contains("7418520"));
		assertFalse(s, s.contains("1314520") || s.contains("5201314"));
	}

	@Test
	public void pickingByPriceWhenTheRulesDidNotLoad() {
		// The store opens offline so its rule list cannot load, and 取消 is tapped on what that
		// failure brings up. The network is restored before picking, so only the rules are
		// missing.
		phone.network(false).open(StoreActivity.class).tap("取消").network(true);
		// With no rules loaded, only a price range is chosen, and the search must still reach the
		// results screen.
		phone.tap("store_select_number_img").tap("0-5000").tap("确定");
		assertEquals(StoreSearchActivity.class, phone.activity().getClass());
		assertTrue(screen(), screen().contains("7418520"));
	}

	@Test
	public void buyingOneFoundNumber() {
		// The first 立即购买 is tapped while logged out; logIn then signs in, and the purchase is
		// tapped again.
		phone.open(StoreActivity.class).type("store_search_number_txt", "2580").tap("搜索").tap("2580147").tap("立即购买");
		logIn("13800000001").tap("立即购买");
		assertTrue(screen(), screen().contains("确定购买2580147，总价：88 积分"));
		phone.tap("确定");
		assertTrue(screen().contains("购买成功"));
		// After the sale the shop row is marked sold and the number belongs to account 100001. The
		// balance drops from 493 to 405 (493 - 88).
		assertEquals("sold", row("shopNumbers", "numberid", "2580147").optString("status"));
		assertEquals("100001", row("storageNums", "numberid", "2580147").optString("accountnumber"));
		assertEquals(493 - 88, beans("100001"));
		phone.tap("查看储物箱");
		assertEquals(StorageBoxActivity.class, phone.activity().getClass());
		// Back on the search results, the sold number must no longer be listed.
		phone.back();
		assertFalse(screen().contains("2580147"));
	}

	@Test
	public void takingAFreeNumberCostsNothing() {
		loggedIn("13800000001");
		phone.open(StoreActivity.class).tap("免费靓号");
		assertEquals(StoreFreeActivity.class, phone.activity().getClass());
		phone.tap("3157246").tap("立即领取");
		assertTrue(screen().contains("确定购买3157246吗？免费靓号不扣积分"));
		// After confirming, the follow-up is left with 取消, and the claimed number must be gone
		// from the free list.
		phone.tap("确定").tap("取消");
		assertFalse(screen().contains("3157246"));
		assertEquals("100001", row("storageNums", "numberid", "3157246").optString("accountnumber"));
		// The balance stays at 493, because a free number costs nothing.
		assertEquals(493, beans("100001"));
	}

	@Test
	public void aSevenDigitNumberGoesIntoTheCart() {
		loggedIn("13800000001");
		phone.open(StoreActivity.class).tap("位数靓号");
		assertEquals(StoreDightActivity.class, phone.activity().getClass());
		phone.tap("1314520").tap("加入购物车");
		// toasts() prints as a list, so exactly one toast must have been shown.
		assertEquals("[已成功加入购物车]", phone.toasts().toString());
		assertEquals("100001", row("cart", "goodsName", "1314520").optString("accountnumber"));
	}

	@Test
	public void givingASpecialNumber() {
		loggedIn("13800000001");
		phone.open(StoreActivity.class).tap("特色靓号");
		assertEquals(StoreSpecialActivity.class, phone.activity().getClass());
		String s = phone.tap("我爱你").screen();
		assertTrue(s, s.contains("7418520"));
		assertFalse(s, s.contains("2580147"));
		// Confirming the gift with the recipient and message still blank is refused with a toast.
		phone.tap("7418520").tap("赠送").tap("确定");
		assertEquals("[请补全空白]", phone.toasts().toString());
		// The first 确定 submits the filled form and the second answers a further confirmation.
		phone.type("donate_to_txt", "100003").type("donate_content_txt", "送你个好号").tap("确定").tap("确定");
		assertTrue(screen().contains("已成功赠送给味之坊老板"));
		// The number now belongs to account 100003, and the giver pays 166, leaving 327 (493 -
		// 166).
		assertEquals("100003", row("storageNums", "numberid", "7418520").optString("accountnumber"));
		assertEquals(493 - 166, beans("100001"));
	}

	@Test
	public void buyingSeveralBombNumbersFillsTheCart() {
		loggedIn("13800000001");
		phone.open(StoreActivity.class).tap("炸弹号");
		assertEquals(StoreBlastActivity.class, phone.activity().getClass());
		// The 三连号 filter shows numbers with a run of three equal digits and drops 2345678, which
		// has none.
		String s = phone.tap("三连号").screen();
		assertTrue(s, s.contains("7775201") && s.contains("3520999") && s.contains("1388888"));
		assertFalse(s, s.contains("2345678"));
		// Buying with nothing selected is refused with a toast.
		phone.tap("立即购买");
		assertEquals("[请选择号码]", phone.toasts().toString());
		// The two taps select both numbers, and one purchase then adds both to the cart.
		phone.tap("3520999").tap("1388888").tap("立即购买");
		assertEquals("[已成功加入购物车]", phone.toasts().toString());
		assertEquals("100001", row("cart", "goodsName", "3520999").optString("accountnumber"));
		assertEquals("100001", row("cart", "goodsName", "1388888").optString("accountnumber"));
		// Adding to the cart does not sell the number: its shop status stays empty and the balance
		// stays at 493.
		assertEquals("", row("shopNumbers", "numberid", "1388888").optString("status"));
		assertEquals(493, beans("100001"));
	}
}

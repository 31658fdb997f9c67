/*
 * Covers the cart and order screens for one account, logged in through MineSteps before each test
 * and left on the 我的 tab. Cart rows are found by item text with MineSteps.row and ticked through
 * their cart_checked_img view. Results are checked on screen, in toasts and in the server's cart
 * and orders tables.
 */
package cn.LormeRia.PetHelper.mine;

import static cn.LormeRia.PetHelper.mine.MineSteps.click;
import static cn.LormeRia.PetHelper.mine.MineSteps.held;
import static cn.LormeRia.PetHelper.mine.MineSteps.in;
import static cn.LormeRia.PetHelper.mine.MineSteps.row;
import static cn.LormeRia.PetHelper.mine.MineSteps.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.mine.activity.common.CartActivity;
import cn.LormeRia.PetHelper.mine.activity.common.CreateOrderActivity;

/** 购物车与订单。 */
@RunWith(RobolectricTestRunner.class)
public class CartOrderJobsTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = MineSteps.loggedIn("13800000001");
	}

	@After
	public void tearDown() {
		phone.close();
	}

	/** 购物车：勾一件显示它的合计，全选显示全部件数和总额 */
	@Test
	public void cartShowsTheTotals() {
		phone.tap("购物车");
		AdapterView<?> cart = (AdapterView<?>) phone.find("cart_petlist_listview");
		// The cart starts with two items for this account.
		assertEquals(2, cart.getCount());
		click(phone, in(phone, row(phone, cart, "金毛"), "cart_checked_img"));
		assertTrue(phone.screen().contains("合计：￥150吾临豆"));
		phone.tap("全选");
		// 金毛 alone totals 150 and both items total 3150, so the other item costs 3000.
		assertTrue(phone.screen().contains("共2件 总额：￥3150吾临豆"));
	}

	/** 结算：不勾不行；勾上金毛结算、提交订单：生成待付款的订单，购物车里少了它 */
	@Test
	public void placeAnOrder() {
		phone.tap("购物车").tap("结算");
		assertTrue(phone.toasts().contains("请选择商品"));
		AdapterView<?> cart = (AdapterView<?>) phone.find("cart_petlist_listview");
		click(phone, in(phone, row(phone, cart, "金毛"), "cart_checked_img"));
		phone.tap("结算");
		assertEquals(CreateOrderActivity.class, phone.activity().getClass());
		assertTrue(phone.screen().contains("金毛"));
		phone.tap("提交订单");
		assertTrue(phone.toasts().contains("成功生成订单，我的订单中查看"));
		assertEquals(CartActivity.class, phone.activity().getClass());
		// The same list view is read after returning: it now holds one row, and the server's cart
		// row with id 1 is gone.
		assertEquals(1, cart.getCount());
		assertNull(held(phone, "cart", "id", "1"));
		JSONObject order = held(phone, "orders", "id", "2");
		assertEquals(2, order.optInt("status"));
		// The new order's total equals the price of the one ticked item, 150.
		assertEquals(150, order.optInt("total"));
	}

	/** 我的订单：待付款、已付款、全部三页，订单里有商品；转屏后各页仍是各自的订单 */
	@Test
	public void myOrders() {
		phone.tap("我的订单");
		// The first page, 待付款, has no orders for this account.
		assertTrue(texts(MineSteps.page(phone, "myorder_viewpager")).contains("暂无订单"));
		phone.tap("已付款");
		String paid = texts(MineSteps.page(phone, "myorder_viewpager"));
		assertTrue(paid, paid.contains("订单号：202503050930001") && paid.contains("泰迪") && paid.contains("已付款"));
		phone.tap("全部");
		assertTrue(texts(MineSteps.page(phone, "myorder_viewpager")).contains("泰迪"));
		assertFalse(texts(MineSteps.page(phone, "myorder_viewpager")).contains("暂无订单"));
		// Turning the phone rebuilds the screen and its pages, each keeping its own kind of order.
		phone.tap("已付款");
		// recreate() rebuilds the activity as a rotation would, and settle() lets its pager and
		// fragments come back before the screen is read.
		phone.top().recreate();
		phone.settle();
		String turned = phone.screen();
		// Both the paid order and an empty page's 暂无订单 must appear, so after the rebuild the pages
		// do not all show the same orders.
		assertTrue(turned, turned.contains("订单号：202503050930001") && turned.contains("暂无订单"));
	}
}

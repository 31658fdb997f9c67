/*
 * Robolectric tests of a user's shop: creating one, renaming tabs, editing categories, listing
 * activities, shop info, notice, phone and map, and the gallery. owner logs in as the shop owner
 * and opens the shop screen; most tests start from it, while createAShop and the second half of
 * theShopsActivities open their own phones. The categories and activities helpers look up the two
 * shop lists on the current screen each time they are called. Tests check toasts, screen text,
 * outgoing intents and live server records read with held.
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

import android.content.Intent;
import android.widget.AdapterView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.mine.activity.publish.PublishActivity;
import cn.LormeRia.PetHelper.mine.activity.shop.NewShopActivity;
import cn.LormeRia.PetHelper.mine.activity.shop.ShopActivity;
import cn.LormeRia.PetHelper.mine.activity.shop.ShopEditActivity;
import cn.LormeRia.PetHelper.periphery.activity.AddressDetailActivity;
import cn.LormeRia.PetHelper.periphery.activity.BigPictureActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryDetailActivity;
import cn.LormeRia.PetHelper.utils.UserInfoModel;

/** 我的店铺。店主 13800000002 有店铺 1“宠乐园宠物生活馆”。 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
	/**
	 * Set by owner or by the test itself; tearDown closes whatever phone is stored here last.
	 */
	private Phone phone;

	@After
	public void tearDown() {
		phone.close();
	}

	/** 店主打开我的店铺，在编辑状态（ShopActivity.type 记着，测试后要回到非编辑） */
	private Phone owner() throws Exception {
		phone = MineSteps.loggedIn("13800000002");
		phone.tap("我的店铺");
		// Fails early if the tap did not open ShopActivity.
		assertEquals(ShopActivity.class, phone.activity().getClass());
		return phone;
	}

	private AdapterView<?> categories() {
		// Looked up again on each call so that a rebuilt screen gives the current list.
		return (AdapterView<?>) phone.find("shopping_lsv_left");
	}

	private AdapterView<?> activities() {
		return (AdapterView<?>) phone.find("shopping_lsv_right_listview");
	}

	/** 没有店铺：我的店铺显示创建店铺；填好标志、名称、电话、地址、营业执照保存：建好店铺，进自己的店铺 */
	@Test
	public void createAShop() throws Exception {
		phone = MineSteps.located("13800000001");
		phone.tap("我的店铺");
		assertTrue(phone.screen().contains("您还没有店铺"));
		phone.tap("创建店铺");
		assertEquals(NewShopActivity.class, phone.activity().getClass());
		phone.tap("mine_new_shop_head");
		MineSteps.cameraPicture(phone);
		AdapterView<?> licences = (AdapterView<?>) phone.find("shop_img");
		phone.tap("shop_add_iv");
		MineSteps.cameraPicture(phone);
		click(phone, in(phone, licences.getChildAt(1), "shop_iv_delete"));
		// The second grid child was deleted, leaving only the first licence picture.
		assertEquals(1, licences.getCount());
		phone.tap("shop_add_iv");
		MineSteps.cameraPicture(phone);
		// A new licence picture added after the delete brings the grid to two.
		assertEquals(2, licences.getCount());
		phone.type("shop_name", "豆豆宠物小铺").type("shop_phone", "1380000").tap("保存");
		// A phone number that is too short is reported first; no address has been chosen yet at
		// this point.
		assertTrue(phone.toasts().contains("手机号码格式不正确"));
		// Backing out of the picker a second time keeps the address chosen first.
		phone.type("shop_phone", "13800000001").tap("shop_address").tap("address_choice_location");
		// Opening the address picker again and backing out keeps the address chosen first, which
		// the shopAddress check below confirms.
		phone.tap("shop_address").back().tap("保存");
		assertTrue(phone.toasts().contains("数据上传成功"));
		assertEquals(ShopActivity.class, phone.activity().getClass());
		JSONObject shop = held(phone, "shops", "shopName", "豆豆宠物小铺");
		// The business hours were never typed, so this is the value saved when the form is left as
		// filled.
		assertEquals("09:00-21:00", shop.optString("businessTime"));
		assertEquals("河南省郑州市中原区", shop.optString("shopAddress"));
		assertTrue(MineSteps.served(phone, shop.optString("shopLogo")));
		// The licence picture is stored as a shopPics record of kind licence tied to the new shop
		// id.
		assertEquals("licence", held(phone, "shopPics", "shopId", shop.optString("shopId")).optString("kind"));
		assertEquals(shop.optString("shopId"), UserInfoModel.getShopid());
		// The new shop id is saved both in UserInfoModel and on the account record.
		assertEquals(shop.optString("shopId"), held(phone, "accounts", "accountnumber", "100001").optString("shopId"));
		assertTrue(phone.screen().contains("商品管理"));
	}

	/** 长按标签页名：改名后标签页和服务器都是新名字 */
	@Test
	public void renameATab() throws Exception {
		// A long press on the tab name opens a rename dialog.
		owner().longPress("shopping_data").type("dialog_edit", "店铺介绍").tap("确定");
		assertTrue(phone.toasts().contains("修改成功"));
		assertTrue(phone.screen().contains("店铺介绍"));
		// The renamed menu record belongs to shop 1.
		assertEquals("1", held(phone, "shopMenus", "menuName", "店铺介绍").optString("shopId"));
	}

	/** 编辑状态（之前开过的店铺页不留下接收者）：加分类、改分类名、删分类；固定的分类不能改；保存回到非编辑 */
	@Test
	public void editModeAndCategories() throws Exception {
		owner().tap("店铺相册").back().tap("我的店铺").tap("编辑");
		// Edit mode shows the add button for categories.
		assertTrue(phone.find("shopping_add").isShown());
		phone.tap("shopping_add").type("dialog_edit", "寄养").tap("确定");
		// The new category record is held live, so the rename below can be checked on this same
		// object.
		JSONObject type = held(phone, "shopTypes", "shopTypeName", "寄养");
		assertTrue(texts(categories()).contains("寄养"));
		phone.longPress("寄养").type("dialog_edit", "宠物寄养").tap("确定");
		assertEquals("宠物寄养", type.optString("shopTypeName"));
		phone.longPress("好评榜");
		// A long press on a fixed category shows a refusal toast instead of a rename dialog.
		assertTrue(phone.toasts().contains("固定分类不能删除"));
		click(phone, in(phone, row(phone, categories(), "宠物寄养"), "shop_manager_item_delete_img"));
		phone.tap("确定");
		assertFalse(texts(categories()).contains("宠物寄养"));
		// Deleting removes the category record from the server, not just from the list.
		assertNull(held(phone, "shopTypes", "shopTypeName", "宠物寄养"));
		phone.tap("保存");
		// After saving, the add button on the pager page is hidden again.
		assertFalse(in(phone, MineSteps.page(phone, "shopping_viewpager"), "shopping_add").isShown());
	}

	/** 店铺的活动：店主看好评榜，点开是详情；别人看这个店只有进行中的；自定分类里没有时显示暂无 */
	@Test
	public void theShopsActivities() throws Exception {
		owner();
		assertTrue(texts(activities()).contains("宠物免费体检周"));
		click(phone, row(phone, activities(), "宠物免费体检周"));
		assertEquals(PeripheryDetailActivity.class, phone.activity().getClass());
		phone.back();
		// Category position 3 has no activities, so the empty text is shown.
		phone.item("shopping_lsv_left", 3);
		assertTrue(phone.screen().contains("暂无活动"));
		phone.close();

		phone = MineSteps.loggedIn("13800000001");
		// Opening shop 1 through an Intent with the shopid extra shows it as seen by another user.
		phone.open(new Intent(phone.app, ShopActivity.class).putExtra("shopid", "1"));
		assertFalse(phone.screen().contains("编辑"));
		// Another user sees three activities, none of them the ended one.
		assertEquals(3, activities().getCount());
		assertFalse(texts(activities()).contains("春节宠物寄养"));
		click(phone, row(phone, activities(), "宠物免费体检周"));
		phone.back();
		// Opening a detail and returning leaves the count at three, so the list is not filled
		// twice.
		assertEquals(3, activities().getCount());
	}

	/** 发布活动：今日特惠下发布的活动店铺分类就是今日特惠，类别只选一级 */
	@Test
	public void publishFromTheShop() throws Exception {
		// The publish button is tapped while category position 2 is selected, so that category is
		// carried to the form.
		owner().item("shopping_lsv_left", 2).tap("发布活动");
		assertEquals(PublishActivity.class, phone.activity().getClass());
		assertTrue(phone.screen().contains("今日特惠"));
		// Only a left-hand category item is chosen before confirming, which the picker accepts.
		phone.tap("publish_category_view").item("classfy_lsv_left", 1).tap("确定");
		assertTrue(phone.screen().contains("美食"));
	}

	/** 店铺资料：名称、认证、营业时间、地址、公告、新品；点新品看详情；店主点头部改基本信息（已认证的不能改执照） */
	@Test
	public void shopInfoAndNewArrivals() throws Exception {
		owner().tap("店铺资料");
		String info = texts(MineSteps.page(phone, "shopping_viewpager"));
		// All the checked pieces are joined in one condition, with the page text as message.
		assertTrue(info, info.contains("宠乐园宠物生活馆") && info.contains("认证商家") && info.contains("营业时间：09:00-21:00")
				&& info.contains("郑州市中原区建设西路188号") && info.contains("本周会员洗澡八折。"));
		AdapterView<?> arrivals = (AdapterView<?>) in(phone, MineSteps.page(phone, "shopping_viewpager"), "new_arrivals");
		assertTrue(texts(arrivals).contains("宠物免费体检周"));
		click(phone, row(phone, arrivals, "宠物免费体检周"));
		assertEquals(PeripheryDetailActivity.class, phone.activity().getClass());
		phone.back();
		click(phone, in(phone, MineSteps.page(phone, "shopping_viewpager"), "mine_shopdata_linear"));
		assertEquals(NewShopActivity.class, phone.activity().getClass());
		// The edit form opens filled with the current shop name.
		assertEquals("宠乐园宠物生活馆", ((android.widget.EditText) phone.find("shop_name")).getText().toString());
		phone.tap("shop_add_iv");
		// A verified shop refuses adding licence pictures with a toast.
		assertTrue(phone.toasts().contains("店铺已认证，不能修改"));
	}

	/** 改店铺公告：保存后显示新公告，服务器存下 */
	@Test
	public void editTheNotice() throws Exception {
		owner().tap("店铺资料");
		click(phone, in(phone, MineSteps.page(phone, "shopping_viewpager"), "shop_announcement"));
		assertEquals(ShopEditActivity.class, phone.activity().getClass());
		phone.type("mine_shop_edit", "周末全场九折").tap("保存");
		assertTrue(phone.toasts().contains("修改成功"));
		assertTrue(texts(MineSteps.page(phone, "shopping_viewpager")).contains("周末全场九折"));
		// The new notice is stored on shop 1 as shopNotice.
		assertEquals("周末全场九折", held(phone, "shops", "shopId", "1").optString("shopNotice"));
	}

	/** 打电话：确认后拨号；点地址看地图 */
	@Test
	public void callTheShopAndSeeItOnAMap() throws Exception {
		owner().tap("店铺资料");
		click(phone, in(phone, MineSteps.page(phone, "shopping_viewpager"), "shopdata_phone"));
		// Calling asks for confirmation with the shop's number before dialling.
		assertTrue(phone.screen().contains("是否拨打电话:037166660001"));
		phone.tap("确定");
		Intent call = phone.outside.get(phone.outside.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// Confirming sends ACTION_CALL with a tel URI of that number.
		assertEquals("tel:037166660001", call.getDataString());
		click(phone, in(phone, MineSteps.page(phone, "shopping_viewpager"), "shopdata_detail_location_txt"));
		assertEquals(AddressDetailActivity.class, phone.activity().getClass());
		// The map screen receives the shop's longitude in the addressX extra, compared within
		// 0.0001.
		assertEquals(113.5786, phone.activity().getIntent().getDoubleExtra("addressX", 0), 0.0001);
	}

	/** 相册：编辑状态下加一张（拍照裁剪后上传）、删掉它；再加一张，保存后点它看大图 */
	@Test
	public void theGallery() throws Exception {
		owner().tap("编辑").tap("店铺相册");
		AdapterView<?> grid = (AdapterView<?>) in(phone, MineSteps.page(phone, "shopping_viewpager"), "gallery_grd");
		// While editing, tapping the image of the first grid child starts the camera flow for a
		// new picture.
		click(phone, in(phone, grid.getChildAt(0), "gallery_iv_publish"));
		MineSteps.cameraPicture(phone);
		assertEquals(2, grid.getCount());
		JSONObject pic = held(phone, "shopPics", "shopId", "1");
		// The new picture's bigPic path must be available from the fake server.
		assertTrue(MineSteps.served(phone, pic.optString("bigPic")));
		click(phone, in(phone, grid.getChildAt(1), "gallery_delete"));
		assertEquals(1, grid.getCount());
		// Deleting the picture also removes its shopPics record.
		assertNull(held(phone, "shopPics", "shopId", "1"));
		click(phone, in(phone, grid.getChildAt(0), "gallery_iv_publish"));
		MineSteps.cameraPicture(phone);
		phone.tap("保存");
		// After another picture is added and the page saved, the grid counts one item.
		assertEquals(1, grid.getCount());
		click(phone, in(phone, grid.getChildAt(0), "gallery_iv_publish"));
		// Once saved, tapping the first child opens the big-picture viewer instead of the camera.
		assertEquals(BigPictureActivity.class, phone.activity().getClass());
	}
}

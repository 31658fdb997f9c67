/*
 * Robolectric tests of publishing a nearby activity and of managing published ones. There is no
 * @Before, so each test builds its own Phone through MineSteps.loggedIn or located and stores it
 * in the field; tearDown closes whichever phone is left there. Tests fill the publish form, walk
 * the picture paths (camera, gallery with crop, saved pictures), and drive the management tabs,
 * then check toasts, the top activity, outgoing intents and JSON records fetched from the server
 * store with held. Records returned by held are the live ones, so a test can change server data
 * with put, and a record read early shows later server updates.
 */
package cn.LormeRia.PetHelper.mine;

import static cn.LormeRia.PetHelper.mine.MineSteps.click;
import static cn.LormeRia.PetHelper.mine.MineSteps.held;
import static cn.LormeRia.PetHelper.mine.MineSteps.in;
import static cn.LormeRia.PetHelper.mine.MineSteps.list;
import static cn.LormeRia.PetHelper.mine.MineSteps.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.dataBase.FileManager;
import cn.LormeRia.PetHelper.mine.activity.publish.ChangeActivity;
import cn.LormeRia.PetHelper.mine.activity.publish.ChoiceImageActivity;
import cn.LormeRia.PetHelper.mine.activity.publish.PublishActivity;
import cn.LormeRia.PetHelper.mine.activity.publish.PublishShopActivity;
import cn.LormeRia.PetHelper.mine.activity.shop.NewShopActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryDetailActivity;

/** 周边活动的发布与发布管理。 */
@RunWith(RobolectricTestRunner.class)
public class PublishJobsTest {
	/**
	 * Each test must assign this before tearDown runs, because tearDown calls close on it without
	 * a null check.
	 */
	private Phone phone;

	@After
	public void tearDown() {
		phone.close();
	}

	/** 我的 → 发布，填好各项、拍一张照片，发布（断网失败后再发）：扣吾临豆（先用赠送的），活动带着图片存下，图片也存在手机里 */
	@Test
	public void publishAnActivity() throws Exception {
		// Tests that pick an address with address_choice_location start from located; those that
		// do not start from loggedIn.
		phone = MineSteps.located("13800000001");
		JSONObject me = held(phone, "accounts", "accountnumber", "100001");
		// Bean balance before publishing, the baseline for the deduction checked at the end.
		int beans = phone.server.store().beans(me);
		phone.tap("发布").type("publish_title", "周末宠物集市").tap("publish_time_txt");
		MineSteps.pressOk(phone);
		// The category is chosen by list position: left row 14, then right row 0; the assertion
		// below expects this pair to store prodType2 59.
		phone.tap("publish_category_view").item("classfy_lsv_left", 14).item("classfy_lsv_right", 0).tap("确定");
		// Backing out of the picker a second time keeps the address chosen first.
		phone.tap("publish_position_view").tap("address_choice_location").tap("publish_position_view").back();
		phone.tap("publish_describe_txt").type("publish_edit_context_txt", "带上狗狗来交换玩具。").tap("确定");
		phone.tap("publish_hint_txt").type("publish_edit_context_txt", "请给狗狗系好牵引绳。").tap("确定");
		phone.type("publish_total_integral_input_txt", "100").type("publish_singlechick_input_txt", "2");
		phone.tap("publish_iv_add");
		MineSteps.cameraPicture(phone);
		// A publish that fails offline can be sent again.
		phone.network(false).tap("publish_ok").tap("取消").network(true);
		phone.tap("publish_ok");
		assertTrue(phone.toasts().contains("发布成功"));
		// A successful publish leaves the form and returns to MainActivity.
		assertEquals(MainActivity.class, phone.activity().getClass());
		JSONObject act = held(phone, "activities", "prodTitle", "周末宠物集市");
		assertEquals(59, act.getInt("prodType2"));
		assertEquals("河南省郑州市中原区", act.getString("areaDetail"));
		assertEquals(1, act.getJSONArray("pics").length());
		// The address image named in the record must be available from the fake server.
		assertTrue(MineSteps.served(phone, act.getString("simpleAddress")));
		// me was read before publishing, yet shows the server's pubScore of 0, because held
		// returns the live record.
		assertEquals(0, me.getInt("pubScore"));
		assertEquals(beans - 70, phone.server.store().beans(me));
		// Exactly one saved image means the failed attempt and the retry together leave a single
		// file on external storage.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "data/1158/images").list().length);
	}

	/** 从相册选一张图，裁剪后出现在图片格里，删除图标去掉它 */
	@Test
	public void pickAPictureFromTheGallery() throws Exception {
		phone = MineSteps.loggedIn("13800000001");
		phone.tap("发布").tap("publish_iv_add").tap("从相册选择");
		// The first outgoing intent is the gallery pick; picture answers it, and the app then
		// sends a crop intent recorded at index 1.
		assertEquals(Intent.ACTION_PICK, phone.outside.get(0).getAction());
		phone.picture();
		Intent crop = phone.outside.get(1);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop works on the URI that the answered pick returned.
		assertEquals("content://media/external/images/media/1", crop.getData().toString());
		// The second picture call answers the crop, which adds the picture to the upload grid.
		phone.picture();
		GridView grid = (GridView) phone.find("gv_upload");
		assertEquals(1, grid.getAdapter().getCount());
		phone.tap("iv_publish_delete");
		// The grid reference was taken once, so the count reflects the delete without a new
		// lookup.
		assertEquals(0, grid.getAdapter().getCount());
	}

	/** 没有店铺的用户点店铺分类：问要不要去创建店铺，确定开建店页；有店铺的用户从店铺的分类里选 */
	@Test
	public void chooseTheShopCategory() throws Exception {
		phone = MineSteps.loggedIn("13800000001");
		phone.tap("发布").tap("publish_shop_view");
		// A user with no shop gets a prompt instead of the shop category list.
		assertTrue(phone.screen().contains("您目前还没有自己的店铺,是否去创建店铺"));
		phone.tap("确定");
		assertEquals(NewShopActivity.class, phone.activity().getClass());
		// The first phone is closed by hand before the field is reassigned; tearDown closes only
		// the second.
		phone.close();

		phone = MineSteps.loggedIn("13800000002");
		phone.tap("发布").tap("publish_shop_view");
		assertEquals(PublishShopActivity.class, phone.activity().getClass());
		phone.item("publish_shop_lv", 0);
		// Picking a shop category returns to the form, which then shows the chosen category name.
		assertEquals(PublishActivity.class, phone.activity().getClass());
		assertTrue(phone.screen().contains("洗护套餐"));
	}

	/** 活动详情：按返回存下草稿，再开时是草稿；空内容不能确定 */
	@Test
	public void writeTheDetailsKeepsADraft() throws Exception {
		phone = MineSteps.loggedIn("13800000001");
		phone.tap("发布").tap("publish_describe_txt").type("publish_edit_context_txt", "先写一半").back();
		// Backing out keeps the text as a draft while the form still shows its unfilled prompt.
		assertTrue(phone.screen().contains("请填写"));
		phone.tap("publish_describe_txt");
		assertTrue(phone.screen().contains("先写一半"));
		// Clearing the draft and confirming is refused with a toast rather than saving empty text.
		phone.type("publish_edit_context_txt", "").tap("确定");
		assertTrue(phone.toasts().contains("请输入内容"));
	}

	/** 表单不全时不发布：逐项提示 */
	@Test
	public void publishRefusesAnIncompleteForm() throws Exception {
		phone = MineSteps.loggedIn("13800000001");
		phone.tap("发布").tap("publish_ok");
		// Pictures are checked first: with none attached, the title is not yet reported.
		assertTrue(phone.toasts().contains("最少上传1张图片，最多3张!"));
		phone.tap("publish_iv_add");
		MineSteps.cameraPicture(phone);
		phone.tap("publish_ok");
		// With one picture attached, the next missing field reported is the title.
		assertTrue(phone.toasts().contains("请填写活动主题"));
		phone.type("publish_title", "周末宠物集市").tap("publish_time_txt");
		MineSteps.pressOk(phone);
		// Confirming the category picker without choosing items is enough to move past the
		// category check.
		phone.tap("publish_category_view").tap("确定").tap("publish_ok");
		// The address is the next field reported, and the form stays open.
		assertTrue(phone.toasts().contains("请选择活动地址"));
		assertEquals(PublishActivity.class, phone.activity().getClass());
	}

	/** 我的 → 发布管理：三个标签页；审核通过的有操作按钮，点一行看详情 */
	@Test
	public void manageMyPublishedActivities() throws Exception {
		phone = MineSteps.loggedIn("13800000002");
		phone.tap("发布管理");
		// List on the first tab of the management pager, the tab of approved activities.
		AdapterView<?> passed = list(phone, "publish_viewpager", "publish_listview");
		View r = row(phone, passed, "宠物免费体检周");
		assertTrue(MineSteps.texts(r).contains("浏览216"));
		// Approved rows show their action buttons, here the delete control.
		assertTrue(in(phone, r, "exercise_delect_layout").isShown());
		click(phone, r);
		assertEquals(PeripheryDetailActivity.class, phone.activity().getClass());
		phone.back().tap("审核中");
		// The pending-review tab has no rows and shows its empty text.
		assertTrue(MineSteps.texts(MineSteps.page(phone, "publish_viewpager")).contains("暂无活动"));
		// Turning the phone rebuilds the tabs, each with its own activities.
		phone.top().recreate();
		phone.settle();
		// After recreate, both the approved row and the empty text of the other tab must still be
		// on screen.
		assertTrue(phone.screen(), phone.screen().contains("宠物免费体检周") && phone.screen().contains("暂无活动"));
	}

	/** 删除：确认后服务器上删去，这一行不见了 */
	@Test
	public void deleteAnActivity() throws Exception {
		phone = MineSteps.loggedIn("13800000002");
		phone.tap("发布管理");
		AdapterView<?> passed = list(phone, "publish_viewpager", "publish_listview");
		click(phone, in(phone, row(phone, passed, "宠物摄影特价"), "exercise_delect_layout"));
		assertTrue(phone.screen().contains("确认删除活动信息!"));
		phone.tap("确定");
		assertTrue(phone.toasts().contains("删除成功"));
		// Deletion keeps the server record and sets its prodStatus to 3, while the row leaves the
		// list.
		assertEquals(3, held(phone, "activities", "prodId", "1012").getInt("prodStatus"));
		assertFalse(MineSteps.texts(passed).contains("宠物摄影特价"));
	}

	/** 停止：服务器上停下，按钮成了启用；停止的活动点启用进修改页 */
	@Test
	public void stopAndRestartAnActivity() throws Exception {
		phone = MineSteps.loggedIn("13800000002");
		phone.tap("发布管理");
		AdapterView<?> passed = list(phone, "publish_viewpager", "publish_listview");
		click(phone, in(phone, row(phone, passed, "猫咪领养日"), "exercise_stop_layout"));
		// Stopping sets prodStatus to 0 on the server.
		assertEquals(0, held(phone, "activities", "prodId", "1009").getInt("prodStatus"));
		// The row is looked up again so its updated text is read.
		View r = row(phone, passed, "猫咪领养日");
		assertTrue(MineSteps.texts(r).contains("启用"));
		// On a stopped row the same control now opens ChangeActivity instead of stopping.
		click(phone, in(phone, r, "exercise_stop_layout"));
		assertEquals(ChangeActivity.class, phone.activity().getClass());
	}

	/** 修改：原有的图载入，吾临豆不加，重选地址，确定：服务器上改好、不扣豆、图还在 */
	@Test
	public void editAnActivity() throws Exception {
		phone = MineSteps.located("13800000001");
		JSONObject me = held(phone, "accounts", "accountnumber", "100001");
		int beans = phone.server.store().beans(me);
		// Writing to the live record gives the activity a totalScore of 20 before the edit screen
		// loads it.
		held(phone, "activities", "prodId", "1003").put("totalScore", 20);
		phone.tap("发布管理");
		AdapterView<?> passed = list(phone, "publish_viewpager", "publish_listview");
		click(phone, in(phone, row(phone, passed, "春季童装满200减50"), "exercise_edit_layout"));
		assertEquals(ChangeActivity.class, phone.activity().getClass());
		// The activity's one stored picture is loaded into the upload grid.
		assertEquals(1, ((GridView) phone.find("gv_upload")).getAdapter().getCount());
		phone.tap("publish_change_address").tap("address_choice_location").tap("publish_change_ok");
		// Only the package is compared: after saving, the top screen may be any activity in the
		// publish package.
		assertEquals(PublishActivity.class.getPackage(), phone.activity().getClass().getPackage());
		JSONObject act = held(phone, "activities", "prodId", "1003");
		// totalScore stays 20 because no beans were added, and the balance check below shows none
		// were charged.
		assertEquals(20, act.getInt("totalScore"));
		assertEquals("河南省郑州市中原区", act.getString("areaDetail"));
		// The stored picture path is kept unchanged after the edit.
		assertEquals("/upload/act/1003.png", act.getJSONArray("pics").getString(0));
		assertEquals(beans, phone.server.store().beans(me));
	}

	/** 修改页：剩余吾临豆清空时加、减、确定都有提示，选地址时返回保留原地址，断网保存失败后能再确定；断网时载入失败，页面关上 */
	@Test
	public void editCopesWithAnEmptyAmountACancelledPickerAndFailures() throws Exception {
		phone = MineSteps.located("13800000001");
		held(phone, "activities", "prodId", "1003").put("totalScore", 20);
		phone.tap("发布管理");
		AdapterView<?> passed = list(phone, "publish_viewpager", "publish_listview");
		click(phone, in(phone, row(phone, passed, "春季童装满200减50"), "exercise_edit_layout"));
		// The surplus field is read directly so its text can be saved and restored later.
		android.widget.TextView amount = (android.widget.TextView) phone.find("publish_change_surplus");
		String given = amount.getText().toString();
		phone.type("publish_change_surplus", "").tap("change_minus");
		// With the field empty, minus is refused with a toast.
		assertTrue(phone.toasts().contains("本次投入吾临豆不能少于剩余吾临豆"));
		phone.tap("publish_change_ok");
		// Saving with the field empty is refused as well.
		assertTrue(phone.toasts().contains("请填写剩余吾临豆"));
		phone.tap("change_add");
		// From an empty field, add gives 1, so empty behaves as 0 here.
		assertEquals("1", amount.getText().toString());
		// The original amount is put back so that saving can succeed later.
		phone.type("publish_change_surplus", given);
		phone.tap("publish_change_address").tap("address_choice_location").tap("publish_change_address").back();
		// Cancelling the second picker keeps the chosen address and shows no location failure
		// toast.
		assertFalse(phone.toasts().contains("网络状态不稳定，获取定位信息失败"));
		// Saving offline fails, cancel closes the prompt, and saving again online succeeds.
		phone.network(false).tap("publish_change_ok").tap("取消").network(true).tap("publish_change_ok");
		assertEquals("河南省郑州市中原区", held(phone, "activities", "prodId", "1003").getString("areaDetail"));
		// A successful save closes the edit screen.
		assertFalse(phone.activity() instanceof ChangeActivity);
		phone.network(false);
		click(phone, in(phone, row(phone, passed, "春季童装满200减50"), "exercise_edit_layout"));
		// Offline, loading the activity for editing fails and the edit screen closes instead of
		// staying open.
		assertFalse(phone.activity() instanceof ChangeActivity);
	}

	/** 申请摇一摇：确认后提交，按钮成了申请审核中且不能再点 */
	@Test
	public void applyForShake() throws Exception {
		phone = MineSteps.loggedIn("13800000001");
		phone.tap("发布管理");
		AdapterView<?> passed = list(phone, "publish_viewpager", "publish_listview");
		click(phone, in(phone, row(phone, passed, "男装换季清仓"), "exercise_shake_layout"));
		phone.tap("确定");
		assertTrue(phone.toasts().contains("提交申请成功"));
		// Applying sets isShark to 2 on the server.
		assertEquals(2, held(phone, "activities", "prodId", "1005").getInt("isShark"));
		// The row is looked up again to read the rebound control.
		View shake = in(phone, row(phone, passed, "男装换季清仓"), "exercise_shake_layout");
		assertTrue(MineSteps.texts(shake).contains("申请审核中"));
		// The control shows the pending text and is disabled, so a second application cannot be
		// sent.
		assertFalse(shake.isEnabled());
	}

	/** 加图菜单里“从已上传图片中选择”：列出手机里存的图，选一张，回到发布页图片格里 */
	@Test
	public void pickAPictureSavedOnThePhone() throws Exception {
		phone = MineSteps.loggedIn("13800000001");
		// A PNG is saved as a Base64 string under the file manager's storage, giving the chooser
		// one picture to list.
		FileManager.saveSDFile("1.jpg", java.util.Base64.getEncoder().encodeToString(Phone.PNG));
		phone.tap("发布").tap("publish_iv_add").tap("从已上传图片中选择");
		assertEquals(ChoiceImageActivity.class, phone.activity().getClass());
		// Picking the first grid item and confirming returns to the form with one picture in the
		// grid.
		phone.item("choice_grid", 0).tap("choice_ok");
		assertEquals(PublishActivity.class, phone.activity().getClass());
		assertEquals(1, ((GridView) phone.find("gv_upload")).getAdapter().getCount());
	}
}

/*
 * Tests the 周边 home and the screens it opens: the paged activity list, the type tabs, a change of
 * city, the carousel adverts, the category screens and their filters, the filter screen, keyword
 * search with its history, the coming-soon screen, a coupon list and the subcategory search. The
 * data comes from the fake server store. Some tests first add activities by copying an existing
 * row and changing prodId, title and one sort field, so that the copies keep the source row's city
 * and category. pull() with a positive distance refreshes a list, and with a negative distance it
 * loads the next page.
 */
package cn.LormeRia.PetHelper.periphery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.found.activity.StoreActivity;
import cn.LormeRia.PetHelper.login.LoginActivity;
import cn.LormeRia.PetHelper.periphery.activity.AddressChoiceActivity;
import cn.LormeRia.PetHelper.periphery.activity.DiagramActivity;
import cn.LormeRia.PetHelper.periphery.activity.InitActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryClassifySearchActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryDetailActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripheryScreenActivity;
import cn.LormeRia.PetHelper.periphery.activity.PeripherySearchResultActivity;
import cn.LormeRia.PetHelper.periphery.activity.PreferentialActivity;
import cn.LormeRia.PetHelper.utils.UserLocation;
import cn.LormeRia.PetHelper.widget.UseRuleWebViewActivity;

/** The 周边 home, its lists and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class PeripheryHomeTest extends PeripheryBase {

	@Test
	public void listRefreshesAndLoadsUpToThreePages() throws Exception {
		assertTrue(phone.screen(), phone.screen().contains("宠物免费体检周"));
		assertFalse(phone.screen().contains("宠物摄影特价"));
		// 30 more activities in 郑州: a pull down shows them, pulls up add pages 2 and 3, then the cap
		for (int i = 0; i < 30; i++) {
			JSONObject a = new JSONObject(row("activities", "prodId", "1012").toString());
			phone.server.store().table("activities").add(a.put("prodId", "30" + i).put("prodTitle", "新活动" + i)
					.put("createTime", "2026-01-01 10:" + (10 + i) + ":00"));
		}
		phone.pull("periphery_refresh_layout", 600);
		// The checks fit ten rows a page with the newest first. A refresh shows 新活动29 down to
		// 新活动20, page two adds 19 to 10, and page three adds 9 to 0. That fills three pages with
		// the new rows, so the original activity drops out of the list.
		assertTrue(phone.screen().contains("新活动29"));
		assertFalse(phone.screen().contains("新活动19"));
		phone.pull("periphery_refresh_layout", -600);
		assertTrue(phone.screen().contains("新活动19"));
		phone.pull("periphery_refresh_layout", -600);
		assertTrue(phone.screen().contains("新活动9"));
		assertFalse(phone.screen().contains("宠物免费体检周"));
		phone.pull("periphery_refresh_layout", -600);
		// A fourth pull-up loads no more rows and shows a toast that points to the filter screen,
		// so the list stops at three pages.
		assertEquals("[请您到筛选查看更多数据！]", phone.toasts().toString());
	}

	@Test
	public void tabsListOneTypeOnly() {
		phone.tap("periphery_vp_food");
		// Choosing a tab selects it, deselects 全部 and lists only activities of that type.
		assertTrue(phone.find("periphery_vp_food").isSelected());
		assertFalse(phone.find("periphery_vp_all").isSelected());
		String s = phone.screen();
		assertTrue(s, s.contains("火锅双人套餐八折") && s.contains("夜市美食节"));
		assertFalse(s.contains("宠物免费体检周"));
	}

	@Test
	public void changeCityReloadsTheHomeForIt() {
		// Typing the city in pinyin filters the city list. Choosing a city returns to
		// MainActivity, stores the city in UserLocation and reloads the home, where the label
		// shows the name without 市.
		phone.tap("periphery_location_txt").type("chose_search_city_txt", "xian");
		assertFalse(phone.screen().contains("北京市"));
		phone.tap("西安市");
		assertEquals(MainActivity.class, phone.activity().getClass());
		assertEquals("西安市", UserLocation.getUser_city());
		String s = phone.screen();
		assertTrue(s, s.contains("periphery_location_txt: 西安") && s.contains("回民街美食节"));
		assertFalse(s.contains("宠物免费体检周") || s.contains("美食特惠"));
		// no 服饰 in 西安: the placeholder; back to 全部: the list again
		phone.tap("periphery_vp_clothes");
		assertTrue(phone.screen().contains("暂无活动"));
		phone.tap("periphery_vp_all");
		assertTrue(phone.screen().contains("回民街美食节"));
		assertFalse(phone.screen().contains("暂无活动"));
	}

	@Test
	public void carouselAdvertsOpenDetailJobsPageAndLink() {
		// Each carousel item opens a different kind of target. Item 0 opens an activity detail,
		// item 2 opens a web page, and item 3 opens DiagramActivity with a link built on the fake
		// server's URL. The category screen's own carousel is checked last.
		phone.item("viewpager_carousel_diagram_view", 0).tap("viewpager_carousel_diagram_view");
		assertEquals(PeripheryDetailActivity.class, phone.activity().getClass());
		assertTrue(phone.screen().contains("宠物免费体检周"));
		phone.back().item("viewpager_carousel_diagram_view", 2).tap("viewpager_carousel_diagram_view");
		assertEquals(UseRuleWebViewActivity.class, phone.activity().getClass());
		assertTrue(phone.screen().contains("招贤纳士"));
		phone.back().item("viewpager_carousel_diagram_view", 3).tap("viewpager_carousel_diagram_view");
		assertEquals(DiagramActivity.class, phone.activity().getClass());
		assertEquals(phone.server.url() + "/wenan/jiankangjiangzuo.html",
				phone.activity().getIntent().getStringExtra("link"));
		// the category screen's own carousel: the shop advert
		phone.back().tap("periphery_food").item("viewpager_carousel_diagram_view", 1).tap("viewpager_carousel_diagram_view");
		assertEquals(StoreActivity.class, phone.activity().getClass());
	}

	@Test
	public void categoryListRefinesByClassDistanceAndOrder() {
		phone.tap("periphery_food");
		assertEquals(PeripheryScreenActivity.class, phone.activity().getClass());
		assertTrue(phone.screen().contains("screen_title_txt: 美食"));
		phone.tap("screen_hot_layout");
		// Hot order is checked through text position in the dump, which places the night-market
		// activity above the hotpot one.
		assertTrue(phone.screen(), phone.screen().indexOf("夜市美食节") < phone.screen().indexOf("火锅双人套餐八折"));
		// Picks row 1 of the area list and row 0 of its right-hand list. That narrows the list to
		// the hotpot activity.
		phone.tap("screen_classify_layout").item("chose_location_area_liseview", 1).item("chose_location_arearight_listview", 0);
		String s = phone.screen();
		assertTrue(s, s.contains("火锅双人套餐八折") && !s.contains("夜市美食节"));
		// 9.8 km away: gone within 5 km, back with 全部
		phone.tap("screen_periphery_layout").tap("5000米");
		assertFalse(phone.screen().contains("火锅双人套餐八折"));
		phone.tap("screen_periphery_layout").tap("全部").tap("火锅双人套餐八折");
		assertEquals(PeripheryDetailActivity.class, phone.activity().getClass());
	}

	@Test
	public void categoryFilterChangeStartsAgainFromPageOne() throws Exception {
		// Adds 25 copies of activity 1011 with goodCount set from 0 to 24. The newest copy, 美食节24,
		// sits beyond the first page until a pull-up loads the next one.
		for (int i = 0; i < 25; i++) {
			JSONObject a = new JSONObject(row("activities", "prodId", "1011").toString());
			phone.server.store().table("activities").add(a.put("prodId", "40" + i).put("prodTitle", "美食节" + i).put("goodCount", i));
		}
		phone.tap("periphery_food");
		assertFalse(phone.screen().contains("美食节24"));
		phone.pull("screen_refresh_layout", -600);
		assertTrue(phone.screen().contains("美食节24"));
		// Changing the order reloads from page one sorted by likes. Page one now holds the copy
		// with 24 likes but not the one with 0.
		phone.tap("screen_hot_layout");
		String s = phone.screen();
		assertTrue(s, s.contains("夜市美食节") && s.contains("美食节24") && !s.contains("美食节0"));
	}

	@Test
	public void filterScreenOpensTheChosenCategoriesNearby() {
		phone.tap("periphery_screen_img").tap("condition_location_layout");
		assertEquals(AddressChoiceActivity.class, phone.activity().getClass());
		phone.back().tap("美食").tap("宠物").tap("condition_m2000_btn").tap("condition_sure_btn");
		assertEquals(PeripheryScreenActivity.class, phone.activity().getClass());
		// Only MainActivity and the category screen remain, so the filter screen closes itself
		// when it opens the result.
		assertEquals(2, phone.stack.size());
		String s = phone.screen();
		// within 5 km of 中原区: the pet activities at 建设西路, not the far food ones
		assertTrue(s, s.contains("猫咪领养日") && s.contains("宠物免费体检周"));
		assertFalse(s.contains("火锅双人套餐八折") || s.contains("男装换季清仓"));
	}

	@Test
	public void keywordSearchKeepsAndClearsHistory() {
		// The search for 宠物 also finds an activity whose title lacks the word, and it leaves out
		// the food ones. A search that matches nothing shows the no-event view.
		phone.tap("periphery_title_search_layout").type("periphery_search_txt", "宠物").tap("periphery_search_search_txt");
		assertEquals(PeripherySearchResultActivity.class, phone.activity().getClass());
		String s = phone.screen();
		assertTrue(s, s.contains("宠物免费体检周") && s.contains("黄河风景区一日游"));
		assertFalse(s.contains("火锅双人套餐八折"));
		phone.type("search_result_search_txt", "大盘鸡").tap("search_result_search_btn");
		assertTrue(phone.screen().contains("periphery_search_result_noevent_txt"));
		phone.back().back().tap("periphery_title_search_layout");
		// The earlier search word is kept as history on the search page. Tapping the listed word
		// 快餐 runs a search with it, and the history delete with 确定 removes 宠物 from the page.
		assertTrue(phone.screen().contains("宠物"));
		phone.tap("快餐");
		assertTrue(phone.screen().contains("search_result_search_txt: 快餐"));
		phone.back().tap("periphery_search_near_delect").tap("确定");
		assertTrue(phone.back().tap("periphery_title_search_layout").screen().indexOf("宠物") < 0);
	}

	@Test
	public void emptySearchWordIsRefused() {
		// A word of spaces alone counts as empty.
		phone.tap("periphery_title_search_layout").type("periphery_search_txt", "  ").tap("periphery_search_search_txt");
		assertEquals("[请输入要搜索的内容]", phone.toasts().toString());
	}

	@Test
	public void comingSoonScreen() {
		phone.tap("periphery_wulin");
		assertEquals(InitActivity.class, phone.activity().getClass());
		// The coming-soon screen first shows a dialog. Only after 2000 ms does its text appear.
		assertTrue(phone.dialogShowing());
		String s = phone.waitMs(2000).screen();
		assertTrue(s, s.contains("吾临争霸") && s.contains("╯□╰正在开发中，敬请期待"));
	}

	@Test
	public void couponListOfOneTypeWithPublish() {
		phone.tap("美食特惠");
		assertEquals(PreferentialActivity.class, phone.activity().getClass());
		String s = phone.screen();
		// The coupon list is limited to one type. 发布 sends a logged-out user to LoginActivity.
		assertTrue(s, s.contains("bar_title: 美食特惠") && s.contains("火锅双人套餐八折") && s.contains("甜品店新品试吃"));
		assertFalse(s.contains("宠物免费体检周"));
		phone.tap("发布");
		assertEquals(LoginActivity.class, phone.activity().getClass());
	}

	@Test
	public void subCategorySearchExpandsAndFilters() {
		phone.tap("periphery_all");
		assertEquals(PeripheryClassifySearchActivity.class, phone.activity().getClass());
		// The subcategory list starts collapsed. 查看更多 reveals more entries and 收起, and choosing 美食
		// filters the list and collapses it again.
		assertFalse(phone.screen().contains("生活"));
		phone.tap("查看更多");
		assertTrue(phone.screen().contains("生活") && phone.screen().contains("收起"));
		phone.tap("美食");
		String s = phone.screen();
		assertTrue(s, s.contains("夜市美食节") && !s.contains("宠物免费体检周"));
		assertTrue(s.contains("查看更多"));
	}
}

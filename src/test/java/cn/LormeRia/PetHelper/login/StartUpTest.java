/*
 * Checks the first run on a fresh Phone: the splash screen, the introduction after 1.5 seconds,
 * and the main screen after tapping the introduction's last page. It then opens each bottom tab
 * and checks one text it shows.
 */
package cn.LormeRia.PetHelper.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.common.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		phone = new Phone();
	}

	@After
	public void tearDown() {
		phone.close();
	}

	@Test
	public void firstRunShowsTheIntroductionThenTheFourTabsWithTheirContent() {
		phone.launch();
		assertEquals(MainSkipActivity.class, phone.activity().getClass());
		phone.waitMs(1500);
		assertEquals(IntroductionActivity.class, phone.activity().getClass());
		phone.item("viewpager_intro", 3).tap("viewpager_intro");
		assertEquals(MainActivity.class, phone.activity().getClass());
		// The splash and introduction must be finished, leaving one entry in phone.stack.
		assertEquals(1, phone.stack.size());
		assertTrue(phone.screen(), phone.screen().contains("宠物免费体检周"));
		assertTrue(phone.tap("linear_main_found").screen().contains("宠物庄园"));
		assertTrue(phone.tap("linear_main_mine").screen().contains("未登录"));
		assertTrue(phone.tap("linear_main_supply").screen().contains("本月收入"));
	}
}

/*
 * Checks the 我的团队 screen and the record screens below it, reached by logging in the seeded user
 * 100001 and tapping through rows. Each test starts from the MyTeam screen that setUp opens and
 * closes the phone afterwards. Assertions read the visible texts of the screen, where some views
 * appear as lines of the form "idname: text", or read single views by their id name.
 */
package cn.LormeRia.PetHelper.wealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.LormeRia.PetHelper.Phone;
import cn.LormeRia.PetHelper.wealth.activity.MyTeam;
import cn.LormeRia.PetHelper.wealth.activity.MyTeamMineRecord;
import cn.LormeRia.PetHelper.wealth.activity.MyTeamMineRecordDayDetail;
import cn.LormeRia.PetHelper.wealth.activity.MyTeamMineRecordDetail;

/** My team, my records, a member's records, month, day and events. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
	private Phone phone;

	@Before
	public void setUp() throws Exception {
		// loggedIn logs in through the login screen that the recharge button opens while logged
		// out, so the team block is tapped as a logged-in user.
		phone = Session.loggedIn();
		phone.tap("myfortune_myteam_layout");
		assertEquals(MyTeam.class, phone.activity().getClass());
	}

	@After
	public void tearDown() {
		phone.close();
	}

	/**
	 * Keeps only the digits before parsing, so "贡献值：25" gives 25 and "-5" gives 5; a text with no
	 * digits makes parseInt throw.
	 */
	private int number(String text) {
		return Integer.parseInt(text.replaceAll("\\D", ""));
	}

	@Test
	public void teamShowsTheOwnSummaryAndTheFirstLevelMembers() {
		String screen = phone.screen();
		assertTrue(screen, screen.contains("豆豆妈\n") && screen.contains("会员号：100001\n") && screen.contains("团队成员：2\n"));
		assertTrue(screen, screen.contains("一级成员团队:2\n"));
		assertTrue(screen, screen.contains("宠乐园店长\n") && screen.contains("味之坊老板\n"));
		// Sums the month figure of every first-level member row shown, e.g. rows of 30 and 40 give
		// 70, which must equal the own summary's team month figure.
		int members = 0;
		for (String line : screen.split("\n")) {
			if (line.startsWith("wealth_my_group_count_month_integral: ")) {
				members += number(line);
			}
		}
		assertEquals(members, number(Session.text(phone, "wealth_my_group_mine_month_integral_tv")));
	}

	@Test
	public void ownRecordsAddTodaysValueToTheTotalAndToTheNewestMonth() {
		phone.item("wealth_my_lv", 0);
		assertEquals(MyTeamMineRecord.class, phone.activity().getClass());
		assertEquals("我", Session.text(phone, "bar_title"));
		assertEquals("110", Session.text(phone, "my_team_mine_record_integral"));
		assertEquals("推荐人：", Session.text(phone, "my_team_mine_record_recommended"));
		String months = Session.pageTexts(phone, "my_team_record_viewpager");
		// The first month page is headed by the current two-digit month, e.g. "03月", followed by
		// its 总贡献值 line.
		assertTrue(months, months.startsWith(new SimpleDateFormat("MM").format(new Date()) + "月\n总贡献值："));
		// Tapping the 团队记录 tab moves the pager, and pageTexts reads whichever page now sits at the
		// current item's offset.
		assertTrue(Session.pageTexts(phone.tap("团队记录"), "my_team_record_viewpager").contains("团队贡献值："));
		// Turning the phone rebuilds both pages: the own months and the team's records.
		phone.top().recreate();
		phone.settle();
		assertTrue(phone.screen(), phone.screen().contains("总贡献值：") && phone.screen().contains("团队贡献值："));
	}

	@Test
	public void aMembersRecordsShowTheirFiguresWithoutToday() {
		// Row 0 of the member list is member 100002, whose recommender is the logged-in user
		// 100001.
		phone.item("wealth_my_group_lv", 0);
		assertEquals("一级团队成员", Session.text(phone, "bar_title"));
		assertEquals("会员号：100002", Session.text(phone, "my_team_mine_record_number"));
		assertEquals("推荐人：100001", Session.text(phone, "my_team_mine_record_recommended"));
		assertEquals("70", Session.text(phone, "my_team_mine_record_integral"));
		phone.item("myteam_mine_record_listview", 0);
		assertEquals(MyTeamMineRecord.class, phone.activity().getClass());
	}

	@Test
	public void aMonthOpensItsDaysAndADayItsContributions() {
		// item returns the phone, so the own-records row and then its first month row are opened
		// one after the other.
		phone.item("wealth_my_lv", 0).item("myteam_mine_record_listview", 0);
		assertEquals(MyTeamMineRecordDetail.class, phone.activity().getClass());
		// The first row of the month's detail is today, shown as the two-digit day with 日.
		assertEquals(new SimpleDateFormat("dd").format(new Date()) + "日",
				Session.text(phone, "tv_wealth_my_team_mine_record_detail_month"));
		assertEquals("总贡献值：15", Session.text(phone, "tv_wealth_my_team_mine_record_detail_integral"));
		phone.item("my_team_group_record_detail_lv", 0);
		assertEquals(MyTeamMineRecordDayDetail.class, phone.activity().getClass());
		// Each contribution appears as its title line followed by its time and value lines
		// labelled by their view ids.
		assertTrue(phone.screen(), phone.screen().contains("分享活动\ntv_wealth_my_team_mine_record_detail_day_time: 10:05\n"
				+ "tv_wealth_my_team_mine_record_detail_day_integral: 贡献值：10\n"));
		assertTrue(phone.screen().contains("浏览周边活动\n"));
	}
}

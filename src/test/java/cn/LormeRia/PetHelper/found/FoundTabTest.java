/*
 * Checks the 发现 tab's own rows: the job page served by the server, the unfinished mall row, and
 * the 扫一扫 scanner. The @Before opens the tab after FoundBase's setUp, because JUnit runs
 * superclass @Before methods first. scan() opens the scanner and feeds it a QR text: a link must
 * open in the web page, and plain text must be shown until confirmed.
 */
package cn.LormeRia.PetHelper.found;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import cn.LormeRia.PetHelper.common.MainActivity;
import cn.LormeRia.PetHelper.found.activity.CaptureActivity;
import cn.LormeRia.PetHelper.widget.UseRuleWebViewActivity;

/** The 发现 tab's own rows: 招贤纳士, 扫一扫, 商城. */
@RunWith(RobolectricTestRunner.class)
public class FoundTabTest extends FoundBase {

	@Before
	public void openTheFoundTab() {
		foundTab();
	}

	@Test
	public void jobOpeningsRowShowsTheServersJobPage() throws Exception {
		phone.tap("招贤纳士");
		assertEquals(UseRuleWebViewActivity.class, phone.activity().getClass());
		assertTrue(phone.screen().contains("招贤纳士"));
		String url = phone.activity().getIntent().getStringExtra("urlLoad");
		assertEquals(phone.server.url() + "/client/job/getJobNames.do", url);
		// The page is fetched directly, and the \A delimiter reads the whole stream as one token
		// before the <html check.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("<html"));
		}
	}

	@Test
	public void mallRowOnlySaysItIsComing() {
		phone.tap("商城");
		assertEquals(MainActivity.class, phone.activity().getClass());
		assertEquals("[商城正在开发中...]", phone.toasts().toString());
	}

	@Test
	public void scanningALinkOpensIt() throws Exception {
		// A scanned http link must go straight to UseRuleWebViewActivity with that URL as urlLoad.
		scan("http://www.petmall.example/pet/88");
		assertEquals(UseRuleWebViewActivity.class, phone.activity().getClass());
		assertEquals("http://www.petmall.example/pet/88", phone.activity().getIntent().getStringExtra("urlLoad"));
	}

	@Test
	public void scannedTextIsShownAndTheScannerClosesOnConfirm() throws Exception {
		scan("宠物芯片 A1158");
		assertEquals(CaptureActivity.class, phone.activity().getClass());
		assertTrue(screen(), screen().contains("宠物芯片 A1158"));
		phone.tap("确定");
		// Confirming the plain-text result must close the scanner and return to MainActivity.
		assertEquals(MainActivity.class, phone.activity().getClass());
	}

	/** 扫一扫 from the tab; the camera sees a QR code of this text. */
	void scan(String text) throws Exception {
		phone.tap("扫一扫");
		assertEquals(CaptureActivity.class, phone.activity().getClass());
		phone.scan(text);
	}
}

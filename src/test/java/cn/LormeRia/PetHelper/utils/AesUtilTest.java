/*
 * Checks that AesUtil.Encrypt changes a password of mixed Chinese and ASCII characters and that
 * Decrypt restores it. The test runs with a plain android.app.Application instead of the app's
 * own.
 */
package cn.LormeRia.PetHelper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AesUtilTest {

	@Test
	public void rememberedPasswordIsStoredEncryptedAndReadBack() throws Exception {
		String stored = AesUtil.Encrypt("宠物pw123456");
		assertNotEquals("宠物pw123456", stored);
		assertEquals("宠物pw123456", AesUtil.Decrypt(stored));
	}
}

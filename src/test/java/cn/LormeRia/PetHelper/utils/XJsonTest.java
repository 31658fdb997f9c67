/*
 * Checks the request document that XJson builds, running under a plain Robolectric Application.
 */
package cn.LormeRia.PetHelper.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XJsonTest {

	@Test
	public void requestDocumentCarriesTheHeadAndTheBody() throws Exception {
		Map<String, Object> body = new HashMap<String, Object>();
		body.put("phone", "13812345678");
		// mapToJson returns a JSON string. Its "head" array holds the business code, version "1.0"
		// and source "0", and its "body" array holds the map's entries in its first object.
		JSONObject doc = new JSONObject(XJson.mapToJson(RuntimeEnvironment.getApplication(), "110001", body));
		JSONObject head = doc.getJSONArray("head").getJSONObject(0);
		assertEquals("110001", head.getString("busi_code"));
		assertEquals("1.0", head.getString("version"));
		assertEquals("0", head.getString("source"));
		assertEquals("13812345678", doc.getJSONArray("body").getJSONObject(0).getString("phone"));
	}
}

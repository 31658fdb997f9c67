/*
 * Builds the request JSON strings that the network tasks send. listToJson and mapToJson wrap
 * caller data as {"head":[{version, busi_code, source, ...}],"body":[...]}, filling the head from
 * values cached by setInfo. The other helpers convert maps and lists to JSON objects or arrays
 * without a head. The head's busi_code is what WebserviceTask reads to decide whether to
 * decompress the reply.
 */
package cn.LormeRia.PetHelper.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将集合转换成JSON的类
 *
 */
public class XJson {

	/**
	 * version and deviceNum are filled lazily by setInfo and kept in static fields for the life of
	 * the process; source is never reassigned, so every head carries "0".
	 */
	private static String version = "";					//版本号
	private static String source = "0";					//终端标识
	private static String deviceNum  = "";				//	设备数字标示
	
	/**
	 * 设置版本号,设备编号
	 * 
	 * @param context
	 */
	private static void setInfo(Context context){
		
		// Lookups repeat until both values are non-empty, so a failed package lookup, which leaves
		// version empty, is retried on the next call.
		if (version.isEmpty() || deviceNum.isEmpty()) {
			
			PackageManager pm = context.getPackageManager();
			try {
				PackageInfo pi = pm
						.getPackageInfo(context.getPackageName(), 0);
				version = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			deviceNum = PhoneInfo.getPhoneInformation(context);
		}
		
	}

	/**
	 * 将List<Map<String, Object>>类型的数据转成字符串
	 * 
	 * @param context
	 * 			上下文
	 * @param busine_code
	 * 			业务类型编号
	 * @param infoList
	 * 			List数据
	 * @return
	 * 			字符串
	 */
	public static String listToJson(Context context, String busine_code,
			List<Map<String, Object>> infoList) {
		
		setInfo(context);

		try {

			JSONArray jaHead = new JSONArray();
			JSONObject joHead = new JSONObject();

			// Unlike mapToJson, this head carries no device_num.
			joHead.put("version", version);
			joHead.put("busi_code", busine_code);
			joHead.put("source", source);

			jaHead.put(joHead);

			JSONArray jaBody = new JSONArray();

			// Each map becomes one body element in list order; a null list throws inside the try,
			// and the method then returns null, as it does on any JSON error.
			for (Map<String, Object> map : infoList) {

				JSONObject jObj = new JSONObject(map);
				jaBody.put(jObj);
			}

			JSONObject jo = new JSONObject();
			jo.put("head", jaHead);
			jo.put("body", jaBody);
			
			return jo.toString();

		} catch (JSONException e) {

		} catch (Exception e) {

		}

		return null;
	}
	
	/**
	 * 将Map<String, Object>类型的数据转成字符串
	 * 
	 * @param context
	 *            上下文
	 * @param busine_code
	 *            业务类型编号
	 * @param infoMap
	 *            Map数据
	 * @return 字符串
	 */
	public static String mapToJson(Context context, String busine_code,
			Map<String, Object> infoMap) {
		
		String jsonStr = null;
		
		setInfo(context);
		
		try {

			JSONArray jaHead = new JSONArray();
			JSONObject joHead = new JSONObject();

			joHead.put("version", version);
			joHead.put("busi_code", busine_code);
			joHead.put("source", source);
			// Only this builder adds device_num to the head, and its body holds exactly one object
			// built from infoMap.
			joHead.put("device_num", deviceNum);

			jaHead.put(joHead);

			JSONArray jaBody = new JSONArray();

			JSONObject jObj = new JSONObject(infoMap);
			jaBody.put(jObj);

			JSONObject jo = new JSONObject();
			jo.put("head", jaHead);
			jo.put("body", jaBody);

			jsonStr = jo.toString();

		} catch (JSONException e) {

		} catch (Exception e) {

		}

		return jsonStr;
	}

	public static String mapToJsonObject(Map<String, Object> m) {
		
		return new JSONObject(m).toString();
		
	}
	
	public static String mapToJsonObj(Map<String, String> m) {
		
		return new JSONObject(m).toString();
		
	}
	
	public static JSONObject mapToJObj(Map<String, Object> m) {
		
		return new JSONObject(m);
		
	}
	
	public static JSONArray listToJsonArray(List<Map<String, Object>> infoList){
		
		JSONArray jaBody = new JSONArray();

		for (Map<String, Object> map : infoList) {

			JSONObject jObj = new JSONObject(map);
			jaBody.put(jObj);
		}
		
		return jaBody;
	}
	
	public static String listToJsArray(List<Map<String,String>> infoList) {
		
		JSONArray jaBody = new JSONArray();

		for (Map<String, String> map : infoList) {

			JSONObject jObj = new JSONObject(map);
			jaBody.put(jObj);
		}
		
		return jaBody.toString();
	}
	
	public static JSONArray listStringToJsArray(List<String> infoList) {
		
		JSONArray jaBody = new JSONArray();

		// Strings are added in list order as plain array values, not wrapped in objects.
		for (String map : infoList) {
			jaBody.put(map);
		}
		
		return jaBody;
	}
}

/*
 * Builds the request strings the app sends: listToJson and mapToJson wrap their data in an object
 * whose head array holds one entry with version, busi_code, source and device_num, and whose body
 * array holds one JSON object per map, while listToJsonObject returns just the bare array. Both
 * wrappers first refresh the shared static deviceNum from PhoneInformationUtils, so the head
 * carries the device description read on that call.
 */
package cn.LormeRia.PetHelper.utils;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	private static String VERSION = "V0.403";
	private static String SOURCE = "0";
	private static String deviceNum = "";

	/**
	 * 单类list转换为json串
	 * @param businessCode 业务代号
	 * @param list
	 * @return
	 */
	public static String listToJson(Context mContext,String businessCode,
			List<Map<String, Object>> list) {
		
		// Overwritten on each call; mapToJson writes the same field, so its value is whatever the
		// most recent call read.
		deviceNum = PhoneInformationUtils.getPhoneInformation(mContext);
		
		// Stays null if any step below throws, including on a null list, and null is then
		// returned.
		String json = null;
		try {
			
			JSONArray jsonHeadArray = new JSONArray();
			JSONObject headJson = new JSONObject();
			headJson.put("version", VERSION);
			headJson.put("busi_code", businessCode);
			headJson.put("source", SOURCE);
			headJson.put("device_num", deviceNum);
			jsonHeadArray.put(headJson);
			
			JSONArray jsonBodyArray = new JSONArray();
			// Each map becomes one body entry in list order; an empty list gives an empty body
			// array.
			for (Map<String, Object> map : list) {
				jsonBodyArray.put(new JSONObject(map));
			}
			
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("head", jsonHeadArray);
			jsonResult.put("body", jsonBodyArray);
			
			json = jsonResult.toString();
			
		} catch (JSONException e) {
			
		} catch (Exception e) {
			
		}

		return json;
	}
	
	
	/**
	 * 单类list转换为jsonObject
	 * @param list
	 * @return
	 */
	public static String listToJsonObject(List<Map<String, String>> list) {

	   // Unlike listToJson there is no try block, so a null list throws out of this method; an
	   // empty list returns the two-character string [].
	   JSONArray jsonArray = null;

	   jsonArray = new JSONArray();

	   for (Map<String, String> map : list) {
		jsonArray.put(new JSONObject(map));
	   }

	   return jsonArray.toString();
	  }
	
	
	/**
	 * 单类map转换为json串
	 * @param businessCode 业务代号
	 * @param map
	 * @return
	 */
	public static String mapToJson(Context mContext,String businessCode,Map<String, String> map) {

		deviceNum = PhoneInformationUtils.getPhoneInformation(mContext);
		String json = null;
		try {
			
			JSONArray jsonHeadArray = new JSONArray();
			JSONObject headJson = new JSONObject();
			headJson.put("version", VERSION);
			headJson.put("busi_code", businessCode);
			headJson.put("source", SOURCE);
			headJson.put("device_num", deviceNum);
			jsonHeadArray.put(headJson);
			
			JSONArray jsonBodyArray = new JSONArray();
			jsonBodyArray.put(new JSONObject(map));
			
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("head", jsonHeadArray);
			jsonResult.put("body", jsonBodyArray);
			
			json = jsonResult.toString();
			
		} catch (JSONException e) {
			
		} catch (Exception e) {
			
		}
		return json;
	}
	
	
	
}

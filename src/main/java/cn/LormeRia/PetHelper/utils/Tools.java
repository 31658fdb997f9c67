/*
 * Static helpers that share no state: dp-to-pixel conversion, Base64 and bitmap conversion, screen
 * metrics, soft keyboard control, and a refresh of the local classify table. upDataClassify sends
 * the current city from UserLocation to the server. It then rebuilds tb_classify inside the
 * XHttpClient result callback.
 */
package cn.LormeRia.PetHelper.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.LormeRia.PetHelper.dataBase.DatabaseHelper;
import cn.LormeRia.PetHelper.dataBase.SqliteHelper;

/**
 * 常用工具方法
 */
public class Tools {

	/**
	 * dp 转 px
	 */
	public static int dp2px(Context context, float dpValue) {
		// Example: 10dp at density 1.5 gives 10 * 1.5 + 0.5 = 15.5, which the cast truncates to
		// 15. The +0.5 makes the cast round to nearest for positive values.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Base64 文本转图片。文本里的换行（\r\n）解码时跳过。
	 */
	public static Bitmap StringToBitmap(String string) {
		Bitmap bitmap = null;
		try {
			// A null or malformed string throws here and ends in the catch, so the method returns
			// null. Bytes that are not an image also give null from decodeByteArray.
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * 图片转 Base64 文本（PNG，一行）
	 */
	public static String bitmapToString(Bitmap bitmap) {
		ByteArrayOutputStream bStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored. NO_WRAP keeps the Base64 text on a
		// single line.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bStream);
		byte[] bytes = bStream.toByteArray();
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * 屏幕尺寸
	 */
	public static DisplayMetrics getWindowPx(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// The default display's metrics can leave out system decorations such as the navigation
		// bar.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * 显示或隐藏软键盘
	 */
	public static void keyboardControl(boolean show, Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// The view must hold focus for showSoftInput to attach the keyboard to it.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding works through the window token, so any view attached to the same window will
			// do.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 更新本地分类表 tb_classify
	 */
	public static void upDataClassify(final Context context) {
		// 向服务器取全部分类和本城的活动数，整表换掉
		Map<String, Object> map = new HashMap<String, Object>();
		// If the city was never set, this sends the empty string that UserLocation starts with.
		map.put("areaCity", UserLocation.getUser_city());
		new XHttpClient(context, false, "").mSetOnGetResultListener(new XHttpClient.mGetResultListener() {
			@Override
			public void mOnResult(int error, JSONObject jsonObject) {
				// An error code, a null response or a missing classifyList all return early and
				// leave the local table as it was.
				JSONArray list = jsonObject == null ? null : jsonObject.optJSONArray("classifyList");
				if (error != XHttpClient.err_success || list == null) {
					return;
				}
				List<ContentValues> rows = new ArrayList<ContentValues>();
				for (int i = 0; i < list.length(); i++) {
					JSONObject item = list.optJSONObject(i);
					ContentValues row = new ContentValues();
					// Missing keys become 0 or the empty string through optInt and optString
					// instead of throwing.
					row.put(SqliteHelper.ID, item.optInt("id"));
					row.put(SqliteHelper.ITEM_CNAME, item.optString("cname"));
					row.put(SqliteHelper.ITEM_PID, item.optInt("pid"));
					row.put(SqliteHelper.ITEM_CNUM, item.optInt("cnum"));
					row.put(SqliteHelper.ITEM_ICON, item.optString("icon"));
					row.put(SqliteHelper.ITEM_CHILD, item.optInt("child"));
					rows.add(row);
				}
				// All rows are built before updateTable runs, so an exception in the loop above
				// happens before the table is touched.
				DatabaseHelper db = new DatabaseHelper(context);
				db.updateTable(SqliteHelper.CLASSIFY_TABLE);
				db.insertClassifyItem(rows);
			}
		}).execute(new String[] { "/client/surrounding/getClassifyList.do", XJson.mapToJsonObject(map) });
	}
}

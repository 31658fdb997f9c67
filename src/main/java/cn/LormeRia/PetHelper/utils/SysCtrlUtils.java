/*
 * Handles account sign-in and the local copy of the signed-in user. login and fastLogin post
 * credentials to the server and, on success, pass the returned signid to getUserInfo, which fills
 * the static UserInfoModel and then calls saveToDB. saveToDB writes the user to the local
 * database, starts a background image download and reports the result. The results of these steps
 * go to a single static listener, while a second static listener receives the outcome of
 * checkTwoKey. logout writes the pet position back for the current signid and then calls the
 * application's myOnTerminate; the remaining methods are stand-alone helpers.
 */
package cn.LormeRia.PetHelper.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.LormeRia.PetHelper.common.BaseApplication;
import cn.LormeRia.PetHelper.dataBase.DatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录信息工具类
 */
public class SysCtrlUtils {

	// 登陆接口：参数数组：0userName 1userPassword 2remKey 3autoLogin
	public static void login(final Context context, final String[] info,
			final String imei, final boolean showprogress, final boolean finish) {

		// 主要功能代码，登录获得的JSON就是signid
		Map<String, Object> map = new HashMap<String, Object>();
		// The map becomes the JSON body for checkLogin.do. Only the first two info slots are sent,
		// while slots 2 and 3 are carried through to getUserInfo and then to saveToDB.
		map.put("account", info[0]);
		map.put("password", info[1]);
		map.put("clientinfo", imei);
		String params = XJson.mapToJsonObject(map);
		new XHttpClient(context, showprogress, "").mSetOnGetResultListener(
				new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int result, JSONObject json) {
						// Result 0 is the success case. Any other code, or a missing "signid" key
						// that makes getString throw, reports false to the login listener.
						if (result == 0) {
							try {
								BaseApplication app = (BaseApplication) context
										.getApplicationContext();
								// lastUser is stored before the profile request, so it is kept
								// even if that later request fails.
								app.update("lastUser", info[0]);
								String userSignId = json.getString("signid");
								// The signid replaces the account in slot 0, giving getUserInfo
								// its expected layout: signid, password, remKey, autoLogin.
								getUserInfo(context, showprogress, new String[] {
										userSignId, info[1], info[2], info[3] });
							} catch (Exception e) {
								if (mListener != null) {
									mListener.onLoginSuccess(false);
								}
							}
						} else {
							if (mListener != null) {
								mListener.onLoginSuccess(false);
							}
						}
					}
				}).execute(
				new String[] { "/client/base/checkLogin.do", params });
	}

	// 快速登陆接口：参数数组：0mobile 1vcode 2remKey 3autoLogin
	public static void fastLogin(final Context context, final String[] info,
			final String imei, final boolean showprogress, final boolean finish) {

		// 主要功能代码，登录获得的JSON就是signid
		Map<String, Object> map = new HashMap<String, Object>();
		// This follows the same flow as login, but the server checks a mobile number and a
		// verification code and returns the password as "pwd".
		map.put("mobile", info[0]);
		map.put("vcode", info[1]);
		map.put("clientinfo", imei);
		String params = XJson.mapToJsonObject(map);
		new XHttpClient(context, showprogress, "").mSetOnGetResultListener(
				new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int result, JSONObject json) {
						if (result == 0) {
							try {
								if (json.toString() != null) {
									BaseApplication app = (BaseApplication) context
											.getApplicationContext();
									app.update("lastUser", info[0]);
									String userSignId = json
											.getString("signid");
									String password = json.getString("pwd");
									// The password from the server, not the typed vcode, is passed
									// on, so that saveToDB can store it when remember-key is on.
									getUserInfo(context, showprogress,
											new String[] { userSignId,
													password, info[2], info[3] });
								} else {
									if (mListener != null) {
										mListener.onLoginSuccess(false);
									}
								}
							} catch (Exception e) {
								if (mListener != null) {
									mListener.onLoginSuccess(false);
								}
							}
						} else {
							if (mListener != null) {
								mListener.onLoginSuccess(false);
							}
						}
					}
				}).execute(
				new String[] { "/client/base/checkLoginNoNumber.do", params });
	}

	// 获取当前用户信息接口，参数数组：0userSignId 1userPassword 2remKey 3autoLogin
	public static void getUserInfo(final Context context,
			final boolean showdialog, final String[] info) {

		Map<String, Object> map = new HashMap<String, Object>();
		// Only the signid is sent. Info slots 1 to 3 are forwarded unchanged into saveToDB slots 3
		// to 5.
		map.put("sid", info[0]);
		String params = XJson.mapToJsonObject(map);
		new XHttpClient(context, showdialog, "").mSetOnGetResultListener(
				new XHttpClient.mGetResultListener() {
					@Override
					public void mOnResult(int result, JSONObject json) {

						if (result == 0) {
							try {
								JSONArray list = json.getJSONArray("userList");
								// Each entry overwrites the whole UserInfoModel, so with two
								// entries in userList the second one wins. An empty list leaves
								// the model as it was and still goes on to save.
								for (int i = 0; i < list.length(); i++) {
									json = list.getJSONObject(i);
									String b_shopid = json
											.getString("shopId");
									String b_sid = json.getString("sid");
									String b_userId = json
											.getString("accountnumber");
									String b_phone = json
											.getString("userid");
									String b_otherName = json
											.getString("secondarypwd");
									String b_headUrl = json.getString("photo");
									// A missing key in any entry makes getInt or getString throw.
									// The catch below then blanks the model, reports false and
									// returns before anything is saved.
									int a_certvalidate = json
											.getInt("certvalidate");
									String a_certnumber = json
											.getString("certnumber");
									String a_nickname = json
											.getString("nickname");
									String a_refereeaccountnumber = json
											.getString("refereeaccountnumber");
									String a_mobile = json.getString("mobile");
									String a_realname = json
											.getString("realname");
									int a_sex = json.getInt("sex");
									String a_birthday = json
											.getString("birthday");
									String a_location = json
											.getString("location");
									String a_name = json
											.getString("petnickname");
									String a_id = json
											.getString("accountnumber");
									String a_type = json
											.getString("cname");
									String a_disease = json.getString("petAge");
									int a_petfood = json.getInt("actived");
									String a_userName = json.getString("picpath");
									String a_showHeadName = json.getString("headimage");
									String a_showGifName = json.getString("dynamicimage");
									if(a_userName.equals("")){
										a_userName = "";
									}
									if(a_showHeadName.equals("")){
										a_showHeadName = "";
									}
									if(a_showGifName.equals("")){
										a_showGifName = "";
									}
									UserInfoModel.setUserInfoUtils(b_shopid, b_sid, b_userId,
											b_otherName, b_phone, b_headUrl,
											a_certvalidate, a_certnumber,
											a_nickname, a_refereeaccountnumber,
											a_mobile, a_realname, a_sex,
											a_birthday, a_location, a_name,
											a_id, a_type, a_disease, a_petfood,
											a_userName, a_showHeadName, a_showGifName);

								}
							} catch (Exception e) {
								setUserInfoNull();
								if (mListener != null) {
									mListener.onLoginSuccess(false);
								}
								return;
							}
							
							BaseApplication app = (BaseApplication) context
									.getApplicationContext();
							app.update("lastNaviIcon", UserInfoModel.getShowHeadImage());
							app.update("lastDeskGif", UserInfoModel.getShowGifImage());

							// 在设备上备份数据
							saveToDB(context, new String[] {
									UserInfoModel.getB_userId(),
									UserInfoModel.getB_phone(),
									UserInfoModel.getB_sid(), info[1], info[2],
									info[3], UserInfoModel.getB_headUrl() });

						} else if (mListener != null) {
							mListener.onLoginSuccess(false);
						}
					}
				}).execute(
				new String[] { "/client/base/GetAccountInfo.do", params });
	}

	// 在本地保存用户信息：参数数组：0userId 1userPhone 2userSignId
	// 3userPassword 4remKey 5autoLogin 6headUrl
	public static void saveToDB(final Context context, final String[] info) {

		BaseApplication app = (BaseApplication) context.getApplicationContext();
		// 第一部分是备份到数据库，第二部分是对缓存中的数据赋值
		DatabaseHelper helper = new DatabaseHelper(context);

		ContentValues values = new ContentValues();
		values.put("userId", info[0]);
		// The phone number from slot 1 goes into the userOtherName column.
		values.put("userOtherName", info[1]);
		values.put("userSignId", info[2]);
		values.put("userRemKey", info[4]);
		values.put("userHead", info[6]);

		// Only the exact string "y" keeps the password, which is then encrypted by AesUtil, and
		// autoLogin is copied from slot 5. Any other value, or an exception during encryption,
		// stores an empty key and forces both flags to "n".
		if (info[4].equals("y")) {

			try {
				String encPassWord = AesUtil.Encrypt(info[3]);
				values.put("userKey", encPassWord);
				values.put("userAutoLogin", info[5]);

			} catch (Exception e) {
				values.put("userKey", "");
				values.put("userRemKey", "n");
				values.put("userAutoLogin", "n");
				e.printStackTrace();
			}
		} else {
			values.put("userKey", "");
			values.put("userRemKey", "n");
			values.put("userAutoLogin", "n");
		}

		// 设置之前的用户为非自动登陆状态
		ContentValues temp = new ContentValues();
		temp.put("userAutoLogin", "n");
		String where1 = "userAutoLogin=?";
		// Every row currently set to auto-login is switched off before this user is written, so
		// only the row saved below can end up with userAutoLogin "y".
		helper.myUpdate(temp, where1, new String[] { "y" });

		// 1.如果账号中没有保存用户则插入，否则就更新
		if (!helper.myQueryExistThisUser(info[2])) {
			// Rows are keyed by signid (slot 2). A new signid inserts a row, while a known one
			// updates the row and reads its stored pet position back into the application; a fresh
			// insert skips that read.
			helper.myInsert(values);
		} else {
			String where = "userSignId=?";
			helper.myUpdate(values, where, new String[] { info[2] });
			String userPetPos = helper.getUserPetPos(info[2]);
			// 2.从数据库中更新小狗坐标
			app.update("userPetPos", userPetPos);
		}

		helper.close();

		// 访问网络得到最新的小狗资源文件并保存（如果有）
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The download runs on its own thread because it goes over the network. NAVIICON
				// is broadcast only after both download calls return.
				downloadShowPetImage(context);
				String NAVIICON = "NAVIICON";
				Intent mIntent = new Intent(NAVIICON);
				context.sendBroadcast(mIntent);
			}
		}).start();

		// The REFRESH_USER broadcast and the success callback both happen only when a listener is
		// set. This is the only place that reports true, and it does so without waiting for the
		// download thread.
		if (mListener != null) {
			// 发广播通知系统账号发生变化
			BaseApplication application = (BaseApplication) context.getApplicationContext();
			String REFRESH = "REFRESH_USER";
			Intent mIntent = new Intent();
			mIntent.setAction(REFRESH);
			application.sendBroadcast(mIntent);
			mListener.onLoginSuccess(true);
		}
	}

	// 保存用户信息成功接口
	private static mOnLoginSuccessListener mListener = null;

	/**
	 * One static listener is shared by login, fastLogin, getUserInfo and saveToDB. Each call
	 * replaces the previous listener, and passing null silences all results.
	 */
	public static void mSetOnLoginSuccessListener(
			mOnLoginSuccessListener mListener) {
		SysCtrlUtils.mListener = mListener;
	}

	public interface mOnLoginSuccessListener {
		public void onLoginSuccess(boolean isSuccess);
	}

	// 退出账号
	public static void logout(final Context context, final boolean showMsg) {

		BaseApplication app = (BaseApplication) context.getApplicationContext();

		// The pet service is stopped only when showMsg is true.
		if (showMsg) {
			app.stopService(app.petIntent);
		}

		// An empty signid means no user is loaded, so nothing is written back. saveToDB reads this
		// pet position column on the next login of an existing user.
		if (!UserInfoModel.getB_sid().equals("")) {
			// 1.首先备份最后一次的小狗坐标
			String userPetPosTemp = app.getUserPetPosTemp();

			DatabaseHelper helper = new DatabaseHelper(context);
			ContentValues values = new ContentValues();
			values.put("userPetPos", userPetPosTemp);
			String where = "userSignId=?";
			helper.myUpdate(values, where, new String[] { UserInfoModel.getB_sid() });
			helper.close();
			// 2.清空内存中的坐标临时值
			app.update("userPetPosTemp", "");
		}

		// myOnTerminate runs whether or not a user was loaded.
		app.myOnTerminate();

	}

	// 根据用户资料下载并显示在本地的小狗资源图片
	public static void downloadShowPetImage(Context context) {

		String headImageName = UserInfoModel.getShowHeadImage();
		String webUrl = XStorage.getRomoteUrl("/images/web");
		String iamgePath = UserInfoModel.getShowImagePath();
		// The GIF setting may hold several names separated by ";", and only the first is used, so
		// "a;b" downloads a_b.gif. A value with no ";" is used whole.
		String headGifLeft = UserInfoModel.getShowGifImage().split(";")[0];

		// Each URL is built as webUrl + image path + name + suffix. The second argument is the
		// full URL for the head image but only name + ".gif" for the animation.
		BitmapUtils.getImageFromWeb(webUrl + iamgePath + headImageName
				+ "_m.png", webUrl + iamgePath + headImageName + "_m.png");
		BitmapUtils.getImageFromWeb(webUrl + iamgePath + headGifLeft
				+ "_b.gif", headGifLeft + ".gif");
	}

	// 获取当前版本号VersionName
	public static String getVersionName(Context mContext) {
		PackageManager packageManager = mContext.getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		String versionName = "";
		try {
			// Flag 0 requests no extra package data. If the package is not found, the method
			// returns "".
			PackageInfo packInfo = packageManager.getPackageInfo(
					mContext.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	// 根据网址得到站点的favicon地址
	public static String getFavIcon(String urlString) {
		String host = "";
		int type = 0;
		if (urlString.startsWith("http://")) {
			host = urlString.substring(7);
			type = 0;
		} else if (urlString.startsWith("https://")) {
			host = urlString.substring(8);
			type = 1;
		} else {
			host = urlString;
			type = 2;
		}
		if (host.contains("/")) {
			host = host.substring(0, host.indexOf("/"));
		}
		host += "/favicon.ico";
		if (type == 0) {
			host = "http://" + host;
		} else if (type == 1) {
			host = "https://" + host;
		} else {
			host = "http://" + host;
		}
		return host;
	}

	// 将用户信息全部清空
	public static void setUserInfoNull() {

		// All strings are cleared and all ints set to 0, except the sex field, which is set to 1.
		UserInfoModel.setUserInfoUtils("", "", "", "", "", "", 0, "", "", "",
				"", "", 1, "", "", "", "", "", "", 0, "", "", "");
	}

	// 来自网络的二级密码验证接口
	private static onCheckTwoKeyListener mTwoKeyListener;

	public static void mSetOnCheckTwoKeyListener(
			onCheckTwoKeyListener mTwoKeyListener) {
		SysCtrlUtils.mTwoKeyListener = mTwoKeyListener;
	}

	public interface onCheckTwoKeyListener {
		public void onCheckTwoKey(Boolean rst);
	}

	// 来自网络的二级密码验证二级密码：141002
	public static void checkTwoKey(final Context context, final String calKey) {

		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", UserInfoModel.getB_sid());
		map.put("secondpassword", calKey);
		// The request carries the current signid and the entered second password under the given
		// request code, and the task is started with its progress flag set to true.
		final String json = JsonUtils.mapToJson(context, "141002", map);
		new WebserviceTask(context, true, "")
				.mSetOnWebserviceListener(new WebserviceTask.mOnWebserviceListener() {
					@Override
					public void onWebserviceResult(int result, int i, int code,
							JSONArray arrayResult) {

						boolean rst = false;

						try {
							// rst turns true when the first element of the result array can be
							// read. An empty array makes get(0) throw JSONException, which leaves
							// rst false; the result and code arguments are not checked.
							if (arrayResult.get(0).toString() != null) {
								rst = true;
							} else {
								rst = false;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// As with the login listener, one static listener receives the result, and
						// nothing is reported if none is set.
						if (mTwoKeyListener != null) {
							mTwoKeyListener.onCheckTwoKey(rst);
						}
					}
				}).execute(new String[] { json });
	}

	// 获取当前时间
	public static String getNowTime() {

		// The pattern uses Chinese year, month and day markers and puts four spaces between date
		// and time. A new formatter is built on each call with the default locale and time zone.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy年MM月dd日    HH:mm:ss");
		return formatter.format(new Date(System.currentTimeMillis()));
	}

}

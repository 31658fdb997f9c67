// Stand-in for the app's server (its real server can't be had): the server's state, in memory.
// It is loaded from one plain data file (seed.json: every top-level key is a table, an array of
// objects) and changed by what the app sends. Also here: sessions, SMS codes (printed to the
// server log, which stands in for the phone's inbox), the 吾临豆 ledger, uploaded pictures and
// the shapes of the answers.
package server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds every table as a mutable list of JSON rows under its name; a table is created empty on
 * first use. Handlers read and change these rows in place, lookups scan them in order, and a new
 * id is the column's largest number plus one. Sessions map an account's sid to the account object
 * that login was given, and the sid is reused across logins. A picture request looks in the
 * temporary upload folder first and falls back to the seeded placeholder for that path.
 */
public class Store {

	private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();

	/** sid -> 账号 */
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();

	/** "手机号/类型" -> 验证码 */
	private final Map<String, String> smsCodes = new HashMap<String, String>();

	private final Random random = new Random();

	/** 上传的图片存在这里，GET 同名路径取回 */
	final File picDir;

	/** 种子数据里的图片路径 -> pictures/ 里的占位图（没有同名上传时给它） */
	private final Map<String, File> seeded = new HashMap<String, File>();

	/** 这个服务器自己的地址（PetServer.url()）：种子里以 / 开头的链接接在它后面，app 原样打开 */
	String url;

	Store(String seedFile) throws IOException, JSONException {
		String text = new String(Files.readAllBytes(new File(seedFile).toPath()), StandardCharsets.UTF_8);
		JSONObject seed = new JSONObject(text);
		Iterator<String> keys = seed.keys();
		while (keys.hasNext()) {
			String name = keys.next();
			JSONArray arr = seed.getJSONArray(name);
			List<JSONObject> rows = table(name);
			for (int i = 0; i < arr.length(); i++) {
				rows.add(arr.getJSONObject(i));
			}
		}
		// 账本的种子数据写的是几天前（daysAgo），这里换成日期，本月的收支才有数
		for (JSONObject row : table("beans")) {
			if (row.has("daysAgo")) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DAY_OF_MONTH, -row.getInt("daysAgo"));
				row.put("createtime", time(c.getTime()));
				row.remove("daysAgo");
			}
		}
		picDir = Files.createTempDirectory("petserver").toFile();
		seedPictures(new File(new File(seedFile).getAbsoluteFile().getParentFile(), "pictures"));
	}

	/**
	 * 种子数据里的图片：每张都是 pictures/ 里按种类的一张占位图（活动、广告、礼品、分类图标、宠物）。
	 * 种子写明的图片路径（"x.png" 另有缩略图 "x_s.png"），分类图标（没写时为 /classify/<id>.png），宠物的图
	 * /images/web<picpath><图名><_b/_m/_s>.png 和 <_b/_s>.gif（图名取 headimage、viewimage、dynamicimage 的各项）。
	 */
	private void seedPictures(File placeholders) throws JSONException {
		for (List<JSONObject> rows : tables.values()) {
			for (JSONObject row : rows) {
				Iterator<String> keys = row.keys();
				while (keys.hasNext()) {
					Object v = row.get(keys.next());
					for (String path : v instanceof JSONArray ? strings((JSONArray) v) : java.util.Collections.singletonList(String.valueOf(v))) {
						if (path.startsWith("/upload/") && path.endsWith(".png")) {
							String kind = path.startsWith("/upload/act/") ? "activity" : path.startsWith("/upload/advert/") ? "advert" : "gift";
							seedPicture(placeholders, kind + ".png", path);
							seedPicture(placeholders, kind + ".png", path.substring(0, path.length() - 4) + "_s.png");
						}
					}
				}
				String dir = row.optString("picpath", row.optString("picPath"));
				if (!dir.isEmpty()) {
					String names = row.optString("headimage", row.optString("headImage")) + ";" + row.optString("viewimage", row.optString("viewImage"))
							+ ";" + row.optString("dynamicimage", row.optString("dynamicImage"));
					for (String name : names.split(";")) {
						for (String end : name.isEmpty() ? new String[0] : new String[] { "_b.png", "_m.png", "_s.png", "_b.gif", "_s.gif" }) {
							seedPicture(placeholders, "pet" + end.substring(end.length() - 4), "/images/web" + dir + name + end);
						}
					}
				}
			}
		}
		for (JSONObject c : table("categories")) {
			if (!c.has("icon")) {
				c.put("icon", "/classify/" + c.getString("id") + ".png");
			}
			seedPicture(placeholders, "classify.png", c.getString("icon"));
		}
	}

	private static List<String> strings(JSONArray a) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < a.length(); i++) {
			out.add(a.optString(i));
		}
		return out;
	}

	private void seedPicture(File placeholders, String placeholder, String path) {
		seeded.put(path, new File(placeholders, placeholder));
	}

	// ---- 表 ----

	/** 表的全部行（可改）；没有这个表时建一个空的 */
	public List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** 表中 key 的值（按文本比）等于 value 的第一行，没有时 null */
	public JSONObject find(String table, String key, String value) {
		for (JSONObject row : table(table)) {
			if (row.has(key) && row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** 新编号：表中 key 的最大数值 + 1 */
	public String newId(String table, String key) {
		long max = 0;
		for (JSONObject row : table(table)) {
			max = Math.max(max, row.optLong(key, 0));
		}
		return String.valueOf(max + 1);
	}

	// ---- 会话 ----

	/** 为账号开会话，返回 sid。同一账号的 sid 不变（头像等文件以 sid 命名） */
	public String login(JSONObject account) throws JSONException {
		String sid = account.optString("sid");
		if (sid.isEmpty()) {
			sid = UUID.randomUUID().toString().replace("-", "");
			account.put("sid", sid);
		}
		sessions.put(sid, account);
		return sid;
	}

	/** sid 对应的账号，未登录时 null */
	public JSONObject user(String sid) {
		return sid == null ? null : sessions.get(sid);
	}

	// ---- 短信验证码 ----

	/** 给手机号发一个 6 位验证码：记下来并打印到服务器日志（代替手机收件箱） */
	public String sms(String phone, int type) {
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone + "/" + type, code);
		lastSms = code;
		System.out.println("[server] SMS to " + phone + " (type " + type + "): " + code);
		return code;
	}

	private String lastSms;

	/** 收件箱里最新的一条验证码（日志里最后打印的那条），没有时 null */
	public String lastSms() {
		return lastSms;
	}

	/** 最近发给这个手机号、这个类型的验证码（日志里的那条），没有时 null */
	public String smsSent(String phone, int type) {
		return smsCodes.get(phone + "/" + type);
	}

	/** 验证码是否是最近发给这个手机号、这个类型的那个 */
	public boolean checkSms(String phone, int type, String code) {
		String sent = smsCodes.get(phone + "/" + type);
		return sent != null && sent.equals(code);
	}

	// ---- 吾临豆账本（表 beans：accountnumber, treaddesc, score 带符号, createtime） ----

	public List<JSONObject> beanRows(JSONObject account) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : table("beans")) {
			if (row.optString("accountnumber").equals(account.optString("accountnumber"))) {
				rows.add(row);
			}
		}
		return rows;
	}

	/** 余额 = 账本合计 */
	public int beans(JSONObject account) {
		int sum = 0;
		for (JSONObject row : beanRows(account)) {
			sum += row.optInt("score");
		}
		return sum;
	}

	public void addBeans(JSONObject account, int score, String desc) throws JSONException {
		JSONObject row = new JSONObject();
		row.put("accountnumber", account.optString("accountnumber"));
		row.put("treaddesc", desc);
		row.put("score", score);
		row.put("createtime", time(new Date()));
		table("beans").add(row);
	}

	// ---- 图片 ----

	/** 存一张上传的图片（Base64），之后 GET path 即可取回；返回 path */
	public String savePic(String path, String base64) throws IOException {
		File f = new File(picDir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), Base64.getMimeDecoder().decode(base64));
		return path;
	}

	/** GET path 取回的图片：上传的，没有时种子的占位图 */
	File picFile(String path) {
		File f = new File(picDir, path);
		return f.isFile() || !seeded.containsKey(path) ? f : seeded.get(path);
	}

	/** 删去一张图片（上传的，和种子的） */
	void deletePic(String path) {
		new File(picDir, path).delete();
		seeded.remove(path);
	}

	// ---- 回答 ----

	public JSONObject ok() throws JSONException {
		JSONObject ans = new JSONObject();
		ans.put("code", 0);
		ans.put("codeMsg", "成功");
		return ans;
	}

	/** 9998 无数据，9999 数据错误（这两种 app 不提示），其它 code 由 app 显示 msg */
	public JSONObject err(int code, String msg) throws JSONException {
		JSONObject ans = new JSONObject();
		ans.put("code", code);
		ans.put("codeMsg", msg);
		return ans;
	}

	/** 第 pageIndex 页（从 1 起）的行放在 key 下，另给 pagecount；这一页没有行时答 9998 */
	public JSONObject page(String key, List<JSONObject> rows, int pageIndex, int pageSize)
			throws JSONException {
		if (pageSize < 1) {
			pageSize = 10;
		}
		int from = (Math.max(pageIndex, 1) - 1) * pageSize;
		if (from >= rows.size()) {
			return err(9998, "暂无数据");
		}
		JSONArray arr = new JSONArray();
		for (int i = from; i < Math.min(from + pageSize, rows.size()); i++) {
			arr.put(rows.get(i));
		}
		JSONObject ans = ok();
		ans.put(key, arr);
		ans.put("pagecount", (rows.size() + pageSize - 1) / pageSize);
		return ans;
	}

	// ---- 小工具 ----

	public static String time(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
	}

	/** 两点间的距离（米，取整）；经纬度为度 */
	public static int distance(double lng1, double lat1, double lng2, double lat2) {
		double r = 6371000;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(2 * r * Math.asin(Math.sqrt(a)));
	}
}

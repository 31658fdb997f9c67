// Stand-in for the app's server (its real server can't be had): login and account endpoints
// (start-up auto-login, LoginActivity, quick login, password reset, SMS codes, the first-login
// screens: profile, starter pet, interests), system messages, real-name verification and the
// release the update check compares against.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class BaseRoutes {

	private static final Random random = new Random();

	static void register(PetServer s) {
		s.route("/client/base/checkLogin.do", BaseRoutes::checkLogin);
		s.route("/client/base/GetAccountInfo.do", BaseRoutes::getAccountInfo);
		s.route("/client/my/getVersonMes.do", BaseRoutes::getVersonMes);
		s.route("/client/base/getvalidacode.do", BaseRoutes::getvalidacode);
		s.route("/client/base/checkLoginNoNumber.do", BaseRoutes::checkLoginNoNumber);
		s.route("/client/my/checkFindPWDCode.do", BaseRoutes::checkFindPWDCode);
		s.route("/client/base/FindPassword.do", BaseRoutes::findPassword);
		s.route("/client/base/complementUserInfo.do", BaseRoutes::complementUserInfo);
		s.route("/client/base/getSixPet.do", BaseRoutes::getSixPet);
		s.route("/client/base/activePet.do", BaseRoutes::activePet);
		s.route("/client/base/getWebCate.do", BaseRoutes::getWebCate);
		s.route("/client/base/activeWeb.do", BaseRoutes::activeWeb);
		s.route("/client/base/getSysMessage.do", BaseRoutes::getSysMessage);
		s.route("/client/base/CertValidate.do", BaseRoutes::certValidate);
	}

	/** {account: 手机号或会员号, password, clientinfo} -> signid */
	static JSONObject checkLogin(JSONObject req, Store st) throws Exception {
		String account = req.getString("account");
		JSONObject a = st.find("accounts", "phone", account);
		if (a == null) {
			a = st.find("accounts", "accountnumber", account);
		}
		if (a == null || !a.optString("password").equals(req.getString("password"))) {
			return st.err(1001, "账号或密码错误");
		}
		a.put("clientinfo", req.optString("clientinfo"));
		JSONObject ans = st.ok();
		ans.put("signid", st.login(a));
		return ans;
	}

	/** {sid} -> userList: [会话账号的资料]，键名和类型按 SysCtrlUtils.getUserInfo 所读 */
	static JSONObject getAccountInfo(JSONObject req, Store st) throws Exception {
		String sid = req.optString("sid");
		JSONObject a = st.user(sid);
		if (a == null) {
			return st.err(1002, "登录已失效，请重新登录");
		}
		JSONObject u = new JSONObject();
		u.put("shopId", a.optString("shopId"));
		u.put("sid", sid);
		u.put("accountnumber", a.optString("accountnumber"));
		u.put("userid", a.optString("phone"));
		// 支付密码："0" 表示未设置
		u.put("secondarypwd", a.optString("payPassword").isEmpty() ? "0" : "1");
		u.put("photo", a.optString("photo"));
		u.put("certvalidate", a.optInt("certvalidate"));
		u.put("certnumber", a.optString("certnumber"));
		u.put("nickname", a.optString("nickname"));
		u.put("refereeaccountnumber", a.optString("refereeaccountnumber"));
		u.put("mobile", a.optString("phone"));
		u.put("realname", a.optString("realname"));
		u.put("sex", a.optInt("sex", 1));
		u.put("birthday", a.optString("birthday"));
		u.put("location", a.optString("location"));
		u.put("petnickname", a.optString("petnickname"));
		u.put("cname", a.optString("cname"));
		u.put("petAge", a.optString("petAge"));
		u.put("actived", a.optInt("actived"));
		u.put("picpath", a.optString("picpath"));
		u.put("headimage", a.optString("headimage"));
		u.put("dynamicimage", a.optString("dynamicimage"));
		JSONObject ans = st.ok();
		ans.put("userList", new JSONArray().put(u));
		return ans;
	}

	/** {id} -> lVerson: [最新的一版]（表 versions 中 versioncode 最大的） */
	static JSONObject getVersonMes(JSONObject req, Store st) throws Exception {
		List<JSONObject> versions = st.table("versions");
		if (versions.isEmpty()) {
			return st.err(9998, "暂无版本信息");
		}
		JSONObject latest = versions.get(0);
		for (JSONObject v : versions) {
			if (v.getInt("versioncode") > latest.getInt("versioncode")) {
				latest = v;
			}
		}
		JSONObject ans = st.ok();
		ans.put("lVerson", new JSONArray().put(latest));
		return ans;
	}

	/**
	 * {mobileemail: 手机号, type: 40 找回密码 | 60 快速登录 | 其它页面的类型（文本或数字）} -> result 0。
	 * 验证码按手机号和类型记下，打印到服务器日志。找回密码只发给已注册的手机号。
	 */
	static JSONObject getvalidacode(JSONObject req, Store st) throws Exception {
		String phone = req.getString("mobileemail");
		int type = req.getInt("type");
		if (type == 40 && st.find("accounts", "phone", phone) == null) {
			return st.err(1003, "该手机号尚未注册");
		}
		st.sms(phone, type);
		JSONObject ans = st.ok();
		ans.put("result", 0);
		return ans;
	}

	/**
	 * {mobile, vcode, clientinfo} -> signid, pwd（账号的密码，app 记下供自动登录）。
	 * 验证码是发给这个手机号的快速登录码（类型 60）；手机号还没有账号时开一个新账号（未激活）。
	 */
	static JSONObject checkLoginNoNumber(JSONObject req, Store st) throws Exception {
		String phone = req.getString("mobile");
		if (!st.checkSms(phone, 60, req.getString("vcode"))) {
			return st.err(1004, "验证码错误");
		}
		JSONObject a = st.find("accounts", "phone", phone);
		if (a == null) {
			a = new JSONObject();
			a.put("accountnumber", st.newId("accounts", "accountnumber"));
			a.put("phone", phone);
			a.put("password", String.format("%06d", random.nextInt(1000000)));
			a.put("sex", 1);
			a.put("actived", 0);
			st.table("accounts").add(a);
		}
		a.put("clientinfo", req.optString("clientinfo"));
		JSONObject ans = st.ok();
		ans.put("signid", st.login(a));
		ans.put("pwd", a.getString("password"));
		return ans;
	}

	/** {oldMobile, mobileVCode, codeType: 40}：验证码对时记下这个手机号可以重设密码 */
	static JSONObject checkFindPWDCode(JSONObject req, Store st) throws Exception {
		String phone = req.getString("oldMobile");
		JSONObject a = st.find("accounts", "phone", phone);
		if (a == null || !st.checkSms(phone, req.getInt("codeType"), req.getString("mobileVCode"))) {
			return st.err(1004, "验证码错误");
		}
		a.put("mayResetPassword", true);
		return st.ok();
	}

	/** {mobile, newpassword}：只在 checkFindPWDCode 验过这个手机号之后 */
	static JSONObject findPassword(JSONObject req, Store st) throws Exception {
		JSONObject a = st.find("accounts", "phone", req.getString("mobile"));
		if (a == null || !a.optBoolean("mayResetPassword")) {
			return st.err(1005, "请先验证手机号");
		}
		a.put("password", req.getString("newpassword"));
		a.remove("mayResetPassword");
		return st.ok();
	}

	/**
	 * {userid: sid, nickname, sex: 0 女 | 1 男, birthday, location, bs: 头像 PNG 的 Base64}。
	 * 头像存为 /images<photo>big/<sid>.png。
	 */
	static JSONObject complementUserInfo(JSONObject req, Store st) throws Exception {
		String sid = req.optString("userid");
		JSONObject a = st.user(sid);
		if (a == null) {
			return st.err(1002, "登录已失效，请重新登录");
		}
		a.put("nickname", req.getString("nickname"));
		a.put("sex", req.getInt("sex"));
		a.put("birthday", req.getString("birthday"));
		a.put("location", req.getString("location"));
		saveHead(st, a, sid, req.getString("bs"));
		return st.ok();
	}

	/**
	 * 头像存到 /images<photo>big/<sid>.png（自己看的），和 /images<photo><会员号>.png（别人在活动详情里看的），
	 * photo 为 "/head/"；返回 photo
	 */
	static String saveHead(Store st, JSONObject account, String sid, String base64) throws Exception {
		String photo = "/head/";
		st.savePic("/images" + photo + "big/" + sid + ".png", base64);
		st.savePic("/images" + photo + account.optString("accountnumber") + ".png", base64);
		account.put("photo", photo);
		return photo;
	}

	/** -> petList：可领养的 6 只新手宠物（表 starterPets） */
	static JSONObject getSixPet(JSONObject req, Store st) throws Exception {
		JSONObject ans = st.ok();
		ans.put("petList", new JSONArray(st.table("starterPets")));
		return ans;
	}

	/** {sid, id}：领养这只新手宠物作为出战宠物，账号随之激活 */
	static JSONObject activePet(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("sid"));
		if (a == null) {
			return st.err(1002, "登录已失效，请重新登录");
		}
		JSONObject pet = st.find("starterPets", "id", req.getString("id"));
		if (pet == null) {
			return st.err(1006, "没有这只宠物");
		}
		a.put("petnickname", pet.getString("petname"));
		a.put("cname", pet.getString("cname"));
		a.put("petAge", "1");
		a.put("picpath", pet.getString("picpath"));
		a.put("headimage", pet.getString("headimage"));
		a.put("dynamicimage", pet.getString("dynamicimage"));
		a.put("actived", 1);
		return st.ok();
	}

	/** -> lweb：可选的兴趣分类（表 webCates） */
	static JSONObject getWebCate(JSONObject req, Store st) throws Exception {
		JSONObject ans = st.ok();
		ans.put("lweb", new JSONArray(st.table("webCates")));
		return ans;
	}

	/** {sid, ids: "3,7"}：记下用户感兴趣的分类（至多三项） */
	static JSONObject activeWeb(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("sid"));
		if (a == null) {
			return st.err(1002, "登录已失效，请重新登录");
		}
		String ids = req.getString("ids");
		if (ids.split(",").length > 3) {
			return st.err(1007, "请最多选择三项");
		}
		a.put("interests", ids);
		return st.ok();
	}

	/**
	 * {userid: sid, pagesize, currentpage} -> sysMessages [{msgTime, msgTitle, msgContent}], pagecount。
	 * 表 sysMessages 中发给所有人（没有 accountnumber）和发给这个用户的消息，新的在前。
	 */
	static JSONObject getSysMessage(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return st.err(1002, "登录已失效，请重新登录");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : st.table("sysMessages")) {
			String to = m.optString("accountnumber");
			if (to.isEmpty() || to.equals(a.optString("accountnumber"))) {
				JSONObject row = new JSONObject();
				row.put("msgTime", m.getString("msgTime"));
				row.put("msgTitle", m.getString("msgTitle"));
				row.put("msgContent", m.getString("msgContent"));
				rows.add(row);
			}
		}
		rows.sort((x, y) -> y.optString("msgTime").compareTo(x.optString("msgTime")));
		return st.page("sysMessages", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
	}

	/** {userid: sid, realname, certnumber}：实名认证（认证后不可修改） */
	static JSONObject certValidate(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return st.err(1002, "登录已失效，请重新登录");
		}
		if (a.optInt("certvalidate") != 0) {
			return st.err(1008, "您已经通过实名认证");
		}
		String number = req.getString("certnumber");
		if (req.getString("realname").isEmpty() || !number.matches("[0-9]{15}|[0-9]{18}|[0-9]{17}[xX]")) {
			return st.err(1009, "姓名或证件号码不正确");
		}
		a.put("realname", req.getString("realname"));
		a.put("certnumber", number);
		a.put("certvalidate", 2);
		return st.ok();
	}
}

// Stand-in for the app's server (its real server can't be had): login and account endpoints
// (start-up auto-login, LoginActivity) and the release the update check compares against.
package server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class BaseRoutes {

	static void register(PetServer s) {
		s.route("/client/base/checkLogin.do", BaseRoutes::checkLogin);
		s.route("/client/base/GetAccountInfo.do", BaseRoutes::getAccountInfo);
		s.route("/client/my/getVersonMes.do", BaseRoutes::getVersonMes);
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
}

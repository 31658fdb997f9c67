// Stand-in for the app's server (its real server can't be had): endpoints of the 财富 tab, the
// phone-bill / mobile-data top-ups paid with 吾临豆, and the security settings (passwords, phone).
// - Top-ups only deduct beans and record the order (table topups); nothing goes to a carrier. The
//   carrier comes from the number's prefix (carriers), prices from billPrices and flowPackages.
// - Recharging beans with money is a purchase: this stand-in has no billing side, so every order
//   (table recharges) stays unpaid and credits nothing; the recharge records list paid ones only.
// - Contributions (table contributions: accountnumber, dealtime, valuefromtitle, contributevalue)
//   feed the team pages; a month's award is a tenth of its contribution, in 吾临豆. A user's
//   first-level team are the accounts they referred (refereeaccountnumber, or table referrals).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each handler takes the request JSON and the shared Store, finds the account from a sid field
 * whose name differs by endpoint, and answers 1002 when no account matches. Nothing is cached, so
 * balances, team sizes and monthly sums are recomputed from the tables on every call. Team
 * endpoints also accept a member's stored sid through member(), which lets the app browse another
 * account's figures without that account being logged in. Seeded contribution rows are turned into
 * dated rows the first time contributions() runs.
 */
class WealthRoutes {

	static void register(PetServer s) {
		s.route("/client/wealth/getMywealth.do", WealthRoutes::getMywealth);
		s.route("/client/wealth/getUserScore.do", WealthRoutes::getUserScore);
		s.route("/client/wealth/getScoreChanges.do", WealthRoutes::getScoreChanges);
		s.route("/client/wealth/getUserScoreCur.do", WealthRoutes::getUserScoreCur);
		s.route("/client/wealth/rechargeOrder.do", WealthRoutes::rechargeOrder);
		s.route("/client/wealth/getRechargeChanges.do", WealthRoutes::getRechargeChanges);
		s.route("/client/wealth/getNowTime.do", WealthRoutes::getNowTime);
		s.route("/client/wealth/getNowDateCon.do", WealthRoutes::getNowDateCon);
		s.route("/client/wealth/getMyTeaminfo.do", WealthRoutes::getMyTeaminfo);
		s.route("/client/wealth/getMyTeamCount.do", WealthRoutes::getMyTeamCount);
		s.route("/client/wealth/getUserGroupInfos.do", WealthRoutes::getUserGroupInfos);
		s.route("/client/wealth/getPersonalRecords.do", WealthRoutes::getPersonalRecords);
		s.route("/client/wealth/getTeamRecords.do", WealthRoutes::getTeamRecords);
		s.route("/client/wealth/getPersonalRecordsDay.do", WealthRoutes::getPersonalRecordsDay);
		s.route("/client/wealth/getPersonalRecordsTime.do", WealthRoutes::getPersonalRecordsTime);
		s.route("/client/recharge/getNumberAttribution.do", WealthRoutes::getNumberAttribution);
		s.route("/client/recharge/getNumberPrice.do", WealthRoutes::getNumberPrice);
		s.route("/client/recharge/NumberSupport.do", WealthRoutes::numberSupport);
		s.route("/client/recharge/RechargeBill.do", WealthRoutes::rechargeBill);
		s.route("/client/recharge/RechargeAttribute.do", WealthRoutes::rechargeAttribute);
		s.route("/client/my/upateSecPwd.do", WealthRoutes::upateSecPwd);
		s.route("/client/my/SetSecondPassword.do", WealthRoutes::setSecondPassword);
		s.route("/client/my/ChangeSecondPassword.do", WealthRoutes::changeSecondPassword);
		s.route("/client/my/ChangeLoginPassword.do", WealthRoutes::changeLoginPassword);
		s.route("/client/my/checkCode.do", WealthRoutes::checkCode);
		s.route("/client/my/ChangeBindingMobileByMobile.do", WealthRoutes::changeBindingMobile);
	}

	// ---- 财富总览、账本 ----

	/** {userid: sid} -> userInfoCur {scorecur 余额, scoreinmon 本月收入, scoreoutmon 本月支出}，出自账本 */
	static JSONObject getMywealth(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return notLoggedIn(st);
		}
		String month = new SimpleDateFormat("yyyy-MM").format(new Date());
		int in = 0;
		int out = 0;
		for (JSONObject row : st.beanRows(a)) {
			if (row.optString("createtime").startsWith(month)) {
				int score = row.optInt("score");
				if (score > 0) {
					in += score;
				} else {
					out -= score;
				}
			}
		}
		JSONObject cur = new JSONObject();
		cur.put("scorecur", String.valueOf(st.beans(a)));
		cur.put("scoreinmon", String.valueOf(in));
		cur.put("scoreoutmon", String.valueOf(out));
		JSONObject ans = st.ok();
		ans.put("userInfoCur", cur);
		return ans;
	}

	/** {userid: sid} -> userInfoCur {pubScore 公开, petScore 宠物, numScore 靓号 代金券} */
	static JSONObject getUserScore(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return notLoggedIn(st);
		}
		JSONObject cur = new JSONObject();
		// 周边活动发布页另读 generalScore：可用的吾临豆（账本余额）
		cur.put("generalScore", String.valueOf(st.beans(a)));
		cur.put("pubScore", a.optString("pubScore", "0"));
		cur.put("petScore", a.optString("petScore", "0"));
		cur.put("numScore", a.optString("numScore", "0"));
		JSONObject ans = st.ok();
		ans.put("userInfoCur", cur);
		return ans;
	}

	/**
	 * {userid, treadtype (0 全部, 1 收入, 2 支出), pagesize, currentpage} -> scoreChangeList
	 * [{treaddesc, score 带符号, month, createtime, scoreremain 变动后的余额}]，新的在前
	 */
	static JSONObject getScoreChanges(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return notLoggedIn(st);
		}
		List<JSONObject> ledger = new ArrayList<JSONObject>(st.beanRows(a));
		Collections.sort(ledger, byText("createtime"));
		int type = req.optInt("treadtype");
		int remain = 0;
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject b : ledger) {
			int score = b.optInt("score");
			remain += score;
			if (type == 0 || (type == 1 && score > 0) || (type == 2 && score < 0)) {
				JSONObject row = new JSONObject();
				row.put("treaddesc", b.optString("treaddesc"));
				row.put("score", String.valueOf(score));
				row.put("month", b.optString("createtime").substring(0, 7));
				row.put("createtime", b.optString("createtime"));
				row.put("scoreremain", String.valueOf(remain));
				rows.add(0, row);
			}
		}
		return st.page("scoreChangeList", rows, req.optInt("currentpage"), req.optInt("pagesize"));
	}

	/** {userid: sid} -> score（吾临豆余额，整数） */
	static JSONObject getUserScoreCur(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return notLoggedIn(st);
		}
		JSONObject ans = st.ok();
		ans.put("score", st.beans(a));
		return ans;
	}

	// ---- 用钱充值吾临豆：没有支付渠道，订单一律未支付 ----

	/** {userid, fee 元} -> 记下一笔未支付的订单，不加吾临豆 */
	static JSONObject rechargeOrder(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return notLoggedIn(st);
		}
		JSONObject order = new JSONObject();
		order.put("orderid", st.newId("recharges", "orderid"));
		order.put("accountnumber", a.optString("accountnumber"));
		order.put("fee", req.getInt("fee"));
		order.put("score", 0);
		order.put("createtime", Store.time(new Date()));
		order.put("status", "unpaid");
		st.table("recharges").add(order);
		JSONObject ans = st.ok();
		ans.put("orderid", order.getString("orderid"));
		ans.put("status", "unpaid");
		return ans;
	}

	/** {userid, pagesize, currentpage} -> scoreChangeList [{createtime, fee, score}]：已支付的充值 */
	static JSONObject getRechargeChanges(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return notLoggedIn(st);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : st.table("recharges")) {
			if (r.optString("accountnumber").equals(a.optString("accountnumber"))
					&& r.optString("status").equals("paid")) {
				JSONObject row = new JSONObject();
				row.put("createtime", r.optString("createtime"));
				row.put("fee", r.optString("fee"));
				row.put("score", r.optString("score"));
				rows.add(0, row);
			}
		}
		return st.page("scoreChangeList", rows, req.optInt("currentpage"), req.optInt("pagesize"));
	}

	// ---- 团队、贡献值 ----

	/** {} -> nowTime（今天，yyyyMMdd） */
	static JSONObject getNowTime(JSONObject req, Store st) throws Exception {
		JSONObject ans = st.ok();
		ans.put("nowTime", new SimpleDateFormat("yyyyMMdd").format(new Date()));
		return ans;
	}

	/** {userid} -> personalRecords {contributevalue 今天的贡献值, dealdate yyyyMMdd} */
	static JSONObject getNowDateCon(JSONObject req, Store st) throws Exception {
		JSONObject a = member(req.optString("userid"), st);
		if (a == null) {
			return notLoggedIn(st);
		}
		String today = day(new Date());
		int value = 0;
		for (JSONObject c : contributions(a, st)) {
			if (c.optString("dealtime").startsWith(today)) {
				value += c.optInt("contributevalue");
			}
		}
		JSONObject rec = new JSONObject();
		rec.put("contributevalue", value);
		rec.put("dealdate", today.replace("-", ""));
		JSONObject ans = st.ok();
		ans.put("personalRecords", rec);
		return ans;
	}

	/**
	 * {userid: sid 或成员的 groupempuserid} -> userInfoCur {photo, usernicik, accountnumber,
	 * groupempcount 一级成员数, groupcontrbutevalue 一级成员本月贡献合计, contrbutevalue 到昨天为止的个人贡献,
	 * refereeaccountnumber}
	 */
	static JSONObject getMyTeaminfo(JSONObject req, Store st) throws Exception {
		JSONObject a = member(req.optString("userid"), st);
		if (a == null) {
			return notLoggedIn(st);
		}
		String today = day(new Date());
		int value = 0;
		for (JSONObject c : contributions(a, st)) {
			if (!c.optString("dealtime").startsWith(today)) {
				value += c.optInt("contributevalue");
			}
		}
		int team = 0;
		List<JSONObject> members = members(a, st);
		for (JSONObject m : members) {
			team += monthValue(m, st);
		}
		JSONObject cur = new JSONObject();
		cur.put("photo", a.optString("photo"));
		cur.put("usernicik", a.optString("nickname"));
		cur.put("accountnumber", a.optString("accountnumber"));
		cur.put("groupempcount", String.valueOf(members.size()));
		cur.put("groupcontrbutevalue", String.valueOf(team));
		cur.put("contrbutevalue", value);
		cur.put("refereeaccountnumber", referee(a, st));
		JSONObject ans = st.ok();
		ans.put("userInfoCur", cur);
		return ans;
	}

	/** {userid} -> teamNumCount：已激活的一级成员数 */
	static JSONObject getMyTeamCount(JSONObject req, Store st) throws Exception {
		JSONObject a = member(req.optString("userid"), st);
		if (a == null) {
			return notLoggedIn(st);
		}
		int n = 0;
		for (JSONObject m : members(a, st)) {
			if (m.optInt("actived") == 1) {
				n++;
			}
		}
		JSONObject ans = st.ok();
		ans.put("teamNumCount", String.valueOf(n));
		return ans;
	}

	/**
	 * {userid, currentpage, pagesize} -> userGroupInfoList [{groupnickname, groupcontrbutevalue 本月贡献,
	 * groupempcount 其一级成员数, photo, groupempuserid 成员 id（之后作为 userid 发回）}]
	 */
	static JSONObject getUserGroupInfos(JSONObject req, Store st) throws Exception {
		JSONObject a = member(req.optString("userid"), st);
		if (a == null) {
			return notLoggedIn(st);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : members(a, st)) {
			// 成员 id 与其登录后的 sid 相同（Store.login 沿用账号里的 sid）
			if (m.optString("sid").isEmpty()) {
				m.put("sid", UUID.randomUUID().toString().replace("-", ""));
			}
			JSONObject row = new JSONObject();
			row.put("groupnickname", m.optString("nickname"));
			row.put("groupcontrbutevalue", String.valueOf(monthValue(m, st)));
			row.put("groupempcount", String.valueOf(members(m, st).size()));
			row.put("photo", m.optString("photo"));
			row.put("groupempuserid", m.getString("sid"));
			rows.add(row);
		}
		return st.page("userGroupInfoList", rows, req.optInt("currentpage"), req.optInt("pagesize"));
	}

	/**
	 * {userid, pagesize, currentpage} -> personalReordList [{statismonth yyyyMM, contributevalue,
	 * contributeScore 奖励吾临豆}]，新的月份在前；今天的贡献不算在内（app 自己加到第一行）
	 */
	static JSONObject getPersonalRecords(JSONObject req, Store st) throws Exception {
		JSONObject a = member(req.optString("userid"), st);
		if (a == null) {
			return notLoggedIn(st);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, Integer> e : sums(contributions(a, st), 7, true).entrySet()) {
			JSONObject row = new JSONObject();
			row.put("statismonth", e.getKey().replace("-", ""));
			row.put("contributevalue", String.valueOf(e.getValue()));
			row.put("contributeScore", String.valueOf(e.getValue() / 10));
			rows.add(row);
		}
		return st.page("personalReordList", rows, req.optInt("currentpage"), req.optInt("pagesize"));
	}

	/** {userid, pagesize, currentpage} -> teamRecordList [{statismonth, groupScore 团队奖励, contributevalue 一级成员合计}] */
	static JSONObject getTeamRecords(JSONObject req, Store st) throws Exception {
		JSONObject a = member(req.optString("userid"), st);
		if (a == null) {
			return notLoggedIn(st);
		}
		List<JSONObject> events = new ArrayList<JSONObject>();
		for (JSONObject m : members(a, st)) {
			events.addAll(contributions(m, st));
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, Integer> e : sums(events, 7, false).entrySet()) {
			JSONObject row = new JSONObject();
			row.put("statismonth", e.getKey().replace("-", ""));
			row.put("groupScore", String.valueOf(e.getValue() / 10));
			row.put("contributevalue", String.valueOf(e.getValue()));
			rows.add(row);
		}
		return st.page("teamRecordList", rows, req.optInt("currentpage"), req.optInt("pagesize"));
	}

	/**
	 * {userid, statismonth yyyyMM, currentpage, pagesize} -> personalReordList [{dealdate yyyy-MM-dd,
	 * contributevalue}]，新的在前；今天一行记 0（app 自己加上今天的值）
	 */
	static JSONObject getPersonalRecordsDay(JSONObject req, Store st) throws Exception {
		JSONObject a = member(req.optString("userid"), st);
		if (a == null) {
			return notLoggedIn(st);
		}
		String month = req.optString("statismonth");
		month = month.length() < 6 ? month : month.substring(0, 4) + "-" + month.substring(4, 6);
		List<JSONObject> inMonth = new ArrayList<JSONObject>();
		for (JSONObject c : contributions(a, st)) {
			if (c.optString("dealtime").startsWith(month)) {
				inMonth.add(c);
			}
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Map.Entry<String, Integer> e : sums(inMonth, 10, true).entrySet()) {
			JSONObject row = new JSONObject();
			row.put("dealdate", e.getKey());
			row.put("contributevalue", String.valueOf(e.getValue()));
			rows.add(row);
		}
		return st.page("personalReordList", rows, req.optInt("currentpage"), req.optInt("pagesize"));
	}

	/** {userid, dealdate yyyy-MM-dd, currentpage, pagesize} -> personalReordList [{dealtime, valuefromtitle, contributevalue}] */
	static JSONObject getPersonalRecordsTime(JSONObject req, Store st) throws Exception {
		JSONObject a = member(req.optString("userid"), st);
		if (a == null) {
			return notLoggedIn(st);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : contributions(a, st)) {
			if (c.optString("dealtime").startsWith(req.optString("dealdate") + " ")) {
				JSONObject row = new JSONObject();
				row.put("dealtime", c.optString("dealtime").substring(11, 16));
				row.put("valuefromtitle", c.optString("valuefromtitle"));
				row.put("contributevalue", c.optString("contributevalue"));
				rows.add(0, row);
			}
		}
		return st.page("personalReordList", rows, req.optInt("currentpage"), req.optInt("pagesize"));
	}

	// ---- 话费、流量充值（用吾临豆付；只扣豆、记订单，不连运营商） ----

	/** {phone} -> numberAttribute {company 运营商} */
	static JSONObject getNumberAttribution(JSONObject req, Store st) throws Exception {
		String company = carrier(req.optString("phone"), st);
		if (company == null) {
			return st.err(9998, "无法识别的号码");
		}
		JSONObject attr = new JSONObject();
		attr.put("company", company);
		JSONObject ans = st.ok();
		ans.put("numberAttribute", attr);
		return ans;
	}

	/** {phone, cardnum 元} -> numberPriceBean {inprice 吾临豆}，出自表 billPrices（cardnum, inprice） */
	static JSONObject getNumberPrice(JSONObject req, Store st) throws Exception {
		JSONObject p = st.find("billPrices", "cardnum", req.optString("cardnum"));
		if (carrier(req.optString("phone"), st) == null || p == null) {
			return st.err(1301, "不支持该号码充值");
		}
		JSONObject price = new JSONObject();
		price.put("inprice", p.optString("inprice"));
		JSONObject ans = st.ok();
		ans.put("numberPriceBean", price);
		return ans;
	}

	/** {phone} -> list [{id, p 名称, v 流量 M, inprice 吾临豆}]：号码所属运营商的流量包 */
	static JSONObject numberSupport(JSONObject req, Store st) throws Exception {
		String company = carrier(req.optString("phone"), st);
		JSONArray list = new JSONArray();
		for (JSONObject p : st.table("flowPackages")) {
			if (p.optString("company").equals(company)) {
				JSONObject row = new JSONObject();
				row.put("id", p.optString("id"));
				row.put("p", p.optString("p"));
				row.put("v", p.optString("v"));
				row.put("inprice", p.optString("inprice"));
				list.put(row);
			}
		}
		if (list.length() == 0) {
			return st.err(1301, "不支持该号码充值");
		}
		JSONObject ans = st.ok();
		ans.put("list", list);
		return ans;
	}

	/** {userid, phone, money 元, douValue} -> 扣该面额的吾临豆（表 billPrices），记话费充值订单 */
	static JSONObject rechargeBill(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return notLoggedIn(st);
		}
		String phone = req.optString("phone");
		JSONObject p = st.find("billPrices", "cardnum", req.optString("money"));
		if (carrier(phone, st) == null || p == null) {
			return st.err(1301, "不支持该号码充值");
		}
		return topUp(a, phone, "话费", p.optString("cardnum") + "元", p.optInt("inprice"), st);
	}

	/** {userid, phone, attValue, pid, douValue} -> 扣流量包的吾临豆，记流量充值订单 */
	static JSONObject rechargeAttribute(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return notLoggedIn(st);
		}
		String phone = req.optString("phone");
		JSONObject p = st.find("flowPackages", "id", req.optString("pid"));
		if (p == null || !p.optString("company").equals(carrier(phone, st))) {
			return st.err(1301, "不支持该号码充值");
		}
		return topUp(a, phone, "流量", p.optString("p"), p.optInt("inprice"), st);
	}

	private static JSONObject topUp(JSONObject a, String phone, String kind, String what, int price, Store st)
			throws Exception {
		if (st.beans(a) < price) {
			return st.err(1302, "吾临豆不足");
		}
		JSONObject order = new JSONObject();
		order.put("orderid", st.newId("topups", "orderid"));
		order.put("accountnumber", a.optString("accountnumber"));
		order.put("phone", phone);
		order.put("kind", kind);
		order.put("what", what);
		order.put("douValue", price);
		order.put("createtime", Store.time(new Date()));
		st.table("topups").add(order);
		st.addBeans(a, -price, kind + "充值 " + phone + " " + what);
		JSONObject ans = st.ok();
		ans.put("orderid", order.getString("orderid"));
		return ans;
	}

	// ---- 安全设置 ----

	/** {userid: sid, secPwd} -> code 0 表示支付密码正确（只校验，不修改） */
	static JSONObject upateSecPwd(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return notLoggedIn(st);
		}
		if (a.optString("payPassword").isEmpty()) {
			return st.err(1201, "请先设置支付密码");
		}
		if (!a.optString("payPassword").equals(req.optString("secPwd"))) {
			return st.err(1202, "支付密码错误");
		}
		return st.ok();
	}

	/** {sid, password, vcode} -> 核对发到绑定手机的验证码（类型 53），设置支付密码 */
	static JSONObject setSecondPassword(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("sid"));
		if (a == null) {
			return notLoggedIn(st);
		}
		if (!st.checkSms(a.optString("phone"), 53, req.optString("vcode"))) {
			return st.err(1203, "验证码错误");
		}
		if (!req.optString("password").matches("\\d{6}")) {
			return st.err(1208, "支付密码须为6位数字");
		}
		a.put("payPassword", req.getString("password"));
		return st.ok();
	}

	/** {sid, password, vcode, oldpassword} -> 核对验证码（类型 43）和原支付密码，改支付密码 */
	static JSONObject changeSecondPassword(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("sid"));
		if (a == null) {
			return notLoggedIn(st);
		}
		if (!st.checkSms(a.optString("phone"), 43, req.optString("vcode"))) {
			return st.err(1203, "验证码错误");
		}
		if (!a.optString("payPassword").equals(req.optString("oldpassword"))) {
			return st.err(1204, "原支付密码错误");
		}
		if (!req.optString("password").matches("\\d{6}")) {
			return st.err(1208, "支付密码须为6位数字");
		}
		a.put("payPassword", req.getString("password"));
		return st.ok();
	}

	/** {sid, oldpassword, newpassword} -> 核对原登录密码，改登录密码 */
	static JSONObject changeLoginPassword(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("sid"));
		if (a == null) {
			return notLoggedIn(st);
		}
		if (!a.optString("password").equals(req.optString("oldpassword"))) {
			return st.err(1205, "原密码错误");
		}
		a.put("password", req.getString("newpassword"));
		return st.ok();
	}

	/** {signId, oldMobile, mobileVCode, codeType} -> 原号码是绑定的号码且验证码对 */
	static JSONObject checkCode(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("signId"));
		if (a == null) {
			return notLoggedIn(st);
		}
		String phone = req.optString("oldMobile");
		if (!phone.equals(a.optString("phone"))) {
			return st.err(1206, "不是当前绑定的手机号码");
		}
		if (!st.checkSms(phone, req.optInt("codeType"), req.optString("mobileVCode"))) {
			return st.err(1203, "验证码错误");
		}
		return st.ok();
	}

	/** {signId, newMobile, newMobileVCode} -> 核对新号码的验证码（类型 56），换绑手机号 */
	static JSONObject changeBindingMobile(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("signId"));
		if (a == null) {
			return notLoggedIn(st);
		}
		String phone = req.optString("newMobile");
		if (!st.checkSms(phone, 56, req.optString("newMobileVCode"))) {
			return st.err(1203, "验证码错误");
		}
		if (st.find("accounts", "phone", phone) != null) {
			return st.err(1207, "该手机号码已被绑定");
		}
		a.put("phone", phone);
		return st.ok();
	}

	// ---- 小工具 ----

	private static JSONObject notLoggedIn(Store st) throws Exception {
		return st.err(1002, "登录已失效，请重新登录");
	}

	/** 已登录的 sid，或团队成员的 id（账号里的 sid）对应的账号 */
	private static JSONObject member(String id, Store st) {
		JSONObject a = st.user(id);
		return a != null || id.isEmpty() ? a : st.find("accounts", "sid", id);
	}

	/** 推荐人是 a 的账号（一级成员） */
	private static List<JSONObject> members(JSONObject a, Store st) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : st.table("accounts")) {
			if (referee(m, st).equals(a.optString("accountnumber"))) {
				rows.add(m);
			}
		}
		return rows;
	}

	/** 账号的推荐人：账号里的 refereeaccountnumber，没有时查表 referrals（accountnumber, refereeaccountnumber） */
	private static String referee(JSONObject a, Store st) {
		String referee = a.optString("refereeaccountnumber");
		JSONObject r = st.find("referrals", "accountnumber", a.optString("accountnumber"));
		return referee.isEmpty() && r != null ? r.optString("refereeaccountnumber") : referee;
	}

	/** a 的贡献记录，按时间排 */
	private static List<JSONObject> contributions(JSONObject a, Store st) throws JSONException {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : st.table("contributions")) {
			// 种子写的是几天前（daysAgo）和时刻（at），用到时换成时间
			if (c.has("daysAgo")) {
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DAY_OF_MONTH, -c.getInt("daysAgo"));
				c.put("dealtime", day(cal.getTime()) + " " + c.optString("at", "12:00:00"));
				c.remove("daysAgo");
				c.remove("at");
			}
			if (c.optString("accountnumber").equals(a.optString("accountnumber"))) {
				rows.add(c);
			}
		}
		Collections.sort(rows, byText("dealtime"));
		return rows;
	}

	/** a 本月的贡献值（含今天） */
	private static int monthValue(JSONObject a, Store st) throws JSONException {
		String month = day(new Date()).substring(0, 7);
		int sum = 0;
		for (JSONObject c : contributions(a, st)) {
			if (c.optString("dealtime").startsWith(month)) {
				sum += c.optInt("contributevalue");
			}
		}
		return sum;
	}

	/**
	 * 按 dealtime 的前 len 个字符（7 为月，10 为日）合计贡献值，新的在前。
	 * withoutToday：今天的值不计入（今天所在的一行仍列出）
	 */
	private static Map<String, Integer> sums(List<JSONObject> events, int len, boolean withoutToday) {
		String today = day(new Date());
		List<JSONObject> sorted = new ArrayList<JSONObject>(events);
		Collections.sort(sorted, Collections.reverseOrder(byText("dealtime")));
		Map<String, Integer> sums = new LinkedHashMap<String, Integer>();
		for (JSONObject c : sorted) {
			String key = c.optString("dealtime").substring(0, len);
			int v = withoutToday && c.optString("dealtime").startsWith(today) ? 0 : c.optInt("contributevalue");
			Integer old = sums.get(key);
			sums.put(key, (old == null ? 0 : old) + v);
		}
		return sums;
	}

	/** 号码前三位对应的运营商（表 carriers: company, prefixes），认不出时 null */
	private static String carrier(String phone, Store st) {
		if (!phone.matches("1\\d{10}")) {
			return null;
		}
		for (JSONObject c : st.table("carriers")) {
			JSONArray prefixes = c.optJSONArray("prefixes");
			for (int i = 0; prefixes != null && i < prefixes.length(); i++) {
				if (phone.startsWith(prefixes.optString(i))) {
					return c.optString("company");
				}
			}
		}
		return null;
	}

	private static Comparator<JSONObject> byText(final String key) {
		return new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				return x.optString(key).compareTo(y.optString(key));
			}
		};
	}

	private static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}
}

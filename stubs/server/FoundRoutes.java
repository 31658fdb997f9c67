// Stand-in for the app's server (its real server can't be had): endpoints of the 发现 tab.
// Tables (seed.json) this area reads and writes; other areas may read them too:
// - petCategories {cid, cname, pid}: pet kinds (pid 1).
// - manorPets {id, cid, petname, price, picpath, headimage, viewimage, dynamicimage, counts,
//   viewid, validDate, pubtime, intro}: the pet manor (official pets; price in 吾临豆, 0 = free).
// - trades {id, goodsType 1 pet | 3 number, goodsName, tittle, cid, cname, price, storePrice,
//   seller, viewImage, picPath, headImage, dynamicImage, petid, pubTime, oldIntro, newIntro,
//   status "sale" | "sold", buyer, dealTime}: the trade market; seller/buyer are account numbers,
//   seller "" = the official shop (manor and number shop sales are recorded here as sold).
//   For numbers cid is the kind of number (1 免费 2 位数 3 特色 4 炸弹).
// - shopNumbers {id, numberid, price, status "" | "sold"}: the number shop.
// - numberRules {rulecategoryid, rulenameen, rulenamecn, kind "T" special | "B" bomb, pattern}:
//   a number fits a rule when it holds rulenameen, or, when the rule has a pattern, that regex.
// - storagePets {id, accountnumber, petid, petname, picpath, headimage, dynamicimage, cname,
//   price, status, buytime, petnickname, giver, message} and storageNums {id, accountnumber,
//   numberid, price, status, buytime, giver, message}: what a user bought or was given (储物箱).
// - cart {id, accountnumber, from 1 商城 | 3 交易, type 1 pet | 3 number, itemId, goodsName,
//   picpath, headimage, realprice, count}: the shopping cart.
// - joins {orderId, prodId, accountnumber, joinTime, hideJoined, hideHistory}: activities joined.
// - looks {accessId, prodId, accountnumber, accessTime}: activities a user viewed.
// Prices are 吾临豆: buying takes them from the buyer's ledger and pays the seller of a listing.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class FoundRoutes {

	private static final Random random = new Random();

	static void register(PetServer s) {
		// 发现 tab 打开时不调用接口（招贤纳士页由 PetServer 的 GET 给出）
		s.route("/client/found/getPetCategory.do", FoundRoutes::getPetCategory);
		s.route("/client/found/getAllPet.do", FoundRoutes::getAllPet);
		s.route("/client/found/getOnePet.do", FoundRoutes::getOnePet);
		s.route("/client/found/getTradeBusin.do", FoundRoutes::getTradeBusin);
		s.route("/client/found/getMyTrade.do", FoundRoutes::getMyTrade);
		s.route("/client/found/getNumberRule.do", FoundRoutes::getNumberRule);
		s.route("/client/found/getNumberRuleCategory.do", FoundRoutes::getNumberRuleCategory);
		s.route("/client/found/getSevenNum.do", FoundRoutes::getSevenNum);
		s.route("/client/found/getSevenFreeNum.do", FoundRoutes::getSevenFreeNum);
		s.route("/client/found/getFindNum.do", FoundRoutes::getFindNum);
		s.route("/client/found/ifCanBuy.do", FoundRoutes::ifCanBuy);
		s.route("/client/found/directPurchase.do", FoundRoutes::directPurchase);
		s.route("/client/found/goodsBuyAndSend.do", FoundRoutes::goodsBuyAndSend);
		s.route("/client/found/addGoodsCar.do", FoundRoutes::addGoodsCar);
		s.route("/client/surrounding/getJoinedActivityList.do", FoundRoutes::getJoinedActivityList);
		s.route("/client/surrounding/getHistoryActivityList.do", FoundRoutes::getHistoryActivityList);
		s.route("/client/surrounding/getLookActivityList.do", FoundRoutes::getLookActivityList);
		s.route("/client/surrounding/delJhl.do", FoundRoutes::delJhl);
		s.route("/client/surrounding/awaveOne.do", FoundRoutes::awaveOne);
	}

	/** 请求里的文本；没有或为 null（app 放了 null 值）时 "" */
	static String opt(JSONObject req, String key) {
		return req.isNull(key) ? "" : req.optString(key);
	}

	static JSONObject loginFirst(Store st) throws Exception {
		return st.err(1002, "登录已失效，请重新登录");
	}

	// ---- 宠物庄园 ----

	/** {pid} -> petCategoryList [{cid, cname}]：该类下的宠物种类 */
	static JSONObject getPetCategory(JSONObject req, Store st) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject c : st.table("petCategories")) {
			if (c.optString("pid").equals(opt(req, "pid"))) {
				list.put(new JSONObject().put("cid", c.optString("cid")).put("cname", c.optString("cname")));
			}
		}
		if (list.length() == 0) {
			return st.err(9998, "暂无分类");
		}
		return st.ok().put("petCategoryList", list);
	}

	/**
	 * {search, categoryid ("" / "0" / 无 = 全部), orderby "counts desc" 下载最多 | "viewid desc" 推荐 |
	 * "ValidDate" 有效期, free "1" = 只要免费的, pagesize, currentpage} -> petList, pagecount
	 */
	static JSONObject getAllPet(JSONObject req, Store st) throws Exception {
		String search = opt(req, "search");
		String cid = opt(req, "categoryid");
		boolean free = opt(req, "free").equals("1");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : st.table("manorPets")) {
			if (p.optString("petname").contains(search)
					&& (cid.isEmpty() || cid.equals("0") || p.optString("cid").equals(cid))
					&& (!free || p.optInt("price") == 0)) {
				found.add(p);
			}
		}
		final String order = opt(req, "orderby");
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				if (order.startsWith("counts")) {
					return y.optInt("counts") - x.optInt("counts");
				} else if (order.startsWith("viewid")) {
					return y.optInt("viewid") - x.optInt("viewid");
				}
				return x.optString("validDate").compareTo(y.optString("validDate"));
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : found) {
			JSONObject row = new JSONObject();
			row.put("id", p.optString("id"));
			row.put("cid", p.optString("cid"));
			row.put("petname", p.optString("petname"));
			row.put("price", p.optInt("price"));
			row.put("cname", petCategory(st, p.optString("cid")));
			row.put("picpath", p.optString("picpath"));
			row.put("headimage", p.optString("headimage"));
			rows.add(row);
		}
		return st.page("petList", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
	}

	/** {id} -> petList [那只宠物的详情] */
	static JSONObject getOnePet(JSONObject req, Store st) throws Exception {
		JSONObject p = st.find("manorPets", "id", opt(req, "id"));
		if (p == null) {
			return st.err(9998, "该宠物不存在");
		}
		JSONObject row = new JSONObject();
		row.put("petname", p.optString("petname"));
		row.put("picpath", p.optString("picpath"));
		row.put("viewimage", p.optString("viewimage"));
		row.put("price", p.optInt("price"));
		row.put("cname", petCategory(st, p.optString("cid")));
		row.put("counts", p.optInt("counts"));
		row.put("pubtime", p.optString("pubtime"));
		row.put("dynamicimage", p.optString("dynamicimage"));
		row.put("intro", p.optString("intro"));
		return st.ok().put("petList", new JSONArray().put(row));
	}

	static String petCategory(Store st, String cid) {
		JSONObject c = st.find("petCategories", "cid", cid);
		return c == null ? "" : c.optString("cname");
	}

	// ---- 交易平台 ----

	/**
	 * {type, search?, categoryid? 1 宠物 | 3 靓号, cidSec? 种类, pagesize, currentpage} ->
	 * tradeBusinList, pagecount：在售的，新发布的在前
	 */
	static JSONObject getTradeBusin(JSONObject req, Store st) throws Exception {
		String search = opt(req, "search");
		String category = opt(req, "categoryid");
		String cidSec = opt(req, "cidSec");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject t : st.table("trades")) {
			if (t.optString("status").equals("sale")
					&& (t.optString("goodsName").contains(search) || t.optString("tittle").contains(search))
					&& (category.isEmpty() || category.equals("0") || t.optString("goodsType").equals(category))
					&& (cidSec.isEmpty() || t.optString("cid").equals(cidSec))) {
				found.add(t);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				return y.optString("pubTime").compareTo(x.optString("pubTime"));
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : found) {
			JSONObject row = tradeRow(st, t);
			row.put("id", t.optString("id"));
			JSONObject seller = st.find("accounts", "accountnumber", t.optString("seller"));
			row.put("nickName", seller == null ? "" : seller.optString("nickname"));
			row.put("accountNumber", t.optString("seller"));
			rows.add(row);
		}
		return st.page("tradeBusinList", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 20));
	}

	/** 列表行里交易平台和我的交易共有的键 */
	static JSONObject tradeRow(Store st, JSONObject t) throws Exception {
		JSONObject row = new JSONObject();
		row.put("goodsType", t.optString("goodsType"));
		row.put("goodsName", t.optString("goodsName"));
		row.put("tittle", t.optString("tittle"));
		row.put("cname", t.optString("cname"));
		row.put("price", t.optInt("price"));
		row.put("storePrice", t.optInt("storePrice"));
		row.put("viewImage", t.optString("viewImage"));
		row.put("picPath", t.optString("picPath"));
		row.put("headImage", t.optString("headImage"));
		row.put("dynamicImage", t.optString("dynamicImage"));
		row.put("pubTime", t.optString("pubTime"));
		row.put("oldIntro", t.optString("oldIntro"));
		row.put("newIntro", t.optString("newIntro"));
		return row;
	}

	/**
	 * {opttype 0 卖出 | 1 出售中 | 2 买到, signid, pagesize, currentpage} -> tradeBusinList, pagecount。
	 * 靓号的 goodsId 就是号码本身。
	 */
	static JSONObject getMyTrade(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(opt(req, "signid"));
		if (a == null) {
			return loginFirst(st);
		}
		String me = a.optString("accountnumber");
		int opt = req.optInt("opttype");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject t : st.table("trades")) {
			boolean sold = t.optString("status").equals("sold");
			if ((opt == 0 && sold && t.optString("seller").equals(me))
					|| (opt == 1 && !sold && t.optString("seller").equals(me))
					|| (opt == 2 && sold && t.optString("buyer").equals(me))) {
				found.add(t);
			}
		}
		final String key = opt == 1 ? "pubTime" : "dealTime";
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				return y.optString(key).compareTo(x.optString(key));
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject t : found) {
			JSONObject row = tradeRow(st, t);
			row.put("goodsId", t.optString(t.optString("goodsType").equals("3") ? "goodsName" : "id"));
			JSONObject buyer = st.find("accounts", "accountnumber", t.optString("buyer"));
			row.put("buyNumber", t.optString("buyer"));
			row.put("buyNickName", buyer == null ? "" : buyer.optString("nickname"));
			JSONObject seller = st.find("accounts", "accountnumber", t.optString("seller"));
			row.put("nickName", seller == null ? "官方商城" : seller.optString("nickname"));
			row.put("accountNumber", t.optString("seller"));
			rows.add(row);
		}
		return st.page("tradeBusinList", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 20));
	}

	// ---- 靓号商店 ----

	/** {rulecategoryid: "T"} -> numberRuleList：特色靓号的规则 */
	static JSONObject getNumberRule(JSONObject req, Store st) throws Exception {
		return ruleList(st, "T");
	}

	/** {pagesize} -> numberRuleList：炸弹号的种类 */
	static JSONObject getNumberRuleCategory(JSONObject req, Store st) throws Exception {
		return ruleList(st, "B");
	}

	static JSONObject ruleList(Store st, String kind) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject r : st.table("numberRules")) {
			if (r.optString("kind").equals(kind)) {
				JSONObject row = new JSONObject();
				row.put("rulenameen", r.optString("rulenameen"));
				row.put("rulenamecn", r.optString("rulenamecn"));
				row.put("rulecategoryid", r.optString("rulecategoryid"));
				list.put(row);
			}
		}
		if (list.length() == 0) {
			return st.err(9998, "暂无规则");
		}
		return st.ok().put("numberRuleList", list);
	}

	/** 号码是否合这条规则 */
	static boolean fits(JSONObject rule, String number) {
		String pattern = rule.optString("pattern");
		if (pattern.isEmpty()) {
			return number.contains(rule.optString("rulenameen"));
		}
		return Pattern.compile(pattern).matcher(number).find();
	}

	/** rules 为 kind（"T" / "B"）时合该类任一规则，否则合编号为 rules 的那条 */
	static boolean fitsRules(Store st, String kind, String rules, String number) {
		for (JSONObject r : st.table("numberRules")) {
			if (r.optString("kind").equals(kind)
					&& (rules.equals(kind) || r.optString("rulecategoryid").equals(rules))
					&& fits(r, number)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * {opttype 1 位数 (numLength) | 2 特色 (rules: "T" 或规则编号) | 3 炸弹 (rules: "B" 或种类编号),
	 * pagesize, currentpage} -> numberList [{id, numberid, price}], pagecount：未售的收费号码
	 */
	static JSONObject getSevenNum(JSONObject req, Store st) throws Exception {
		int opt = req.optInt("opttype");
		String rules = opt(req, "rules");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject n : st.table("shopNumbers")) {
			String number = n.optString("numberid");
			if (n.optString("status").isEmpty() && n.optInt("price") > 0
					&& ((opt == 1 && number.length() == req.optInt("numLength"))
							|| (opt == 2 && fitsRules(st, "T", rules, number))
							|| (opt == 3 && fitsRules(st, "B", rules, number)))) {
				rows.add(numberRow(n));
			}
		}
		return st.page("numberList", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 20));
	}

	/** {search, pagesize, currentpage} -> numberList, pagecount：未领的免费号码 */
	static JSONObject getSevenFreeNum(JSONObject req, Store st) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject n : st.table("shopNumbers")) {
			if (n.optString("status").isEmpty() && n.optInt("price") == 0
					&& n.optString("numberid").contains(opt(req, "search"))) {
				rows.add(numberRow(n));
			}
		}
		return st.page("numberList", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 40));
	}

	/**
	 * {search 含这些数字, numLength, numSpecial 特色规则编号（空 = 不限）, numLowPrice, numHighPrice
	 * （0 = 不限）, pagesize, currentpage} -> numberList, pagecount
	 */
	static JSONObject getFindNum(JSONObject req, Store st) throws Exception {
		String search = opt(req, "search");
		String special = opt(req, "numSpecial");
		int low = req.optInt("numLowPrice");
		int high = req.optInt("numHighPrice");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject n : st.table("shopNumbers")) {
			String number = n.optString("numberid");
			int price = n.optInt("price");
			if (n.optString("status").isEmpty() && number.contains(search)
					&& number.length() == req.optInt("numLength", number.length())
					&& (special.isEmpty() || fitsRules(st, "T", special, number))
					&& price >= low && (high == 0 || price <= high)) {
				rows.add(numberRow(n));
			}
		}
		return st.page("numberList", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 40));
	}

	static JSONObject numberRow(JSONObject n) throws Exception {
		return new JSONObject().put("id", n.optString("id")).put("numberid", n.optString("numberid"))
				.put("price", n.optInt("price"));
	}

	// ---- 买、送、加入购物车 ----

	/**
	 * 一件要买的东西：kind "manor"（庄园宠物）| "trade"（交易平台的商品）| "number"（商店的号码）及其行，
	 * 找不到或已售出时 refused 为给用户的话
	 */
	static class Goods {
		String kind;
		JSONObject row;
		String refused;

		String name() {
			return kind.equals("manor") ? row.optString("petname")
					: kind.equals("trade") ? row.optString("goodsName") : row.optString("numberid");
		}

		int price() {
			return row.optInt("price");
		}
	}

	/** type 1 庄园宠物 | 3 交易平台 | 2 商店号码 的编号 id */
	static Goods goods(Store st, int type, String id, JSONObject me) {
		Goods g = new Goods();
		if (type == 1) {
			g.kind = "manor";
			g.row = st.find("manorPets", "id", id);
		} else if (type == 3) {
			g.kind = "trade";
			g.row = st.find("trades", "id", id);
			if (g.row != null && g.row.optString("seller").equals(me.optString("accountnumber"))) {
				g.refused = "不能购买自己出售的商品";
			}
		} else {
			g.kind = "number";
			g.row = st.find("shopNumbers", "id", id);
		}
		if (g.row == null) {
			g.refused = "商品不存在";
		} else if (g.row.optString("status").equals("sold")) {
			g.refused = g.name() + " 已售出";
		}
		return g;
	}

	/** "id" / "id,id" / "id,号码" / "id,号码;id,号码" 中的各个 id */
	static List<String> ids(String itemIds, boolean withNumbers) {
		List<String> ids = new ArrayList<String>();
		for (String part : itemIds.split(withNumbers ? ";" : ",")) {
			String id = part.split(",")[0].trim();
			if (!id.isEmpty()) {
				ids.add(id);
			}
		}
		return ids;
	}

	/** {signId, type 1 庄园 | 2 靓号, itemId, numberCount} -> code：能否买（庄园宠物看吾临豆够不够） */
	static JSONObject ifCanBuy(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(opt(req, "signId"));
		if (a == null) {
			return loginFirst(st);
		}
		if (req.optInt("type") == 1) {
			Goods g = goods(st, 1, opt(req, "itemId"), a);
			if (g.refused != null) {
				return st.err(2003, g.refused);
			}
			if (st.beans(a) < g.price()) {
				return st.err(2001, "吾临豆不足，请先充值");
			}
		}
		return st.ok();
	}

	/** {itemId: "id" 或 "id,id", signId, number, numberType, type 1 庄园 | 3 交易 | 2 靓号, tradeType} */
	static JSONObject directPurchase(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(opt(req, "signId"));
		if (a == null) {
			return loginFirst(st);
		}
		List<Goods> list = new ArrayList<Goods>();
		for (String id : ids(opt(req, "itemId"), false)) {
			list.add(goods(st, req.optInt("type"), id, a));
		}
		JSONObject refused = check(st, a, list);
		if (refused != null) {
			return refused;
		}
		deal(st, a, a, list, "");
		return st.ok().put("codeMsg", "购买成功，已放入储物箱");
	}

	/**
	 * {itemIds: "id" / "id,号码" / "id,号码;id,号码", signId, number, type, tradeType, numberType,
	 * friendsid: 好友的手机号或会员号, message} -> codeMsg 与 resultMsg
	 */
	static JSONObject goodsBuyAndSend(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(opt(req, "signId"));
		if (a == null) {
			return loginFirst(st);
		}
		String to = opt(req, "friendsid").trim();
		JSONObject friend = st.find("accounts", "phone", to);
		if (friend == null) {
			friend = st.find("accounts", "accountnumber", to);
		}
		if (friend == null) {
			return st.err(2002, "好友账号不存在");
		}
		if (friend == a) {
			return st.err(2002, "不能赠送给自己");
		}
		List<Goods> list = new ArrayList<Goods>();
		for (String id : ids(opt(req, "itemIds"), true)) {
			list.add(goods(st, req.optInt("type"), id, a));
		}
		JSONObject refused = check(st, a, list);
		if (refused != null) {
			return refused;
		}
		deal(st, a, friend, list, opt(req, "message"));
		String msg = "已成功赠送给" + friend.optString("nickname");
		return st.ok().put("codeMsg", msg).put("resultMsg", msg);
	}

	/** 有不能买的、或吾临豆不够时的回答；都能买时 null */
	static JSONObject check(Store st, JSONObject payer, List<Goods> list) throws Exception {
		if (list.isEmpty()) {
			return st.err(2003, "请选择商品");
		}
		int total = 0;
		for (Goods g : list) {
			if (g.refused != null) {
				return st.err(2003, g.refused);
			}
			total += g.price();
		}
		if (st.beans(payer) < total) {
			return st.err(2001, "吾临豆不足，请先充值");
		}
		return null;
	}

	/** payer 付吾临豆，东西归 receiver（放进其储物箱），交易记下来；交易平台的商品付给卖家 */
	static void deal(Store st, JSONObject payer, JSONObject receiver, List<Goods> list, String message)
			throws Exception {
		String now = Store.time(new Date());
		boolean gift = payer != receiver;
		for (Goods g : list) {
			if (g.price() > 0) {
				st.addBeans(payer, -g.price(), (gift ? "赠送" : "购买") + g.name());
			}
			JSONObject trade;
			if (g.kind.equals("trade")) {
				trade = g.row;
				JSONObject seller = st.find("accounts", "accountnumber", trade.optString("seller"));
				if (seller != null && g.price() > 0) {
					st.addBeans(seller, g.price(), "出售" + g.name());
				}
			} else {
				trade = new JSONObject();
				trade.put("id", st.newId("trades", "id"));
				trade.put("seller", "");
				trade.put("price", g.price());
				trade.put("storePrice", 0);
				trade.put("pubTime", now);
				if (g.kind.equals("manor")) {
					g.row.put("counts", g.row.optInt("counts") + 1);
					trade.put("goodsType", "1");
					trade.put("goodsName", g.name());
					trade.put("cname", petCategory(st, g.row.optString("cid")));
					trade.put("petid", g.row.optString("id"));
					trade.put("picPath", g.row.optString("picpath"));
					trade.put("viewImage", g.row.optString("viewimage"));
					trade.put("headImage", g.row.optString("headimage"));
					trade.put("dynamicImage", g.row.optString("dynamicimage"));
					trade.put("newIntro", g.row.optString("intro"));
				} else {
					g.row.put("status", "sold");
					trade.put("goodsType", "3");
					trade.put("goodsName", g.name());
					trade.put("cname", g.price() == 0 ? "免费靓号" : "靓号");
				}
				st.table("trades").add(trade);
			}
			trade.put("status", "sold");
			trade.put("buyer", payer.optString("accountnumber"));
			trade.put("dealTime", now);
			store(st, receiver, trade, payer, gift ? message : null, now);
		}
	}

	/** 放进 receiver 的储物箱（宠物或号码）；giver/message 记下是谁送的 */
	static void store(Store st, JSONObject receiver, JSONObject trade, JSONObject payer, String message,
			String now) throws Exception {
		JSONObject row = new JSONObject();
		row.put("accountnumber", receiver.optString("accountnumber"));
		row.put("price", trade.optInt("price"));
		row.put("status", 0);
		row.put("buytime", now);
		if (message != null) {
			row.put("giver", payer.optString("accountnumber"));
			row.put("message", message);
		}
		if (trade.optString("goodsType").equals("3")) {
			row.put("id", st.newId("storageNums", "id"));
			row.put("numberid", trade.optString("goodsName"));
			st.table("storageNums").add(row);
		} else {
			row.put("id", st.newId("storagePets", "id"));
			row.put("petid", trade.optString("petid"));
			row.put("petname", trade.optString("goodsName"));
			row.put("picpath", trade.optString("picPath"));
			row.put("headimage", trade.optString("headImage"));
			row.put("dynamicimage", trade.optString("dynamicImage"));
			row.put("cname", trade.optString("cname"));
			row.put("petnickname", "");
			st.table("storagePets").add(row);
		}
	}

	/**
	 * {signID, from 1 商城 | 3 交易, goodsType 1 宠物 | 3 号码, itemIds: "id,id", numType} -> code：
	 * 加入购物车（已在车里的不重复加）
	 */
	static JSONObject addGoodsCar(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(opt(req, "signID"));
		if (a == null) {
			return loginFirst(st);
		}
		int from = req.optInt("from");
		int type = from == 3 ? 3 : req.optInt("goodsType") == 3 ? 2 : 1;
		List<Goods> list = new ArrayList<Goods>();
		for (String id : ids(opt(req, "itemIds"), false)) {
			Goods g = goods(st, type, id, a);
			if (g.refused != null) {
				return st.err(2003, g.refused);
			}
			list.add(g);
		}
		if (list.isEmpty()) {
			return st.err(2003, "请选择商品");
		}
		for (Goods g : list) {
			String itemId = g.row.optString("id");
			String goodsType = g.kind.equals("manor") ? "1" : g.kind.equals("number") ? "3" : g.row.optString("goodsType");
			boolean inCart = false;
			for (JSONObject c : st.table("cart")) {
				inCart |= c.optString("accountnumber").equals(a.optString("accountnumber"))
						&& c.optInt("from") == from && c.optString("itemId").equals(itemId)
						&& c.optString("type").equals(goodsType);
			}
			if (inCart) {
				continue;
			}
			JSONObject c = new JSONObject();
			c.put("id", st.newId("cart", "id"));
			c.put("accountnumber", a.optString("accountnumber"));
			c.put("from", from);
			c.put("type", goodsType);
			c.put("itemId", itemId);
			c.put("goodsName", g.name());
			c.put("picpath", g.row.optString(g.kind.equals("trade") ? "picPath" : "picpath"));
			c.put("headimage", g.row.optString(g.kind.equals("trade") ? "headImage" : "headimage"));
			c.put("realprice", g.price());
			c.put("count", 1);
			st.table("cart").add(c);
		}
		return st.ok();
	}

	// ---- 已参与、历史活动、浏览记录、摇一摇（活动在周边的表 activities 中） ----

	/** 活动已结束（状态 0 或已过结束时间）时 0，否则 1 */
	static int status(JSONObject activity) {
		String end = activity.optString("prodendDate");
		boolean over = activity.optInt("prodStatus") == 0
				|| (!end.isEmpty() && end.compareTo(Store.time(new Date())) < 0);
		return over ? 0 : 1;
	}

	static List<JSONObject> joinedRows(Store st, JSONObject a, boolean history, final String orderType)
			throws Exception {
		List<JSONObject[]> found = new ArrayList<JSONObject[]>();
		for (JSONObject j : st.table("joins")) {
			JSONObject act = st.find("activities", "prodId", j.optString("prodId"));
			if (act != null && j.optString("accountnumber").equals(a.optString("accountnumber"))
					&& !j.optBoolean(history ? "hideHistory" : "hideJoined")
					&& (!history || status(act) == 0)) {
				found.add(new JSONObject[] { j, act });
			}
		}
		Collections.sort(found, new Comparator<JSONObject[]>() {
			@Override
			public int compare(JSONObject[] x, JSONObject[] y) {
				if (orderType.equals("2")) {
					return y[1].optString("prodstartDate").compareTo(x[1].optString("prodstartDate"));
				} else if (orderType.equals("3")) {
					return y[1].optInt("viewCount") - x[1].optInt("viewCount");
				}
				return y[0].optString("joinTime").compareTo(x[0].optString("joinTime"));
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject[] ja : found) {
			JSONObject row = new JSONObject();
			row.put("prodId", ja[1].optString("prodId"));
			row.put("prodTitle", ja[1].optString("prodTitle"));
			row.put("areaDetail", ja[1].optString("areaDetail"));
			row.put("simpleAddress", ja[1].optString("simpleAddress"));
			row.put("prodStatus", status(ja[1]));
			row.put("orderId", ja[0].optString("orderId"));
			rows.add(row);
		}
		return rows;
	}

	/** {userid: sid, orderType 1 参加时间 | 2 活动时间 | 3 人气, pagesize, currentpage} -> lActivity, pagecount */
	static JSONObject getJoinedActivityList(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(opt(req, "userid"));
		if (a == null) {
			return loginFirst(st);
		}
		List<JSONObject> rows = joinedRows(st, a, false, opt(req, "orderType"));
		return st.page("lActivity", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
	}

	/** {userid: sid, pagesize, currentpage} -> lActivity, pagecount：参加过的、已结束的活动 */
	static JSONObject getHistoryActivityList(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(opt(req, "userid"));
		if (a == null) {
			return loginFirst(st);
		}
		List<JSONObject> rows = joinedRows(st, a, true, "1");
		return st.page("lActivity", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
	}

	/** {userid: sid, pagesize, currentpage} -> lActivity, pagecount：看过的活动，最近看的在前 */
	static JSONObject getLookActivityList(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(opt(req, "userid"));
		if (a == null) {
			return loginFirst(st);
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject l : st.table("looks")) {
			if (l.optString("accountnumber").equals(a.optString("accountnumber"))
					&& st.find("activities", "prodId", l.optString("prodId")) != null) {
				found.add(l);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				return y.optString("accessTime").compareTo(x.optString("accessTime"));
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject l : found) {
			JSONObject act = st.find("activities", "prodId", l.optString("prodId"));
			JSONObject row = new JSONObject();
			row.put("accessId", l.optString("accessId"));
			row.put("prodId", act.optString("prodId"));
			row.put("prodTitle", act.optString("prodTitle"));
			row.put("areaDetail", act.optString("areaDetail"));
			row.put("accessTime", l.optString("accessTime"));
			row.put("prodStatus", status(act));
			rows.add(row);
		}
		if (rows.isEmpty()) {
			// 没有记录时答空表（app 据此提示“暂无数据”）
			return st.ok().put("lActivity", new JSONArray()).put("pagecount", 0);
		}
		return st.page("lActivity", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
	}

	/** {delType 1 已参与 | 2 历史 (orderId) | 3 浏览记录 (accessId), prodId: "id,id"} -> code */
	static JSONObject delJhl(JSONObject req, Store st) throws Exception {
		int type = req.optInt("delType");
		for (String id : ids(opt(req, "prodId"), false)) {
			if (type == 3) {
				st.table("looks").remove(st.find("looks", "accessId", id));
			} else {
				JSONObject j = st.find("joins", "orderId", id);
				if (j != null) {
					j.put(type == 1 ? "hideJoined" : "hideHistory", true);
				}
			}
		}
		return st.ok();
	}

	/**
	 * {areaSale, areaCity, userId} -> prodTitle, areaDetail, prodId, simpleAddress：随机一个进行中的活动，
	 * 先在用户所在的区里找，没有再在市里找
	 */
	static JSONObject awaveOne(JSONObject req, Store st) throws Exception {
		String city = opt(req, "areaCity");
		String area = opt(req, "areaSale");
		List<JSONObject> inCity = new ArrayList<JSONObject>();
		List<JSONObject> inArea = new ArrayList<JSONObject>();
		for (JSONObject a : st.table("activities")) {
			if (status(a) == 1 && (city.isEmpty() || a.optString("areaCity").equals(city))) {
				inCity.add(a);
				if (a.optString("areaSale").equals(area)) {
					inArea.add(a);
				}
			}
		}
		List<JSONObject> pick = inArea.isEmpty() ? inCity : inArea;
		if (pick.isEmpty()) {
			return st.err(9998, "附近暂时没有活动");
		}
		JSONObject a = pick.get(random.nextInt(pick.size()));
		JSONObject ans = st.ok();
		ans.put("prodTitle", a.optString("prodTitle"));
		ans.put("areaDetail", a.optString("areaDetail"));
		ans.put("prodId", a.optString("prodId"));
		ans.put("simpleAddress", a.optString("simpleAddress"));
		return ans;
	}
}

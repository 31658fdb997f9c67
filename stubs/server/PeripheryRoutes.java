// Stand-in for the app's server (its real server can't be had): endpoints of the 周边 tab —
// activities (/client/surrounding/*), reports (/client/problem/addReport*), red packets
// (/client/red/*) and merchant gift activities (/client/sag/*, also used by found's ShakeActivity).
// Coordinates: the surrounding endpoints send addressX = longitude, addressY = latitude; the red and
// sag endpoints send addressX = latitude, addressY = longitude (and getGiftDeatil answers so).
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

class PeripheryRoutes {

	private static final Random RANDOM = new Random();

	static void register(PetServer s) {
		s.route("/client/surrounding/getAdvert.do", PeripheryRoutes::getAdvert);
		s.route("/client/surrounding/getActivityBySearchOne.do", PeripheryRoutes::getActivityBySearchOne);
		s.route("/client/surrounding/getActivityDetail.do", PeripheryRoutes::getActivityDetail);
		s.route("/client/surrounding/fiveSec.do", PeripheryRoutes::fiveSec);
		s.route("/client/surrounding/plusZan.do", PeripheryRoutes::plusZan);
		s.route("/client/surrounding/userConfirm.do", PeripheryRoutes::userConfirm);
		s.route("/client/surrounding/getActivityScreenBeans.do", PeripheryRoutes::getActivityScreenBeans);
		s.route("/client/surrounding/getActivityByParams.do", PeripheryRoutes::getActivityByParams);
		s.route("/client/surrounding/getSortType.do", PeripheryRoutes::getSortType);
		s.route("/client/surrounding/getClassifyList.do", PeripheryRoutes::getClassifyList);
		s.route("/client/surrounding/getSortInfoByType.do", PeripheryRoutes::getSortInfoByType);
		s.route("/client/problem/addReportInfo.do", PeripheryRoutes::addReportInfo);
		s.route("/client/problem/addReportPic.do", PeripheryRoutes::addReportPic);
		s.route("/client/red/getRedTitleList.do", PeripheryRoutes::getRedTitleList);
		s.route("/client/red/getRedEnvelope.do", PeripheryRoutes::getRedEnvelope);
		s.route("/client/red/getReceivedBean.do", PeripheryRoutes::getReceivedBean);
		s.route("/client/sag/getActThme.do", PeripheryRoutes::getActThme);
		s.route("/client/sag/getBusinGift.do", PeripheryRoutes::getBusinGift);
		s.route("/client/sag/getGiftDeatil.do", PeripheryRoutes::getGiftDeatil);
		s.route("/client/sag/YesOrNoReceive.do", PeripheryRoutes::yesOrNoReceive);
		s.route("/client/sag/recGiftFree.do", PeripheryRoutes::recGiftFree);
		s.route("/client/sag/getAShakeAct.do", PeripheryRoutes::getAShakeAct);
		s.route("/client/sag/recGift.do", PeripheryRoutes::recGift);
		s.route("/client/sag/businessConfirm.do", PeripheryRoutes::businessConfirm);
		s.route("/client/sag/getWinningInfoBeans.do", PeripheryRoutes::getWinningInfoBeans);
	}

	// ---- 广告 ----

	/**
	 * {position, areaCity?} -> lAdverts [{title, prodId, advertPic, advertType, advertLink}].
	 * 广告位 6 是首页的分类图标：按顺序给一级分类（prodId = 分类 id，title = 分类名）。
	 * 其它广告位取表 adverts 中该位置、城市相符（广告不限城市时 areaCity 为空）的广告。
	 */
	static JSONObject getAdvert(JSONObject req, Store st) throws Exception {
		int position = req.optInt("position");
		String city = req.optString("areaCity");
		JSONArray list = new JSONArray();
		if (position == 6) {
			for (JSONObject c : st.table("categories")) {
				if (c.optInt("pid") == -1) {
					JSONObject row = new JSONObject();
					row.put("title", c.getString("name"));
					row.put("prodId", c.optString("id"));
					row.put("advertPic", c.optString("icon"));
					row.put("advertType", "0");
					row.put("advertLink", "");
					list.put(row);
				}
			}
		} else {
			for (JSONObject ad : st.table("adverts")) {
				String adCity = ad.optString("areaCity");
				if (ad.optInt("position") == position
						&& (adCity.isEmpty() || city.isEmpty() || adCity.equals(city))) {
					JSONObject row = new JSONObject();
					row.put("title", ad.optString("title"));
					row.put("prodId", ad.optString("prodId"));
					row.put("advertPic", ad.optString("advertPic"));
					row.put("advertType", ad.optString("advertType"));
					String link = ad.optString("advertLink");
					row.put("advertLink", link.startsWith("/") ? st.url + link : link);
					list.put(row);
				}
			}
		}
		if (list.length() == 0) {
			return st.err(9998, "暂无广告");
		}
		JSONObject ans = st.ok();
		ans.put("lAdverts", list);
		return ans;
	}

	// ---- 活动列表 ----

	/**
	 * {areaCity, userId, pageSize, currentPage, addressX: 经度, addressY: 纬度, prodType: 0 全部 |
	 * 70 美食 | 67 服饰 | 69 日用 | 68 周边（首页分栏，也是优惠列表的类别）} -> lActivity, pagecount。
	 * 城市内进行中的活动，新发布的在前，距离按请求的经纬度算（没有经纬度时为空）。
	 */
	static JSONObject getActivityBySearchOne(JSONObject req, Store st) throws Exception {
		int type = req.optInt("prodType");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : newestFirst(open(st, req.optString("areaCity")))) {
			if (type == 0 || a.optInt("prodType") == type) {
				JSONObject row = new JSONObject();
				row.put("prodId", a.optString("prodId"));
				row.put("simpleAddress", a.optString("simpleAddress"));
				row.put("prodTitle", a.optString("prodTitle"));
				row.put("areaDetail", a.optString("areaDetail"));
				row.put("distance", distance(a, req.optString("addressX"), req.optString("addressY")));
				row.put("goodCount", a.optString("goodCount", "0"));
				row.put("createTime", a.optString("createTime"));
				row.put("shopName", shopName(st, a));
				rows.add(row);
			}
		}
		return st.page("lActivity", rows, req.optInt("currentPage", 1), req.optInt("pageSize", 10));
	}

	/**
	 * 分类页 {protype 二级分类或 "", protypef 一级分类、逗号分隔的多个分类或 "0" 全部, currentpage,
	 * pagesize, areaCity, addressx 经度, addressy 纬度, ordertype 0 默认 | 1 热门（赞多）| 2 最新,
	 * distance 米（"0" 不限）} -> list [{simpleaddress, prodname, address, prodid, protype 一级分类,
	 * protypefdesc 一级分类名}], pagecount
	 */
	static JSONObject getActivityScreenBeans(JSONObject req, Store st) throws Exception {
		String lng = req.optString("addressx");
		String lat = req.optString("addressy");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : open(st, req.optString("areaCity"))) {
			if (inTypes(a, req.optString("protypef")) && inTypes(a, req.optString("protype"))
					&& near(a, lng, lat, req.optInt("distance"))) {
				found.add(a);
			}
		}
		int order = req.optInt("ordertype");
		if (order == 1) {
			Collections.sort(found, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject x, JSONObject y) {
					return y.optInt("goodCount") - x.optInt("goodCount");
				}
			});
		} else if (order == 2) {
			found = newestFirst(found);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : found) {
			JSONObject row = new JSONObject();
			row.put("simpleaddress", a.optString("simpleAddress"));
			row.put("prodname", a.optString("prodTitle"));
			row.put("address", a.optString("areaDetail"));
			row.put("prodid", a.optString("prodId"));
			row.put("protype", a.optString("prodType1"));
			row.put("protypefdesc", categoryName(st, a.optString("prodType1")));
			rows.add(row);
		}
		return st.page("list", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 20));
	}

	/**
	 * 关键词搜索 {areaCity, findKey, currentpage, pagesize}，或筛选 {areaCity, prodTypes 逗号分隔,
	 * distance 米（-1 不限）, addressX 经度, addressY 纬度, timeType, currentpage, pagesize}
	 * -> lActivity [{simpleAddress, prodTitle, typeDesc1, prodType1, areaDetail, prodId}], pagecount。
	 * 关键词在标题、描述、地址和店名中找。
	 */
	static JSONObject getActivityByParams(JSONObject req, Store st) throws Exception {
		String key = req.optString("findKey");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : newestFirst(open(st, req.optString("areaCity")))) {
			String text = a.optString("prodTitle") + a.optString("prodDesc") + a.optString("areaDetail")
					+ shopName(st, a);
			if (text.contains(key) && inTypes(a, req.optString("prodTypes"))
					&& near(a, req.optString("addressX"), req.optString("addressY"), req.optInt("distance"))) {
				JSONObject row = new JSONObject();
				row.put("simpleAddress", a.optString("simpleAddress"));
				row.put("prodTitle", a.optString("prodTitle"));
				row.put("typeDesc1", categoryName(st, a.optString("prodType1")));
				row.put("prodType1", a.optString("prodType1"));
				row.put("areaDetail", a.optString("areaDetail"));
				row.put("prodId", a.optString("prodId"));
				rows.add(row);
			}
		}
		return st.page("lActivity", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
	}

	/**
	 * {areaCity} -> classifyList [{id, cname, pid, cnum, icon, child}]：全部分类，cnum 为该城（空为各城）进行中的
	 * 活动里属于这个分类的个数，child 为 1 时有下级分类
	 */
	static JSONObject getClassifyList(JSONObject req, Store st) throws Exception {
		List<JSONObject> acts = open(st, req.optString("areaCity"));
		JSONArray list = new JSONArray();
		for (JSONObject c : st.table("categories")) {
			int count = 0;
			for (JSONObject a : acts) {
				count += inTypes(a, c.optString("id")) ? 1 : 0;
			}
			int child = 0;
			for (JSONObject d : st.table("categories")) {
				child = d.optString("pid").equals(c.optString("id")) ? 1 : child;
			}
			list.put(new JSONObject().put("id", c.optInt("id")).put("cname", c.optString("name")).put("pid", c.optInt("pid"))
					.put("cnum", count).put("icon", c.optString("icon")).put("child", child));
		}
		return st.ok().put("classifyList", list);
	}

	/** {areaCity, prodType: 上级分类 id，"0" 为全部} -> lat [{typeDesc, prodType}]：下级分类 */
	static JSONObject getSortType(JSONObject req, Store st) throws Exception {
		String parent = req.optString("prodType");
		JSONArray lat = new JSONArray();
		for (JSONObject c : st.table("categories")) {
			String pid = c.optString("pid");
			if (pid.equals(parent) || (parent.equals("0") && pid.equals("-1"))) {
				lat.put(new JSONObject().put("typeDesc", c.optString("name")).put("prodType", c.optString("id")));
			}
		}
		if (lat.length() == 0) {
			return st.err(9998, "暂无分类");
		}
		return st.ok().put("lat", lat);
	}

	/**
	 * {areaCity, prodTypeF 上级分类（"0" 全部）, prodType 下级分类（"" 全部）, pageSize, currentPage}
	 * -> lActivity [{simpleAddress, prodTitle, areaDetail, prodId}], pagecount
	 */
	static JSONObject getSortInfoByType(JSONObject req, Store st) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : newestFirst(open(st, req.optString("areaCity")))) {
			if (inTypes(a, req.optString("prodTypeF")) && inTypes(a, req.optString("prodType"))) {
				JSONObject row = new JSONObject();
				row.put("simpleAddress", a.optString("simpleAddress"));
				row.put("prodTitle", a.optString("prodTitle"));
				row.put("areaDetail", a.optString("areaDetail"));
				row.put("prodId", a.optString("prodId"));
				rows.add(row);
			}
		}
		return st.page("lActivity", rows, req.optInt("currentPage", 1), req.optInt("pageSize", 10));
	}

	// ---- 活动详情 ----

	/**
	 * {userId: sid, prodId, isFrom, addressX: 经度, addressY: 纬度} -> activity {...}：详情、发布者或
	 * 店铺、距离、本人是否已参加（isJoin，表 joins）；已结束的活动 prodStatus 为 0。
	 * 记一次浏览（viewCount），登录用户再记入浏览记录（表 looks）。
	 */
	static JSONObject getActivityDetail(JSONObject req, Store st) throws Exception {
		JSONObject a = st.find("activities", "prodId", req.optString("prodId"));
		if (a == null) {
			return st.err(9998, "活动不存在");
		}
		JSONObject publisher = st.find("accounts", "accountnumber", a.optString("accountnumber"));
		if (publisher == null) {
			publisher = new JSONObject();
		}
		JSONObject shop = st.find("shops", "shopId", a.optString("shopId"));
		JSONObject user = st.user(req.optString("userId"));
		if (user != null) {
			// 浏览记录（发现的 RecordActivity 读表 looks）
			st.table("looks").add(markRow(a, user).put("accessId", st.newId("looks", "accessId"))
					.put("accessTime", Store.time(new Date())));
		}
		a.put("viewCount", a.optInt("viewCount") + 1);
		JSONObject o = new JSONObject();
		o.put("addressX", a.optDouble("addressX", 0));
		o.put("addressY", a.optDouble("addressY", 0));
		o.put("imageBigList", a.has("imageBigList") ? a.getJSONArray("imageBigList") : new JSONArray());
		o.put("prodType1", a.optString("prodType1"));
		o.put("nickName", shop != null ? shop.optString("shopName") : publisher.optString("nickname"));
		o.put("prodPhone", a.optString("prodPhone"));
		o.put("shopId", a.optString("shopId"));
		o.put("shopAddress", shop != null ? shop.optString("shopAddress") : "");
		o.put("statement", a.optString("statement"));
		o.put("prodDesc", a.optString("prodDesc"));
		o.put("areaDetail", a.optString("areaDetail"));
		o.put("prodTitle", a.optString("prodTitle"));
		o.put("prodstartDate", a.optString("prodstartDate"));
		o.put("sender", a.optString("sender", publisher.optString("nickname")));
		o.put("distance", distance(a, req.optString("addressX"), req.optString("addressY")));
		o.put("shopName", shopName(st, a));
		o.put("photo", publisher.optString("photo"));
		o.put("userId", publisher.optString("accountnumber"));
		o.put("shopLogo", shop != null ? shop.optString("shopLogo") : "");
		o.put("prodStatus", isOpen(a) ? 1 : 0);
		o.put("goodCount", a.optInt("goodCount"));
		o.put("shopCert", shop != null ? shop.optInt("certStatus") : 0);
		o.put("userCert", publisher.optInt("certvalidate"));
		o.put("isJoin", user != null && mark(st, "joins", a, user) != null ? 1 : 0);
		return st.ok().put("activity", o);
	}

	/**
	 * 看满 5 秒 {prodId, userId: sid, userStatus, prodType} -> value：每人每个活动每天奖励一次，
	 * 每次 clickScore 个吾临豆，从活动投入的 totalScore 里出（已付的记在 scoreUsed），记入账本；
	 * 已奖励过或活动的豆已付完时为 0
	 */
	static JSONObject fiveSec(JSONObject req, Store st) throws Exception {
		JSONObject user = st.user(req.optString("userId"));
		JSONObject a = st.find("activities", "prodId", req.optString("prodId"));
		if (user == null || a == null) {
			return st.err(9998, "不计奖励");
		}
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		int value = 0;
		boolean seen = false;
		for (JSONObject v : st.table("views")) {
			seen |= v.optString("prodId").equals(a.optString("prodId"))
					&& v.optString("accountnumber").equals(user.optString("accountnumber"))
					&& v.optString("day").equals(today);
		}
		if (!seen) {
			st.table("views").add(new JSONObject().put("prodId", a.optString("prodId"))
					.put("accountnumber", user.optString("accountnumber")).put("day", today));
			value = Math.max(0, Math.min(a.optInt("clickScore"), a.optInt("totalScore") - a.optInt("scoreUsed")));
			if (value > 0) {
				a.put("scoreUsed", a.optInt("scoreUsed") + value);
				st.addBeans(user, value, "浏览活动奖励");
			}
		}
		return st.ok().put("value", value);
	}

	/** {prodId, userId: sid} 点赞：每人一次，goodCount 加一 */
	static JSONObject plusZan(JSONObject req, Store st) throws Exception {
		JSONObject user = st.user(req.optString("userId"));
		JSONObject a = st.find("activities", "prodId", req.optString("prodId"));
		if (user == null) {
			return st.err(1002, "请先登录以后再点赞！");
		}
		if (a == null) {
			return st.err(9998, "活动不存在");
		}
		if (mark(st, "likes", a, user) != null) {
			return st.err(1003, "你已经点过赞了！");
		}
		st.table("likes").add(markRow(a, user));
		a.put("goodCount", a.optInt("goodCount") + 1);
		return st.ok();
	}

	/** {prodId, userId: sid} 参加活动：记下参加者，之后详情的 isJoin 为 1 */
	static JSONObject userConfirm(JSONObject req, Store st) throws Exception {
		JSONObject user = st.user(req.optString("userId"));
		JSONObject a = st.find("activities", "prodId", req.optString("prodId"));
		if (user == null) {
			return st.err(1002, "请先登录以后再参与！");
		}
		if (a == null || !isOpen(a)) {
			return st.err(1004, "活动已结束");
		}
		if (a.optString("accountnumber").equals(user.optString("accountnumber"))) {
			return st.err(1005, "不能参与自己发布的活动！");
		}
		if (mark(st, "joins", a, user) != null) {
			return st.err(1006, "你已参与过此活动！");
		}
		st.table("joins").add(markRow(a, user).put("orderId", st.newId("joins", "orderId"))
				.put("joinTime", Store.time(new Date())));
		a.put("joinCount", a.optInt("joinCount") + 1);
		return st.ok();
	}

	// ---- 举报 ----

	/**
	 * {userid: sid, problemtype 举报类型, "" 举报种类（app 发 2）, prodId, problemdesc} -> problemId。
	 * 表 reports 存下举报（种类存为 kind）。
	 */
	static JSONObject addReportInfo(JSONObject req, Store st) throws Exception {
		JSONObject user = st.user(req.optString("userid"));
		if (user == null) {
			return st.err(1002, "请先登录以后再举报！");
		}
		if (req.optString("problemtype").isEmpty() || req.optString("problemdesc").isEmpty()) {
			return st.err(9998, "举报内容不完整");
		}
		String id = st.newId("reports", "problemId");
		st.table("reports").add(new JSONObject().put("problemId", id)
				.put("accountnumber", user.optString("accountnumber"))
				.put("problemtype", req.optString("problemtype")).put("kind", req.optString(""))
				.put("prodId", req.optString("prodId")).put("problemdesc", req.optString("problemdesc"))
				.put("createTime", Store.time(new Date())));
		return st.ok().put("problemId", id);
	}

	/** {picaddress: Base64 PNG, problemId} 举报的图片：存为文件，路径记在举报上 */
	static JSONObject addReportPic(JSONObject req, Store st) throws Exception {
		JSONObject r = st.find("reports", "problemId", req.optString("problemId"));
		if (r == null || req.optString("picaddress").isEmpty()) {
			return st.err(9998, "举报不存在");
		}
		r.put("picaddress", st.savePic("/upload/report/" + r.optString("problemId") + ".png",
				req.getString("picaddress")));
		return st.ok();
	}

	// ---- 红包（表 redPackets：redEnveId, redEnveTitle, wlBeanNumber 总豆数, redEnveNumber 份数；
	// 表 redGrabs：redEnveId, accountnumber, redEnveSize） ----

	/**
	 * {addressX: 纬度, addressY: 经度, userid: sid, currentpage, pagesize} -> redList
	 * [{redEnveTitle, wlBeanNumber, redEnveNumber, getNumber 已抢份数, redEnveId, everGet 本人抢过为 1}]
	 */
	static JSONObject getRedTitleList(JSONObject req, Store st) throws Exception {
		JSONObject user = st.user(req.optString("userid"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : st.table("redPackets")) {
			JSONObject row = new JSONObject();
			row.put("redEnveTitle", p.optString("redEnveTitle"));
			row.put("wlBeanNumber", p.optString("wlBeanNumber"));
			row.put("redEnveNumber", p.optString("redEnveNumber"));
			row.put("getNumber", String.valueOf(grabs(st, p, null).size()));
			row.put("redEnveId", p.optString("redEnveId"));
			row.put("everGet", user != null && !grabs(st, p, user).isEmpty() ? "1" : "0");
			rows.add(row);
		}
		return st.page("redList", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
	}

	/**
	 * 抢红包 {redEnveId, userid: sid} -> redEnveSize：从剩下的豆里随机分一份（最后一份拿走余下的），
	 * 记入账本；已抢光时 9998
	 */
	static JSONObject getRedEnvelope(JSONObject req, Store st) throws Exception {
		JSONObject user = st.user(req.optString("userid"));
		JSONObject p = st.find("redPackets", "redEnveId", req.optString("redEnveId"));
		if (user == null) {
			return st.err(1002, "请先登录");
		}
		if (p == null) {
			return st.err(9998, "红包不存在");
		}
		if (!grabs(st, p, user).isEmpty()) {
			return st.err(1007, "您已经抢过这个红包了");
		}
		List<JSONObject> all = grabs(st, p, null);
		int sharesLeft = p.optInt("redEnveNumber") - all.size();
		int beansLeft = p.optInt("wlBeanNumber");
		for (JSONObject g : all) {
			beansLeft -= g.optInt("redEnveSize");
		}
		if (sharesLeft <= 0 || beansLeft < sharesLeft) {
			return st.err(9998, "红包已抢光");
		}
		// 每份至少 1 个，最多平均数的两倍
		int size = sharesLeft == 1 ? beansLeft
				: 1 + RANDOM.nextInt(Math.min(beansLeft - sharesLeft + 1, 2 * beansLeft / sharesLeft));
		st.table("redGrabs").add(new JSONObject().put("redEnveId", p.optString("redEnveId"))
				.put("accountnumber", user.optString("accountnumber")).put("redEnveSize", size));
		st.addBeans(user, size, "天天抢红包");
		return st.ok().put("redEnveSize", String.valueOf(size));
	}

	/** {redEnveId, userid: sid} -> redEnveSize：本人抢到的豆数 */
	static JSONObject getReceivedBean(JSONObject req, Store st) throws Exception {
		JSONObject user = st.user(req.optString("userid"));
		JSONObject p = st.find("redPackets", "redEnveId", req.optString("redEnveId"));
		if (user == null || p == null || grabs(st, p, user).isEmpty()) {
			return st.err(9998, "没有抢到这个红包");
		}
		return st.ok().put("redEnveSize", grabs(st, p, user).get(0).optString("redEnveSize"));
	}

	// ---- 商家礼品活动（表 giftActs：actId, prodType 1 摇一摇 | 2 免费领, actTitle, actPic, shopId;
	// 表 gifts：giftId, actId, giftTitle, giftSmallPic, giftBigPic, giftDescribe, recWord,
	// giftsTotal, giftsRema, endDate；表 giftClaims：userJoinedId, giftId, actId, accountnumber,
	// receiveStatus 0 摇到未领 | 1 已领, isBusinessConfir 1 商家已确认使用, createTime） ----

	/**
	 * {prodType 1 | 2, currentpage, pagesize, addressX: 纬度, addressY: 经度} -> balist [{"" 活动图片,
	 * actTitle, giftCount 礼品种数, shopName, distance 米, actId}], pagecount（近的在前）
	 */
	static JSONObject getActThme(JSONObject req, Store st) throws Exception {
		final String lat = req.optString("addressX");
		final String lng = req.optString("addressY");
		List<JSONObject> acts = new ArrayList<JSONObject>();
		for (JSONObject act : st.table("giftActs")) {
			if (act.optInt("prodType") == req.optInt("prodType")) {
				acts.add(act);
			}
		}
		final Store store = st;
		Collections.sort(acts, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				return Integer.compare(metres(store, x, lng, lat), metres(store, y, lng, lat));
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject act : acts) {
			JSONObject shop = st.find("shops", "shopId", act.optString("shopId"));
			JSONObject row = new JSONObject();
			row.put("", act.optString("actPic"));
			row.put("actTitle", act.optString("actTitle"));
			row.put("giftCount", String.valueOf(giftsOf(st, act.optString("actId")).size()));
			row.put("shopName", shop == null ? "" : shop.optString("shopName"));
			row.put("distance", shop == null ? "" : distance(shop, lng, lat));
			row.put("actId", act.optString("actId"));
			rows.add(row);
		}
		return st.page("balist", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
	}

	/** {actId} -> list [{giftId, giftTitle, giftSmallPic, shopName, giftsRema, giftsTotal}]：活动的礼品 */
	static JSONObject getBusinGift(JSONObject req, Store st) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject g : giftsOf(st, req.optString("actId"))) {
			JSONObject row = new JSONObject();
			row.put("giftId", g.optString("giftId"));
			row.put("giftTitle", g.optString("giftTitle"));
			row.put("giftSmallPic", g.optString("giftSmallPic"));
			row.put("shopName", shopOfGift(st, g).optString("shopName"));
			row.put("giftsRema", g.optString("giftsRema"));
			row.put("giftsTotal", g.optString("giftsTotal"));
			list.put(row);
		}
		if (list.length() == 0) {
			return st.err(9998, "暂无礼品");
		}
		return st.ok().put("list", list);
	}

	/**
	 * {type: 2, giftId} 礼品，或 {type: 1, userJoinedId} 领取记录 -> balist [{giftBigPic, giftTitle,
	 * giftCount, giftDescribe, recWord, shopName, businessAddress, phone, addressX 纬度, addressY 经度,
	 * actId, businessId, userLqStatus 3 已失效 | 1 已领 | 0 未领, isBusinessComfir}]
	 */
	static JSONObject getGiftDeatil(JSONObject req, Store st) throws Exception {
		JSONObject claim = null;
		JSONObject g;
		if (req.optInt("type") == 1) {
			claim = st.find("giftClaims", "userJoinedId", req.optString("userJoinedId"));
			g = claim == null ? null : st.find("gifts", "giftId", claim.optString("giftId"));
		} else {
			g = st.find("gifts", "giftId", req.optString("giftId"));
		}
		if (g == null) {
			return st.err(9998, "礼品不存在");
		}
		JSONObject shop = shopOfGift(st, g);
		JSONObject row = new JSONObject();
		row.put("giftBigPic", g.optString("giftBigPic"));
		row.put("giftTitle", g.optString("giftTitle"));
		row.put("giftCount", "剩余" + g.optInt("giftsRema") + "份，共" + g.optInt("giftsTotal") + "份");
		row.put("giftDescribe", g.optString("giftDescribe"));
		row.put("recWord", g.optString("recWord"));
		row.put("shopName", shop.optString("shopName"));
		row.put("businessAddress", shop.optString("shopAddress"));
		row.put("phone", shop.optString("shopPhone"));
		row.put("addressX", shop.optString("addressY"));
		row.put("addressY", shop.optString("addressX"));
		row.put("actId", g.optString("actId"));
		row.put("businessId", shop.optString("shopId"));
		row.put("userLqStatus", status(g, claim) == 4 ? 1 : status(g, claim));
		row.put("isBusinessComfir", claim == null ? 0 : claim.optInt("isBusinessConfir"));
		return st.ok().put("balist", new JSONArray().put(row));
	}

	/** {giftId, userId: sid} -> myJoinId, myGiftStatus 4 已使用 | 3 已失效 | 1 已领未用 | 0 未领 */
	static JSONObject yesOrNoReceive(JSONObject req, Store st) throws Exception {
		JSONObject user = st.user(req.optString("userId"));
		JSONObject g = st.find("gifts", "giftId", req.optString("giftId"));
		if (user == null || g == null) {
			return st.err(9998, "暂无记录");
		}
		JSONObject claim = claimOf(st, g.optString("giftId"), user);
		return st.ok().put("myJoinId", claim == null ? "" : claim.optString("userJoinedId"))
				.put("myGiftStatus", status(g, claim));
	}

	/** 免费领 {giftId, actId, userId: sid} -> userJoinedId：每人每种礼品一份，剩余数减一 */
	static JSONObject recGiftFree(JSONObject req, Store st) throws Exception {
		JSONObject user = st.user(req.optString("userId"));
		JSONObject g = st.find("gifts", "giftId", req.optString("giftId"));
		if (user == null) {
			return st.err(1002, "请先登录");
		}
		if (g == null || expired(g)) {
			return st.err(1008, "礼品已失效");
		}
		if (claimOf(st, g.optString("giftId"), user) != null) {
			return st.err(1009, "您已领取过该礼品");
		}
		if (g.optInt("giftsRema") <= 0) {
			return st.err(1010, "礼品已领完");
		}
		return st.ok().put("userJoinedId", claim(st, g, user, 1).optString("userJoinedId"));
	}

	/**
	 * 摇礼品 {actId, userId: sid} -> businessAct {giftBigPic, giftTitle, giftDescribe, giftId,
	 * userJoinedId}：从还有剩余的礼品里随机摇中一份（每人每个活动一份），待领取
	 */
	static JSONObject getAShakeAct(JSONObject req, Store st) throws Exception {
		JSONObject user = st.user(req.optString("userId"));
		if (user == null) {
			return st.err(1002, "请登录。");
		}
		List<JSONObject> left = new ArrayList<JSONObject>();
		for (JSONObject g : giftsOf(st, req.optString("actId"))) {
			if (claimOf(st, g.optString("giftId"), user) != null) {
				return st.err(9998, "您已摇到过这个活动的礼品");
			}
			if (g.optInt("giftsRema") > 0 && !expired(g)) {
				left.add(g);
			}
		}
		if (left.isEmpty()) {
			return st.err(9998, "没有摇到礼品");
		}
		JSONObject g = left.get(RANDOM.nextInt(left.size()));
		JSONObject c = claim(st, g, user, 0);
		JSONObject act = new JSONObject();
		act.put("giftBigPic", g.optString("giftBigPic"));
		act.put("giftTitle", g.optString("giftTitle"));
		act.put("giftDescribe", g.optString("giftDescribe"));
		act.put("giftId", g.optString("giftId"));
		act.put("userJoinedId", c.optString("userJoinedId"));
		return st.ok().put("businessAct", act);
	}

	/** {userJoinedId, userId: sid} 领取摇到的礼品 */
	static JSONObject recGift(JSONObject req, Store st) throws Exception {
		JSONObject user = st.user(req.optString("userId"));
		JSONObject c = st.find("giftClaims", "userJoinedId", req.optString("userJoinedId"));
		if (user == null || c == null
				|| !c.optString("accountnumber").equals(user.optString("accountnumber"))) {
			return st.err(1011, "领取失败");
		}
		c.put("receiveStatus", 1);
		return st.ok();
	}

	/** 商家确认使用 {businessId, actId, userJoinedId, giftId}：领取记录记为已使用 */
	static JSONObject businessConfirm(JSONObject req, Store st) throws Exception {
		JSONObject c = st.find("giftClaims", "userJoinedId", req.optString("userJoinedId"));
		JSONObject g = c == null ? null : st.find("gifts", "giftId", c.optString("giftId"));
		if (g == null || !shopOfGift(st, g).optString("shopId").equals(req.optString("businessId"))) {
			return st.err(1012, "领取记录不存在");
		}
		if (c.optInt("receiveStatus") != 1) {
			return st.err(1013, "请先领取再确认");
		}
		if (c.optInt("isBusinessConfir") == 1) {
			return st.err(1014, "该礼品已使用");
		}
		c.put("isBusinessConfir", 1);
		return st.ok();
	}

	/**
	 * 我的礼品 {userid: sid, currentpage, pagesize} -> list [{prizePic, prizeName, shopName,
	 * effectTime 有效期, receiveStatus 3 已失效 | 1 已领 | 0 未领, isBusinessConfir, recordId,
	 * userJoinedId, prizeId}]（新的在前）
	 */
	static JSONObject getWinningInfoBeans(JSONObject req, Store st) throws Exception {
		JSONObject user = st.user(req.optString("userid"));
		if (user == null) {
			return st.err(1002, "请先登录");
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : st.table("giftClaims")) {
			JSONObject g = st.find("gifts", "giftId", c.optString("giftId"));
			if (g != null && c.optString("accountnumber").equals(user.optString("accountnumber"))) {
				JSONObject row = new JSONObject();
				row.put("prizePic", g.optString("giftSmallPic"));
				row.put("prizeName", g.optString("giftTitle"));
				row.put("shopName", shopOfGift(st, g).optString("shopName"));
				row.put("effectTime", g.optString("endDate").length() >= 10 ? g.optString("endDate").substring(0, 10) : "");
				row.put("receiveStatus", String.valueOf(status(g, c) == 4 ? 1 : status(g, c)));
				row.put("isBusinessConfir", c.optString("isBusinessConfir", "0"));
				row.put("recordId", c.optString("userJoinedId"));
				row.put("userJoinedId", c.optString("userJoinedId"));
				row.put("prizeId", g.optString("giftId"));
				rows.add(0, row);
			}
		}
		return st.page("list", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
	}

	// ---- 小工具 ----

	/** 城市内（areaCity 为空时不限城市）进行中的活动 */
	static List<JSONObject> open(Store st, String city) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : st.table("activities")) {
			if (isOpen(a) && (city.isEmpty() || a.optString("areaCity").equals(city))) {
				found.add(a);
			}
		}
		return found;
	}

	/** 进行中：审核通过（prodCreateStatus 3）、没有下架（prodStatus 1），且没过结束时间（空为不限） */
	static boolean isOpen(JSONObject a) {
		String end = a.optString("prodendDate");
		return a.optInt("prodCreateStatus", 3) == 3 && a.optInt("prodStatus") == 1
				&& (end.isEmpty() || Store.time(new Date()).compareTo(end) < 0);
	}

	static List<JSONObject> newestFirst(List<JSONObject> list) {
		List<JSONObject> sorted = new ArrayList<JSONObject>(list);
		Collections.sort(sorted, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				return y.optString("createTime").compareTo(x.optString("createTime"));
			}
		});
		return sorted;
	}

	/** 分类过滤：ids 为空或含 "0" 时不限，否则活动的一级或二级分类在其中（逗号分隔） */
	static boolean inTypes(JSONObject a, String ids) {
		List<String> list = Arrays.asList(ids.split(","));
		return ids.isEmpty() || list.contains("0") || list.contains(a.optString("prodType1"))
				|| list.contains(a.optString("prodType2"));
	}

	/** 距离过滤：metres 不大于 0 时不限 */
	static boolean near(JSONObject a, String lng, String lat, int metres) {
		String d = distance(a, lng, lat);
		return metres <= 0 || (!d.isEmpty() && Integer.parseInt(d) <= metres);
	}

	/** 活动（或店铺）到 (lng, lat) 的距离，整米的文本；请求没带经纬度时为 "" */
	static String distance(JSONObject place, String lng, String lat) {
		try {
			return String.valueOf(Store.distance(Double.parseDouble(lng), Double.parseDouble(lat),
					place.getDouble("addressX"), place.getDouble("addressY")));
		} catch (Exception e) {
			return "";
		}
	}

	/** 礼品活动所在店铺到 (lng, lat) 的距离，算不出时排最后 */
	static int metres(Store st, JSONObject act, String lng, String lat) {
		JSONObject shop = st.find("shops", "shopId", act.optString("shopId"));
		String d = shop == null ? "" : distance(shop, lng, lat);
		return d.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(d);
	}

	/** 活动所属店铺的名字，个人发布的为 "" */
	static String shopName(Store st, JSONObject activity) {
		JSONObject shop = st.find("shops", "shopId", activity.optString("shopId"));
		return shop == null ? "" : shop.optString("shopName");
	}

	static String categoryName(Store st, String id) {
		JSONObject c = st.find("categories", "id", id);
		return c == null ? "" : c.optString("name");
	}

	/** 表 likes / joins 中这个用户对这个活动的记录 */
	static JSONObject mark(Store st, String table, JSONObject a, JSONObject user) {
		for (JSONObject m : st.table(table)) {
			if (m.optString("prodId").equals(a.optString("prodId"))
					&& m.optString("accountnumber").equals(user.optString("accountnumber"))) {
				return m;
			}
		}
		return null;
	}

	static JSONObject markRow(JSONObject a, JSONObject user) throws Exception {
		return new JSONObject().put("prodId", a.optString("prodId")).put("accountnumber",
				user.optString("accountnumber"));
	}

	/** 红包的抢包记录；user 不为 null 时只要这个用户的 */
	static List<JSONObject> grabs(Store st, JSONObject packet, JSONObject user) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : st.table("redGrabs")) {
			if (g.optString("redEnveId").equals(packet.optString("redEnveId")) && (user == null
					|| g.optString("accountnumber").equals(user.optString("accountnumber")))) {
				list.add(g);
			}
		}
		return list;
	}

	static List<JSONObject> giftsOf(Store st, String actId) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject g : st.table("gifts")) {
			if (g.optString("actId").equals(actId)) {
				list.add(g);
			}
		}
		return list;
	}

	static JSONObject shopOfGift(Store st, JSONObject gift) {
		JSONObject act = st.find("giftActs", "actId", gift.optString("actId"));
		JSONObject shop = act == null ? null : st.find("shops", "shopId", act.optString("shopId"));
		return shop == null ? new JSONObject() : shop;
	}

	static boolean expired(JSONObject gift) {
		return Store.time(new Date()).compareTo(gift.optString("endDate", "9")) > 0;
	}

	/** 这个用户领这种礼品的记录 */
	static JSONObject claimOf(Store st, String giftId, JSONObject user) {
		for (JSONObject c : st.table("giftClaims")) {
			if (c.optString("giftId").equals(giftId)
					&& c.optString("accountnumber").equals(user.optString("accountnumber"))) {
				return c;
			}
		}
		return null;
	}

	/** 新的领取记录，礼品剩余数减一 */
	static JSONObject claim(Store st, JSONObject g, JSONObject user, int receiveStatus) throws Exception {
		JSONObject c = new JSONObject();
		c.put("userJoinedId", st.newId("giftClaims", "userJoinedId"));
		c.put("giftId", g.optString("giftId"));
		c.put("actId", g.optString("actId"));
		c.put("accountnumber", user.optString("accountnumber"));
		c.put("receiveStatus", receiveStatus);
		c.put("isBusinessConfir", 0);
		c.put("createTime", Store.time(new Date()));
		st.table("giftClaims").add(c);
		g.put("giftsRema", g.optInt("giftsRema") - 1);
		return c;
	}

	/** 4 已使用 | 3 已失效 | 1 已领未用 | 0 未领（没有记录或摇到还没领） */
	static int status(JSONObject g, JSONObject claim) {
		if (claim != null && claim.optInt("isBusinessConfir") == 1) {
			return 4;
		}
		if (expired(g)) {
			return 3;
		}
		return claim != null && claim.optInt("receiveStatus") == 1 ? 1 : 0;
	}
}

// Stand-in for the app's server (its real server can't be had): endpoints of publishing, the shop,
// the storage box, the cart and orders (我的 tab).
// Tables this area reads and writes (besides accounts, shops, categories, activities of the seed):
// - activities: a published activity also holds prodCreateStatus (1 审核中, 2 未通过, 3 通过; no
//   reviewer exists here, so a new one is approved at once), isShark (0 none, 2 applied),
//   clickScore, totalScore, scoreUsed, shopType (a shop category id, 2 today's deal), isjrth,
//   isUseDjq, sender, pics (picture paths "x.png", each with its big "x_b.png" and thumbnail "x_s.png").
//   prodStatus 1 running, 0 stopped, 3 deleted. Rows without those keys count as approved.
// - shopMenus {id, shopId, maintype, menuName}: a shop's three tab titles (made when first asked).
// - shopTypes {shopTypeId, shopId, shopTypeName}: a shop's own categories (ids from 101, so they
//   never meet the app's "1" = add, nor the fixed 0..3).
// - shopPics {id, shopId, kind "gallery" | "licence", smallPic, bigPic}: gallery and licence pictures.
// - storagePets, storageNums, cart, joins, trades: shared with the 发现 area (see FoundRoutes).
//   A gift sent from the storage box keeps its row (status 赠送中) with giftTo / giftMessage until
//   it is cancelled; a listing for trade is a trades row with storageid.
// - orders {id, orderid, accountnumber, ordertime, status 2 待付款 | 3 已付款, total, shopOrderDetail}.
package server;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers one handler per endpoint path with PetServer; each handler takes the request object
 * and the shared Store and answers through st.ok, st.err or st.page. Most handlers first look up
 * the caller with st.user from the session field the app sends and answer code 1002 when it is
 * unknown, then look up rows with st.find and change those row objects directly. Publishing and
 * topping up an activity both go through spend, which uses the gift pubScore first when asked and
 * charges only the rest through addBeans. Storage rows can be sent or listed only at status 0, and
 * cancelling either one sets them back to 0.
 */
class ShopRoutes {

	static void register(PetServer s) {
		// 周边活动的发布与管理
		s.route("/client/surrounding/getFl.do", ShopRoutes::getFl);
		s.route("/client/surrounding/pubActBaseVZeroNineSeven.do", ShopRoutes::pubActBase);
		s.route("/client/surrounding/pubActivityPic.do", ShopRoutes::activityPic);
		s.route("/client/surrounding/getSurActivityX.do", ShopRoutes::getSurActivityX);
		s.route("/client/surrounding/actyDelStoSta.do", ShopRoutes::actyDelStoSta);
		s.route("/client/surrounding/applayAwave.do", ShopRoutes::applayAwave);
		s.route("/client/surrounding/getActivityInfVopz.do", ShopRoutes::getActivityInfVopz);
		s.route("/client/surrounding/updActivityVZeroNineSeven.do", ShopRoutes::updActivity);
		s.route("/client/surrounding/updActivityPic.do", ShopRoutes::activityPic);
		s.route("/client/surrounding/delOnePic.do", ShopRoutes::delOnePic);
		s.route("/client/surrounding/getAllActivity.do", ShopRoutes::getAllActivity);
		s.route("/client/surrounding/delActivi.do", ShopRoutes::delActivi);
		// 店铺
		s.route("/client/shop/getShopInfoBean.do", ShopRoutes::getShopInfoBean);
		s.route("/client/shop/getShopInfoByShopId.do", ShopRoutes::getShopInfoByShopId);
		s.route("/client/shop/getShopBasicBean.do", ShopRoutes::getShopBasicBean);
		s.route("/client/shop/opteShopInfo.do", ShopRoutes::opteShopInfo);
		s.route("/client/shop/opteShopLicenceInfo.do", ShopRoutes::opteShopLicenceInfo);
		s.route("/client/shop/opteShopGalleryInfo.do", ShopRoutes::opteShopGalleryInfo);
		s.route("/client/shop/getShopGalleryBeans.do", ShopRoutes::getShopGalleryBeans);
		s.route("/client/shop/getShopMenuBeans.do", ShopRoutes::getShopMenuBeans);
		s.route("/client/shop/updateShopMenu.do", ShopRoutes::updateShopMenu);
		s.route("/client/shop/getShopTypeBeans.do", ShopRoutes::getShopTypeBeans);
		s.route("/client/shop/OpteShopTypeinfo.do", ShopRoutes::opteShopTypeinfo);
		s.route("/client/shop/delShopMenu.do", ShopRoutes::delShopMenu);
		s.route("/client/shop/getShopActivities.do", ShopRoutes::getShopActivities);
		s.route("/client/shop/getShopActivityBeans.do", ShopRoutes::getShopActivityBeans);
		s.route("/client/shop/getNewActivityBeans.do", ShopRoutes::getNewActivityBeans);
		s.route("/client/shop/updateShopNIinfo.do", ShopRoutes::updateShopNIinfo);
		// 储物箱
		s.route("/client/my/GetStoragePet.do", ShopRoutes::getStoragePet);
		s.route("/client/my/GetStorageNum.do", ShopRoutes::getStorageNum);
		s.route("/client/my/PetEnable.do", ShopRoutes::petEnable);
		s.route("/client/my/PetSleep.do", ShopRoutes::petSleep);
		s.route("/client/my/PetSend.do", ShopRoutes::send);
		s.route("/client/my/NumberIdSend.do", ShopRoutes::send);
		s.route("/client/my/CancelPetSend.do", (req, st) -> cancelSend(req, st, "storagePets", 4));
		s.route("/client/my/CancelNumberSend.do", (req, st) -> cancelSend(req, st, "storageNums", 2));
		s.route("/client/my/PetTrade.do", ShopRoutes::trade);
		s.route("/client/my/NumberIdTrade.do", ShopRoutes::trade);
		s.route("/client/my/CancelTradeItem.do", ShopRoutes::cancelTradeItem);
		s.route("/client/my/DeleteStorageGoods.do", ShopRoutes::deleteStorageGoods);
		s.route("/client/my/ActivateNumber.do", ShopRoutes::activateNumber);
		// 购物车与订单
		s.route("/client/my/GetShoppingCartPet.do", ShopRoutes::getShoppingCartPet);
		s.route("/client/found/getOrderByCar.do", ShopRoutes::getOrderByCar);
		s.route("/client/my/getOrderBaseInfo.do", ShopRoutes::getOrderBaseInfo);
	}

	// ---- 小工具 ----

	static JSONObject loginFirst(Store st) throws Exception {
		return st.err(1002, "登录已失效，请重新登录");
	}

	/** 账号的店铺，没有时 null */
	static JSONObject shopOf(Store st, JSONObject account) {
		String id = account.optString("shopId");
		return id.isEmpty() ? null : st.find("shops", "shopId", id);
	}

	/** 分类 id 的一级分类（本身是一级时就是它），没有这个分类时 null */
	static JSONObject topCategory(Store st, int id) {
		JSONObject c = st.find("categories", "id", String.valueOf(id));
		if (c != null && c.optInt("pid") != -1) {
			c = st.find("categories", "id", c.optString("pid"));
		}
		return c;
	}

	/** 周边列表的四个大类：70 美食，67 服饰，69 日用（购物、手机数码、二手），其余 68 周边 */
	static int group(int top) {
		if (top == 2) {
			return 70;
		} else if (top == 1) {
			return 67;
		} else if (top == 4 || top == 5 || top == 58) {
			return 69;
		}
		return 68;
	}

	/** 活动的类别：prodType2 所选分类，prodType1 其一级分类，prodType 周边的大类 */
	static void setCategory(Store st, JSONObject act, int type) throws Exception {
		JSONObject top = topCategory(st, type);
		int top1 = top == null ? type : top.optInt("id");
		act.put("prodType2", type);
		act.put("prodType1", top1);
		act.put("prodType", group(top1));
	}

	static String typeDesc1(Store st, JSONObject act) {
		JSONObject c = st.find("categories", "id", act.optString("prodType1"));
		return c == null ? "" : c.optString("name");
	}

	static int review(JSONObject act) {
		return act.optInt("prodCreateStatus", 3);
	}

	static int scoreRemain(JSONObject act) {
		return act.optInt("totalScore") - act.optInt("scoreUsed");
	}

	/** 活动的图（"x.png"，大图 "x_b.png"，缩略图 "x_s.png"，与种子的图同名）；种子里的活动只有 simpleAddress 一张 */
	static List<String> pics(JSONObject act) {
		List<String> pics = new ArrayList<String>();
		JSONArray arr = act.optJSONArray("pics");
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				pics.add(arr.optString(i));
			}
		} else if (!act.optString("simpleAddress").isEmpty()) {
			pics.add(act.optString("simpleAddress"));
		}
		return pics;
	}

	static void setPics(JSONObject act, List<String> pics) throws Exception {
		act.put("pics", new JSONArray(pics));
		JSONArray bigList = new JSONArray();
		for (String p : pics) {
			bigList.put(big(p));
		}
		act.put("imageBigList", bigList);
		act.put("simpleAddress", pics.isEmpty() ? "" : pics.get(0));
	}

	static String small(String big) {
		return big.endsWith(".png") ? big.substring(0, big.length() - 4) + "_s.png" : big;
	}

	static String big(String pic) {
		return pic.substring(0, pic.length() - 4) + "_b.png";
	}

	/** 存一张 Base64 图片为 dir/name.png，大图 name_b.png，缩略图 name_s.png（同一张），返回 name.png */
	static String savePic(Store st, String dir, String base64) throws Exception {
		String name = dir + "/" + Long.toString(System.nanoTime(), 36);
		st.savePic(name + ".png", base64);
		st.savePic(name + "_b.png", base64);
		st.savePic(name + "_s.png", base64);
		return name + ".png";
	}

	/** 图片值：http 地址取其路径（原有的图），否则是 Base64 的新图 */
	static boolean isUrl(String pic) {
		return pic.startsWith("http://") || pic.startsWith("https://");
	}

	static String path(String url) throws Exception {
		return new URI(url).getPath();
	}

	/** 吾临豆：useGift 时先用赠送的发布豆（账号的 pubScore），不够的从账本扣 */
	static int spendable(Store st, JSONObject a, boolean useGift) {
		return st.beans(a) + (useGift ? a.optInt("pubScore") : 0);
	}

	static void spend(Store st, JSONObject a, int score, boolean useGift, String desc) throws Exception {
		if (useGift) {
			int gift = Math.min(a.optInt("pubScore"), score);
			a.put("pubScore", a.optInt("pubScore") - gift);
			score -= gift;
		}
		if (score > 0) {
			st.addBeans(a, -score, desc);
		}
	}

	static List<JSONObject> rowsOf(Store st, String table, JSONObject a) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : st.table(table)) {
			if (r.optString("accountnumber").equals(a.optString("accountnumber"))) {
				rows.add(r);
			}
		}
		return rows;
	}

	static void newestFirst(List<JSONObject> rows, final String key) {
		Collections.sort(rows, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				return y.optString(key).compareTo(x.optString(key));
			}
		});
	}

	static String now() {
		return Store.time(new Date());
	}

	// ---- 周边活动的发布与管理 ----

	/** {type "1" 一级 | "3" 一级（今日特惠） | "2" 二级, prodTypeF} -> lat [{typeDesc, prodType}] */
	static JSONObject getFl(JSONObject req, Store st) throws Exception {
		String parent = req.optString("type").equals("2") ? req.optString("prodTypeF") : "-1";
		JSONArray lat = new JSONArray();
		for (JSONObject c : st.table("categories")) {
			if (c.optString("pid").equals(parent)) {
				lat.put(new JSONObject().put("typeDesc", c.optString("name")).put("prodType", c.optString("id")));
			}
		}
		if (lat.length() == 0) {
			return st.err(9998, "暂无分类");
		}
		return st.ok().put("lat", lat);
	}

	/** 发布：查余额、扣吾临豆、建活动，回 prodId；图片随后由 pubActivityPic.do 一张张传 */
	static JSONObject pubActBase(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userId"));
		if (a == null) {
			return loginFirst(st);
		}
		int total = Integer.parseInt(req.optString("totalScore"));
		boolean useGift = req.optInt("isUseDjq") == 1;
		if (total > spendable(st, a, useGift)) {
			return st.err(3001, "当前可用吾临豆不足");
		}
		JSONObject act = new JSONObject();
		act.put("prodId", st.newId("activities", "prodId"));
		act.put("accountnumber", a.optString("accountnumber"));
		act.put("prodTitle", req.optString("prodTitle"));
		setCategory(st, act, req.optInt("prodType"));
		act.put("areaProv", req.optString("areaProv"));
		act.put("areaCity", req.optString("areaCity"));
		act.put("areaSale", req.optString("areaSale"));
		act.put("areaDetail", req.optString("areaDetail"));
		act.put("addressX", req.optDouble("addressX"));
		act.put("addressY", req.optDouble("addressY"));
		act.put("prodDesc", req.optString("prodDesc"));
		act.put("statement", req.optString("statement"));
		act.put("prodPhone", req.optString("prodPhone"));
		act.put("shopId", req.optString("shopId"));
		act.put("shopType", req.optString("shopType"));
		act.put("isjrth", req.optInt("isjrth"));
		act.put("isUseDjq", useGift ? 1 : 0);
		act.put("sender", req.optString("sender"));
		act.put("clickScore", Integer.parseInt(req.optString("clickScore")));
		act.put("totalScore", total);
		act.put("scoreUsed", 0);
		act.put("goodCount", 0);
		act.put("viewCount", 0);
		act.put("joinCount", 0);
		act.put("createTime", now());
		String start = req.optString("prodstartDate");
		act.put("prodstartDate", start.length() == 10 ? start + " 00:00:00" : start);
		act.put("prodendDate", "");
		act.put("prodStatus", 1);
		act.put("prodCreateStatus", 3);
		act.put("isShark", 0);
		setPics(act, new ArrayList<String>());
		spend(st, a, total, useGift, "发布活动：" + act.optString("prodTitle"));
		st.table("activities").add(act);
		return st.ok().put("prodId", act.optString("prodId"));
	}

	/**
	 * pubActivityPic.do / updActivityPic.do {prodId, picOne, picTwo, picThree}，每次一张：picOne 开始
	 * 一组新的图（图的顺序即显示顺序），其后的接在后面。Base64 存为新图，http 地址是原有的图。
	 */
	static JSONObject activityPic(JSONObject req, Store st) throws Exception {
		JSONObject act = st.find("activities", "prodId", req.optString("prodId"));
		if (act == null) {
			return st.err(3002, "活动不存在");
		}
		List<String> pics = pics(act);
		String pic = req.optString("picOne");
		if (!pic.isEmpty()) {
			pics.clear();
		} else {
			pic = req.optString("picTwo").isEmpty() ? req.optString("picThree") : req.optString("picTwo");
		}
		if (pic.isEmpty()) {
			return st.err(9999, "没有图片");
		}
		pics.add(isUrl(pic) ? path(pic) : savePic(st, "/upload/act/" + act.optString("prodId"), pic));
		setPics(act, pics);
		return st.ok();
	}

	/** 我发布的活动：{userid, prodCreateStatus 3 通过 | 1 审核中 | 2 未通过, pagesize, currentpage} */
	static JSONObject getSurActivityX(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return loginFirst(st);
		}
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject act : rowsOf(st, "activities", a)) {
			if (review(act) == req.optInt("prodCreateStatus") && act.optInt("prodStatus") != 3) {
				found.add(act);
			}
		}
		newestFirst(found, "createTime");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject act : found) {
			JSONObject row = new JSONObject();
			row.put("prodId", act.optString("prodId"));
			row.put("prodTitle", act.optString("prodTitle"));
			row.put("simpleAddress", act.optString("simpleAddress"));
			row.put("areaDetail", act.optString("areaDetail"));
			row.put("clickScore", act.optInt("clickScore"));
			row.put("scoreRemain", scoreRemain(act));
			row.put("scoreUsed", act.optInt("scoreUsed"));
			row.put("isShark", act.optInt("isShark"));
			row.put("prodStatus", act.optInt("prodStatus"));
			row.put("typeDesc1", typeDesc1(st, act));
			row.put("prodType1", act.optInt("prodType1"));
			row.put("joinCount", act.optInt("joinCount"));
			row.put("goodCount", act.optInt("goodCount"));
			row.put("vewCount", act.optInt("viewCount"));
			rows.add(row);
		}
		return st.page("lActivity", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
	}

	/** {prodId, prodStatus 0 停止 | 1 启用 | 3 删除} */
	static JSONObject actyDelStoSta(JSONObject req, Store st) throws Exception {
		JSONObject act = st.find("activities", "prodId", req.optString("prodId"));
		if (act == null) {
			return st.err(3002, "活动不存在");
		}
		act.put("prodStatus", req.optInt("prodStatus"));
		return st.ok();
	}

	/** 申请摇一摇 {prodId, isShark 1} -> 审核中（2） */
	static JSONObject applayAwave(JSONObject req, Store st) throws Exception {
		JSONObject act = st.find("activities", "prodId", req.optString("prodId"));
		if (act == null) {
			return st.err(3002, "活动不存在");
		}
		act.put("isShark", 2);
		return st.ok();
	}

	/** 修改页的数据 {prodId, userId} -> lActivity [活动与用户可用的吾临豆] */
	static JSONObject getActivityInfVopz(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userId"));
		if (a == null) {
			return loginFirst(st);
		}
		JSONObject act = st.find("activities", "prodId", req.optString("prodId"));
		if (act == null) {
			return st.err(3002, "活动不存在");
		}
		JSONObject row = new JSONObject();
		row.put("simpleAddress", act.optString("simpleAddress"));
		row.put("prodPhone", act.optString("prodPhone"));
		row.put("vewCount", act.optInt("viewCount"));
		row.put("joinCount", act.optInt("joinCount"));
		row.put("goodCount", act.optInt("goodCount"));
		row.put("scoreRemain", scoreRemain(act));
		row.put("scoreUsed", act.optInt("scoreUsed"));
		row.put("clickScore", act.optInt("clickScore"));
		row.put("prodType", act.optInt("prodType2", act.optInt("prodType1")));
		row.put("isHavePloy", act.optInt("isUseDjq"));
		row.put("score", String.valueOf(st.beans(a)));
		row.put("fbjf", String.valueOf(a.optInt("pubScore")));
		JSONArray itemPics = new JSONArray();
		for (String p : pics(act)) {
			itemPics.put(small(p));
		}
		row.put("itemPics", itemPics);
		return st.ok().put("lActivity", new JSONArray().put(row));
	}

	/** 修改活动：多投的吾临豆（新总额 − 旧总额）照扣；停止的活动改完重新启用 */
	static JSONObject updActivity(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userId"));
		if (a == null) {
			return loginFirst(st);
		}
		JSONObject act = st.find("activities", "prodId", req.optString("prodId"));
		if (act == null) {
			return st.err(3002, "活动不存在");
		}
		int total = Integer.parseInt(req.optString("totalScore"));
		int more = total - act.optInt("totalScore");
		boolean useGift = req.optInt("isHavePloy") == 1;
		if (more > spendable(st, a, useGift)) {
			return st.err(3001, "当前可用吾临豆不足");
		}
		if (more > 0) {
			spend(st, a, more, useGift, "追加活动：" + act.optString("prodTitle"));
		}
		act.put("totalScore", total);
		if (!req.isNull("shopType")) {
			act.put("shopType", req.optString("shopType"));
		}
		act.put("areaProv", req.optString("areaProv"));
		act.put("areaCity", req.optString("areaCity"));
		act.put("areaSale", req.optString("areaSale"));
		act.put("areaDetail", req.optString("areaDetail"));
		act.put("addressX", req.optDouble("addressX"));
		act.put("addressY", req.optDouble("addressY"));
		act.put("prodPhone", req.optString("prodPhone"));
		if (!req.optString("prodType").isEmpty()) {
			setCategory(st, act, req.optInt("prodType"));
		}
		act.put("prodStatus", 1);
		return st.ok();
	}

	/** 删去活动的一张图 {prodId, simpleAddress（封面时为 ""）, samAddress（缩略图）} */
	static JSONObject delOnePic(JSONObject req, Store st) throws Exception {
		JSONObject act = st.find("activities", "prodId", req.optString("prodId"));
		if (act == null) {
			return st.err(3002, "活动不存在");
		}
		String sam = req.optString("samAddress");
		String big = sam.endsWith("_s.png") ? sam.substring(0, sam.length() - 6) + ".png" : sam;
		List<String> pics = pics(act);
		pics.remove(big);
		setPics(act, pics);
		st.deletePic(big);
		st.deletePic(big(big));
		st.deletePic(sam);
		return st.ok();
	}

	/** 活动已结束（停止或过了结束时间）时 false */
	static boolean ongoing(JSONObject act) {
		String end = act.optString("prodendDate");
		return act.optInt("prodStatus") == 1 && (end.isEmpty() || end.compareTo(now()) > 0);
	}

	/** 参与过的活动：{userid, status 1 进行中 | 2 已结束, pagesize, currentpage} */
	static JSONObject getAllActivity(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return loginFirst(st);
		}
		List<JSONObject> joins = rowsOf(st, "joins", a);
		newestFirst(joins, "joinTime");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject j : joins) {
			JSONObject act = st.find("activities", "prodId", j.optString("prodId"));
			if (act == null || j.optBoolean("hidePartake") || act.optInt("prodStatus") == 3
					|| ongoing(act) != (req.optInt("status") == 1)) {
				continue;
			}
			JSONObject row = new JSONObject();
			row.put("orderId", j.optString("orderId"));
			row.put("prodId", act.optString("prodId"));
			row.put("prodTitle", act.optString("prodTitle"));
			row.put("areaDetail", act.optString("areaDetail"));
			row.put("simpleAddress", act.optString("simpleAddress"));
			row.put("joinCount", act.optInt("joinCount"));
			row.put("vewCount", act.optInt("viewCount"));
			rows.add(row);
		}
		return st.page("lActivity", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
	}

	/** {orderId}：从已参与活动券中删去（参与记录还在，不能再参与） */
	static JSONObject delActivi(JSONObject req, Store st) throws Exception {
		JSONObject j = st.find("joins", "orderId", req.optString("orderId"));
		if (j == null) {
			return st.err(3002, "记录不存在");
		}
		j.put("hidePartake", true);
		return st.ok();
	}

	// ---- 店铺 ----

	/** 店铺资料，键名按 app 所读；坐标、认证状态是文本 */
	static JSONObject shopInfo(Store st, JSONObject shop) throws Exception {
		JSONObject info = new JSONObject();
		info.put("shopid", shop.optString("shopId"));
		info.put("shopname", shop.optString("shopName"));
		info.put("shopphone", shop.optString("shopPhone"));
		info.put("shoplocation", shop.optString("shopAddress"));
		info.put("addressX", String.valueOf(shop.optDouble("addressX", 0)));
		info.put("addressY", String.valueOf(shop.optDouble("addressY", 0)));
		info.put("businesstime", shop.optString("businessTime"));
		info.put("shopnotice", shop.optString("shopNotice"));
		info.put("shopintro", shop.optString("shopIntro"));
		info.put("shoplogo", shop.optString("shopLogo"));
		info.put("certStatus", String.valueOf(shop.optInt("certStatus")));
		return info;
	}

	/** {userid: sid} -> shopInfo：自己的店铺 */
	static JSONObject getShopInfoBean(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return loginFirst(st);
		}
		JSONObject shop = shopOf(st, a);
		if (shop == null) {
			return st.err(9998, "您还没有店铺");
		}
		return st.ok().put("shopInfo", shopInfo(st, shop));
	}

	/** {shopid} -> shopInfo */
	static JSONObject getShopInfoByShopId(JSONObject req, Store st) throws Exception {
		JSONObject shop = st.find("shops", "shopId", req.optString("shopid"));
		if (shop == null) {
			return st.err(9998, "店铺不存在");
		}
		return st.ok().put("shopInfo", shopInfo(st, shop));
	}

	/** {userid: sid} -> shopInfo 另带营业执照 list [{id, pic_s}]（没有时 null） */
	static JSONObject getShopBasicBean(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return loginFirst(st);
		}
		JSONObject shop = shopOf(st, a);
		if (shop == null) {
			return st.err(9998, "您还没有店铺");
		}
		JSONObject info = shopInfo(st, shop);
		JSONArray list = new JSONArray();
		for (JSONObject p : shopPics(st, shop.optString("shopId"), "licence")) {
			list.put(new JSONObject().put("id", p.optString("id")).put("pic_s", p.optString("smallPic")));
		}
		info.put("list", list.length() == 0 ? JSONObject.NULL : list);
		return st.ok().put("shopInfo", info);
	}

	/**
	 * 建店或改店铺资料 {shoplogo: Base64 或原图地址, userid, shopid, shopname, ifcert, addressX,
	 * addressY, shopphone, businestime, shoplocation} -> shopid。没有店铺的用户建一个新店。
	 */
	static JSONObject opteShopInfo(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return loginFirst(st);
		}
		JSONObject shop = shopOf(st, a);
		if (shop == null) {
			shop = new JSONObject();
			shop.put("shopId", st.newId("shops", "shopId"));
			shop.put("accountnumber", a.optString("accountnumber"));
			shop.put("areaCity", "");
			shop.put("shopIntro", "");
			shop.put("shopNotice", "");
			shop.put("certStatus", 0);
			st.table("shops").add(shop);
			a.put("shopId", shop.optString("shopId"));
		}
		String logo = req.optString("shoplogo");
		shop.put("shopLogo", isUrl(logo) ? path(logo) : savePic(st, "/upload/shop/" + shop.optString("shopId"), logo));
		shop.put("shopName", req.optString("shopname"));
		shop.put("shopPhone", req.optString("shopphone"));
		shop.put("addressX", req.optDouble("addressX"));
		shop.put("addressY", req.optDouble("addressY"));
		shop.put("businessTime", req.optString("businestime"));
		shop.put("shopAddress", req.optString("shoplocation"));
		return st.ok().put("shopid", shop.optString("shopId"));
	}

	static List<JSONObject> shopPics(Store st, String shopId, String kind) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : st.table("shopPics")) {
			if (p.optString("shopId").equals(shopId) && p.optString("kind").equals(kind)) {
				rows.add(p);
			}
		}
		return rows;
	}

	static JSONObject addShopPic(Store st, String shopId, String kind, String base64) throws Exception {
		String big = savePic(st, "/upload/shop/" + shopId, base64);
		JSONObject p = new JSONObject();
		p.put("id", st.newId("shopPics", "id"));
		p.put("shopId", shopId);
		p.put("kind", kind);
		p.put("bigPic", big);
		p.put("smallPic", small(big));
		st.table("shopPics").add(p);
		return p;
	}

	/** 营业执照 {shopid, pdesc, position, picOne, picTwo}：Base64 是新图，地址是已有的图（不变） */
	static JSONObject opteShopLicenceInfo(JSONObject req, Store st) throws Exception {
		String shopId = req.optString("shopid");
		if (st.find("shops", "shopId", shopId) == null) {
			return st.err(3002, "店铺不存在");
		}
		for (String key : new String[] { "picOne", "picTwo" }) {
			String pic = req.optString(key);
			if (!pic.isEmpty() && !isUrl(pic)) {
				addShopPic(st, shopId, "licence", pic);
			}
		}
		return st.ok();
	}

	/**
	 * 相册 {shopid, id, optype "0" 添加（pic Base64）-> id, pic_s, pic_b | "1" 删除 id 这张图}；
	 * 营业执照的图也由 optype "1" 删除
	 */
	static JSONObject opteShopGalleryInfo(JSONObject req, Store st) throws Exception {
		if (req.optString("optype").equals("0")) {
			String shopId = req.optString("shopid");
			if (st.find("shops", "shopId", shopId) == null) {
				return st.err(3002, "店铺不存在");
			}
			JSONObject p = addShopPic(st, shopId, "gallery", req.optString("pic"));
			return st.ok().put("id", p.optString("id")).put("pic_s", p.optString("smallPic"))
					.put("pic_b", p.optString("bigPic"));
		}
		JSONObject p = st.find("shopPics", "id", req.optString("id"));
		if (p == null) {
			return st.err(3002, "图片不存在");
		}
		st.table("shopPics").remove(p);
		return st.ok();
	}

	/** {shopid, menuid, pagesize 15, currentpage} -> list [{id, smallPic, bigPic}], pagecount；没有时 9999 */
	static JSONObject getShopGalleryBeans(JSONObject req, Store st) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject p : shopPics(st, req.optString("shopid"), "gallery")) {
			rows.add(new JSONObject().put("id", p.optString("id")).put("smallPic", p.optString("smallPic"))
					.put("bigPic", p.optString("bigPic")));
		}
		JSONObject ans = st.page("list", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 15));
		return ans.getInt("code") == 0 ? ans : st.err(9999, "暂无图片");
	}

	/** 店铺的三个标签页名；店铺第一次问到时给默认的三个 */
	static List<JSONObject> menus(Store st, String shopId) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : st.table("shopMenus")) {
			if (m.optString("shopId").equals(shopId)) {
				rows.add(m);
			}
		}
		if (rows.isEmpty() && st.find("shops", "shopId", shopId) != null) {
			String[] names = { "商品管理", "店铺资料", "店铺相册" };
			for (int i = 0; i < names.length; i++) {
				JSONObject m = new JSONObject();
				m.put("id", st.newId("shopMenus", "id"));
				m.put("shopId", shopId);
				m.put("maintype", i + 1);
				m.put("menuName", names[i]);
				st.table("shopMenus").add(m);
				rows.add(m);
			}
		}
		return rows;
	}

	/** {shopid} -> list [{id, maintype, menuName}] */
	static JSONObject getShopMenuBeans(JSONObject req, Store st) throws Exception {
		List<JSONObject> rows = menus(st, req.optString("shopid"));
		if (rows.isEmpty()) {
			return st.err(3002, "店铺不存在");
		}
		JSONArray list = new JSONArray();
		for (JSONObject m : rows) {
			list.put(new JSONObject().put("id", m.optString("id")).put("maintype", m.optString("maintype"))
					.put("menuName", m.optString("menuName")));
		}
		return st.ok().put("list", list);
	}

	/** {menuName, id} */
	static JSONObject updateShopMenu(JSONObject req, Store st) throws Exception {
		JSONObject m = st.find("shopMenus", "id", req.optString("id"));
		if (m == null) {
			return st.err(3002, "标签不存在");
		}
		m.put("menuName", req.optString("menuName"));
		return st.ok();
	}

	/** {shopid} -> list：店铺自定的分类 [{shopTypeName, shopTypeId}]，没有时 "" */
	static JSONObject getShopTypeBeans(JSONObject req, Store st) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject t : st.table("shopTypes")) {
			if (t.optString("shopId").equals(req.optString("shopid"))) {
				list.put(new JSONObject().put("shopTypeName", t.optString("shopTypeName"))
						.put("shopTypeId", t.optString("shopTypeId")));
			}
		}
		return st.ok().put("list", list.length() == 0 ? "" : list);
	}

	/** {shopid, id, name}：id "1" 新加一个分类（回 id），否则改这个分类的名字 */
	static JSONObject opteShopTypeinfo(JSONObject req, Store st) throws Exception {
		String shopId = req.optString("shopid");
		if (st.find("shops", "shopId", shopId) == null) {
			return st.err(3002, "店铺不存在");
		}
		if (req.optString("id").equals("1")) {
			JSONObject t = new JSONObject();
			t.put("shopTypeId", String.valueOf(Math.max(101, Integer.parseInt(st.newId("shopTypes", "shopTypeId")))));
			t.put("shopId", shopId);
			t.put("shopTypeName", req.optString("name"));
			st.table("shopTypes").add(t);
			return st.ok().put("id", t.optString("shopTypeId"));
		}
		JSONObject t = st.find("shopTypes", "shopTypeId", req.optString("id"));
		if (t == null || !t.optString("shopId").equals(shopId)) {
			return st.err(3002, "分类不存在");
		}
		t.put("shopTypeName", req.optString("name"));
		return st.ok().put("id", t.optString("shopTypeId"));
	}

	/** {shopid, id}：删去自定的分类 */
	static JSONObject delShopMenu(JSONObject req, Store st) throws Exception {
		JSONObject t = st.find("shopTypes", "shopTypeId", req.optString("id"));
		if (t == null || !t.optString("shopId").equals(req.optString("shopid"))) {
			return st.err(3002, "分类不存在");
		}
		st.table("shopTypes").remove(t);
		return st.ok();
	}

	/**
	 * 店铺某一类的活动：type "0" 好评榜（点赞多的在前）| "1" 新品推荐（新的在前）| "2" 今日特惠 |
	 * "3" 自定分类 position；visitor 时只要审核通过、进行中的
	 */
	static List<JSONObject> shopActivities(Store st, JSONObject req, boolean visitor) {
		final String type = req.optString("type");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject act : st.table("activities")) {
			if (!act.optString("shopId").equals(req.optString("shopid")) || act.optInt("prodStatus") == 3
					|| (visitor && (act.optInt("prodStatus") != 1 || review(act) != 3))) {
				continue;
			}
			if ((type.equals("2") && act.optInt("isjrth") != 1)
					|| (type.equals("3") && !act.optString("shopType").equals(req.optString("position")))) {
				continue;
			}
			rows.add(act);
		}
		if (type.equals("0")) {
			Collections.sort(rows, new Comparator<JSONObject>() {
				@Override
				public int compare(JSONObject x, JSONObject y) {
					return y.optInt("goodCount") - x.optInt("goodCount");
				}
			});
		} else {
			newestFirst(rows, "createTime");
		}
		return rows;
	}

	/** 店主看自己的店：{shopid, type, position, pagesize, currentpage} -> list, pagecount；没有时 9999 */
	static JSONObject getShopActivities(JSONObject req, Store st) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject act : shopActivities(st, req, false)) {
			JSONObject row = new JSONObject();
			row.put("prodId", act.optString("prodId"));
			row.put("prodTitle", act.optString("prodTitle"));
			row.put("simpleAddress", act.optString("simpleAddress"));
			row.put("areaDetail", act.optString("areaDetail"));
			row.put("clickScore", act.optInt("clickScore"));
			row.put("isShark", act.optInt("isShark"));
			row.put("prodStatus", act.optInt("prodStatus"));
			row.put("typeDesc1", typeDesc1(st, act));
			row.put("prodType1", act.optInt("prodType1"));
			row.put("prodCreateStatus", review(act));
			row.put("totalScore", act.optInt("totalScore"));
			row.put("remainScore", act.optInt("scoreUsed"));
			row.put("joincount", act.optInt("joinCount"));
			row.put("goodcount", act.optInt("goodCount"));
			row.put("viewcount", act.optInt("viewCount"));
			rows.add(row);
		}
		JSONObject ans = st.page("list", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
		return ans.getInt("code") == 0 ? ans : st.err(9999, "暂无活动");
	}

	/** 别人看这个店：只列审核通过、进行中的活动 */
	static JSONObject getShopActivityBeans(JSONObject req, Store st) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject act : shopActivities(st, req, true)) {
			JSONObject row = new JSONObject();
			row.put("prodId", act.optString("prodId"));
			row.put("prodTitle", act.optString("prodTitle"));
			row.put("simpleAddress", act.optString("simpleAddress"));
			row.put("areaDetail", act.optString("areaDetail"));
			row.put("typeDesc1", typeDesc1(st, act));
			row.put("prodType1", act.optInt("prodType1"));
			rows.add(row);
		}
		JSONObject ans = st.page("list", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
		return ans.getInt("code") == 0 ? ans : st.err(9999, "暂无活动");
	}

	/** 店铺新品 {shopid, productId?（详情页自己这个活动不列）} -> list [{id, title, simpleAddress}] 最新的 6 个 */
	static JSONObject getNewActivityBeans(JSONObject req, Store st) throws Exception {
		JSONObject q = new JSONObject().put("shopid", req.optString("shopid")).put("type", "1");
		JSONArray list = new JSONArray();
		for (JSONObject act : shopActivities(st, q, true)) {
			if (list.length() < 6 && !act.optString("prodId").equals(req.optString("productId"))) {
				// 周边详情页按 "" 读编号
				list.put(new JSONObject().put("id", act.optString("prodId")).put("", act.optString("prodId"))
						.put("title", act.optString("prodTitle")).put("simpleAddress", act.optString("simpleAddress")));
			}
		}
		if (list.length() == 0) {
			return st.err(9998, "暂无新品");
		}
		return st.ok().put("list", list);
	}

	/** {shopid, shopNotice, shopIntro} */
	static JSONObject updateShopNIinfo(JSONObject req, Store st) throws Exception {
		JSONObject shop = st.find("shops", "shopId", req.optString("shopid"));
		if (shop == null) {
			return st.err(3002, "店铺不存在");
		}
		shop.put("shopNotice", req.optString("shopNotice"));
		shop.put("shopIntro", req.optString("shopIntro"));
		return st.ok();
	}

	// ---- 储物箱 ----

	/** 宠物 status：0 正常，2 出战，3 交易中，4 赠送中，5 已清理；靓号：0 正常，1 交易中，2 赠送中，3 使用中，4 已清理 */
	static JSONObject storageRow(Store st, String table, String storageid) {
		return st.find(table, "id", storageid);
	}

	/** 账号 a 储物箱里的这一行；不是它的或没有时 null */
	static JSONObject ownStorageRow(Store st, String table, String storageid, JSONObject a) {
		JSONObject row = storageRow(st, table, storageid);
		return row != null && row.optString("accountnumber").equals(a.optString("accountnumber")) ? row : null;
	}

	/** 上架交易的东西卖掉了（交易记录已售出）时，它已不在储物箱里 */
	static boolean sold(Store st, JSONObject row, String goodsType) {
		for (JSONObject t : st.table("trades")) {
			if (t.optString("storageid").equals(row.optString("id")) && t.optString("goodsType").equals(goodsType)
					&& t.optString("status").equals("sold")) {
				return true;
			}
		}
		return false;
	}

	static List<JSONObject> storage(Store st, String table, JSONObject a, String goodsType) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : rowsOf(st, table, a)) {
			if (!sold(st, r, goodsType)) {
				rows.add(r);
			}
		}
		newestFirst(rows, "buytime");
		return rows;
	}

	/** {signid, pagesize, currentpage} -> storagePetList, pagecount */
	static JSONObject getStoragePet(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("signid"));
		if (a == null) {
			return loginFirst(st);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : storage(st, "storagePets", a, "1")) {
			JSONObject row = new JSONObject();
			row.put("id", r.optString("id"));
			row.put("petid", r.optString("petid"));
			row.put("petname", r.optString("petname"));
			row.put("picpath", r.optString("picpath"));
			row.put("headimage", r.optString("headimage"));
			row.put("dynamicimage", r.optString("dynamicimage"));
			row.put("cname", r.optString("cname"));
			row.put("price", r.optInt("price"));
			row.put("status", r.optInt("status"));
			row.put("buytime", r.optString("buytime"));
			row.put("petnickname", r.optString("petnickname"));
			rows.add(row);
		}
		return st.page("storagePetList", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
	}

	/** {signid, pagesize, currentpage} -> storageNumList, pagecount */
	static JSONObject getStorageNum(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("signid"));
		if (a == null) {
			return loginFirst(st);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject r : storage(st, "storageNums", a, "3")) {
			JSONObject row = new JSONObject();
			row.put("id", r.optString("id"));
			row.put("numberid", r.optString("numberid"));
			row.put("price", r.optInt("price"));
			row.put("status", r.optInt("status"));
			row.put("buytime", r.optString("buytime"));
			rows.add(row);
		}
		return st.page("storageNumList", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
	}

	/** 出战 {sid, storageid}：这只宠物出战（原来出战的休息），成为账号的宠物 */
	static JSONObject petEnable(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("sid"));
		if (a == null) {
			return loginFirst(st);
		}
		JSONObject pet = ownStorageRow(st, "storagePets", req.optString("storageid"), a);
		if (pet == null) {
			return st.err(3002, "宠物不存在");
		}
		if (pet.optInt("status") != 0) {
			return st.err(3003, "该宠物现在不能出战");
		}
		for (JSONObject r : rowsOf(st, "storagePets", a)) {
			if (r.optInt("status") == 2) {
				r.put("status", 0);
			}
		}
		pet.put("status", 2);
		a.put("petnickname", pet.optString("petnickname"));
		a.put("cname", pet.optString("cname"));
		a.put("picpath", pet.optString("picpath"));
		a.put("headimage", pet.optString("headimage"));
		a.put("dynamicimage", pet.optString("dynamicimage"));
		return st.ok();
	}

	/** 休息 {storageid}：出战的宠物休息，账号没有出战的宠物了 */
	static JSONObject petSleep(JSONObject req, Store st) throws Exception {
		JSONObject pet = storageRow(st, "storagePets", req.optString("storageid"));
		if (pet == null || pet.optInt("status") != 2) {
			return st.err(3003, "该宠物没有出战");
		}
		pet.put("status", 0);
		JSONObject a = st.find("accounts", "accountnumber", pet.optString("accountnumber"));
		if (a != null) {
			for (String key : new String[] { "petnickname", "cname", "picpath", "headimage", "dynamicimage" }) {
				a.put(key, "");
			}
		}
		return st.ok();
	}

	/** PetSend.do / NumberIdSend.do {sid, storageid, petid | numberid, friendsid, message}：送出，等对方收下 */
	static JSONObject send(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("sid"));
		if (a == null) {
			return loginFirst(st);
		}
		boolean pet = req.has("petid");
		JSONObject row = ownStorageRow(st, pet ? "storagePets" : "storageNums", req.optString("storageid"), a);
		if (row == null) {
			return st.err(3002, "物品不存在");
		}
		if (row.optInt("status") != 0) {
			return st.err(3003, "该物品现在不能赠送");
		}
		String to = req.optString("friendsid").trim();
		JSONObject friend = st.find("accounts", "accountnumber", to);
		if (friend == null) {
			friend = st.find("accounts", "phone", to);
		}
		if (friend == null) {
			return st.err(2002, "好友账号不存在");
		}
		if (friend == a) {
			return st.err(2002, "不能赠送给自己");
		}
		row.put("status", pet ? 4 : 2);
		row.put("giftTo", friend.optString("accountnumber"));
		row.put("giftMessage", req.optString("message"));
		return st.ok();
	}

	/** CancelPetSend.do / CancelNumberSend.do {sid, storageid}：收回赠送（sending 是赠送中的状态） */
	static JSONObject cancelSend(JSONObject req, Store st, String table, int sending) throws Exception {
		JSONObject a = st.user(req.optString("sid"));
		if (a == null) {
			return loginFirst(st);
		}
		JSONObject row = ownStorageRow(st, table, req.optString("storageid"), a);
		if (row == null || row.optInt("status") != sending) {
			return st.err(3003, "没有正在赠送的物品");
		}
		row.put("status", 0);
		row.remove("giftTo");
		row.remove("giftMessage");
		return st.ok();
	}

	/** PetTrade.do {petid, sid, storageid, newprice, title, intro} / NumberIdTrade.do {numberid, …}：上架交易市场 */
	static JSONObject trade(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("sid"));
		if (a == null) {
			return loginFirst(st);
		}
		boolean pet = req.has("petid");
		JSONObject row = ownStorageRow(st, pet ? "storagePets" : "storageNums", req.optString("storageid"), a);
		if (row == null) {
			return st.err(3002, "物品不存在");
		}
		if (row.optInt("status") != 0) {
			return st.err(3003, "该物品现在不能交易");
		}
		JSONObject t = new JSONObject();
		t.put("id", st.newId("trades", "id"));
		t.put("storageid", row.optString("id"));
		t.put("goodsType", pet ? "1" : "3");
		t.put("goodsName", row.optString(pet ? "petname" : "numberid"));
		t.put("tittle", req.optString("title"));
		t.put("cname", pet ? row.optString("cname") : "靓号");
		t.put("price", req.optInt("newprice"));
		t.put("storePrice", row.optInt("price"));
		t.put("seller", a.optString("accountnumber"));
		t.put("petid", row.optString("petid"));
		t.put("picPath", row.optString("picpath"));
		t.put("headImage", row.optString("headimage"));
		t.put("viewImage", row.optString("headimage"));
		t.put("dynamicImage", row.optString("dynamicimage"));
		t.put("pubTime", now());
		t.put("oldIntro", "");
		t.put("newIntro", req.optString("intro"));
		t.put("status", "sale");
		st.table("trades").add(t);
		row.put("status", pet ? 3 : 1);
		return st.ok();
	}

	/** {sid, storageid, type 1 宠物 | 3 靓号}：撤下交易 */
	static JSONObject cancelTradeItem(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("sid"));
		if (a == null) {
			return loginFirst(st);
		}
		boolean pet = req.optInt("type") == 1;
		JSONObject row = ownStorageRow(st, pet ? "storagePets" : "storageNums", req.optString("storageid"), a);
		if (row == null) {
			return st.err(3002, "物品不存在");
		}
		for (Iterator<JSONObject> it = st.table("trades").iterator(); it.hasNext();) {
			JSONObject t = it.next();
			if (t.optString("storageid").equals(row.optString("id")) && t.optString("goodsType").equals(pet ? "1" : "3")) {
				if (t.optString("status").equals("sold")) {
					return st.err(3003, "已经卖出，不能取消");
				}
				it.remove();
			}
		}
		row.put("status", 0);
		return st.ok();
	}

	/** {optype 2 宠物 | 1 靓号, numberidint, storageid, sid}：从储物箱删去 */
	static JSONObject deleteStorageGoods(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("sid"));
		if (a == null) {
			return loginFirst(st);
		}
		String table = req.optInt("optype") == 2 ? "storagePets" : "storageNums";
		JSONObject row = ownStorageRow(st, table, req.optString("storageid"), a);
		if (row == null) {
			return st.err(3002, "物品不存在");
		}
		st.table(table).remove(row);
		return st.ok();
	}

	/** 激活靓号 {sid, numberid, mobile, vcode（getvalidacode.do type 50 发的）, password} -> 使用中 */
	static JSONObject activateNumber(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("sid"));
		if (a == null) {
			return loginFirst(st);
		}
		JSONObject row = null;
		for (JSONObject r : rowsOf(st, "storageNums", a)) {
			if (r.optString("numberid").equals(req.optString("numberid")) && r.optInt("status") == 0) {
				row = r;
			}
		}
		if (row == null) {
			return st.err(3002, "没有可激活的靓号");
		}
		if (!st.checkSms(req.optString("mobile"), 50, req.optString("vcode"))) {
			return st.err(1003, "验证码错误");
		}
		row.put("status", 3);
		row.put("mobile", req.optString("mobile"));
		row.put("password", req.optString("password"));
		return st.ok();
	}

	// ---- 购物车与订单 ----

	static JSONObject cartRow(JSONObject c) throws Exception {
		JSONObject row = new JSONObject();
		row.put("id", c.optString("id"));
		row.put("goodsName", c.optString("goodsName"));
		row.put("picpath", c.optString("picpath"));
		row.put("headimage", c.optString("headimage"));
		row.put("count", c.optInt("count", 1));
		row.put("realprice", c.optInt("realprice"));
		row.put("from", c.optInt("from"));
		row.put("type", c.optInt("type"));
		return row;
	}

	/** {signid, pagesize, currentpage} -> shopPetCartList, pagecount */
	static JSONObject getShoppingCartPet(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("signid"));
		if (a == null) {
			return loginFirst(st);
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject c : rowsOf(st, "cart", a)) {
			rows.add(cartRow(c));
		}
		return st.page("shopPetCartList", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 10));
	}

	/** {signId, itemIds "12,40"}：购物车里的这些东西生成一张待付款的订单，从购物车拿走 */
	static JSONObject getOrderByCar(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("signId"));
		if (a == null) {
			return loginFirst(st);
		}
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (String id : req.optString("itemIds").split(",")) {
			JSONObject c = st.find("cart", "id", id.trim());
			if (c == null || !c.optString("accountnumber").equals(a.optString("accountnumber"))) {
				return st.err(3002, "购物车里没有这件商品");
			}
			items.add(c);
		}
		JSONArray details = new JSONArray();
		int total = 0;
		for (JSONObject c : items) {
			details.put(cartRow(c).put("itemId", c.optString("itemId")));
			total += c.optInt("count", 1) * c.optInt("realprice");
			st.table("cart").remove(c);
		}
		JSONObject o = new JSONObject();
		o.put("id", st.newId("orders", "id"));
		o.put("orderid", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.optString("id"));
		o.put("accountnumber", a.optString("accountnumber"));
		o.put("ordertime", now());
		o.put("status", 2);
		o.put("total", total);
		o.put("shopOrderDetail", details);
		st.table("orders").add(o);
		return st.ok();
	}

	/** {signid, opttype 1 全部 | 2 待付款 | 3 已付款, pagesize, currentpage} -> lso, pagecount */
	static JSONObject getOrderBaseInfo(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("signid"));
		if (a == null) {
			return loginFirst(st);
		}
		int opttype = req.optInt("opttype");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject o : rowsOf(st, "orders", a)) {
			if (opttype == 1 || o.optInt("status") == opttype) {
				JSONObject row = new JSONObject();
				row.put("id", o.optString("id"));
				row.put("orderid", o.optString("orderid"));
				row.put("ordertime", o.optString("ordertime"));
				row.put("status", o.optInt("status"));
				row.put("total", o.optInt("total"));
				row.put("shopOrderDetail", o.optJSONArray("shopOrderDetail"));
				rows.add(row);
			}
		}
		newestFirst(rows, "ordertime");
		return st.page("lso", rows, req.optInt("currentpage", 1), req.optInt("pagesize", 5));
	}
}

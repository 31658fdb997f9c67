// Stand-in for the app's server (its real server can't be had): endpoints of the 我的 tab's account
// screens (personal info, head picture, my pet, feedback) and of opening a shop from the
// 完善信息 screen.
package server;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

class MineRoutes {

	static void register(PetServer s) {
		// 我的 tab 打开时只读登录时取得的资料（BaseRoutes），不调用接口
		s.route("/client/my/changeDetailInfo.do", MineRoutes::changeDetailInfo);
		s.route("/client/my/UploadHead.do", MineRoutes::uploadHead);
		s.route("/client/problem/addProblemInfo.do", MineRoutes::addProblemInfo);
		s.route("/client/problem/addProblemPic.do", MineRoutes::addProblemPic);
		s.route("/client/shop/addShopInfo.do", MineRoutes::addShopInfo);
		s.route("/client/shop/addShopPic.do", MineRoutes::addShopPic);
	}

	/**
	 * {sid, optype, 字段}：optype 1 nick 昵称 | 2 realname 真实姓名 | 3 sex 性别（"0" 女 "1" 男） |
	 * 4 birthday | 5 location | 6 petNickName 出战宠物的昵称
	 */
	static JSONObject changeDetailInfo(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("sid"));
		if (a == null) {
			return st.err(1002, "登录已失效，请重新登录");
		}
		switch (req.getInt("optype")) {
		case 1:
			a.put("nickname", req.getString("nick"));
			break;
		case 2:
			if (a.optInt("certvalidate") != 0) {
				return st.err(1008, "实名认证后不可修改");
			}
			a.put("realname", req.getString("realname"));
			break;
		case 3:
			a.put("sex", req.getInt("sex"));
			break;
		case 4:
			a.put("birthday", req.getString("birthday"));
			break;
		case 5:
			a.put("location", req.getString("location"));
			break;
		case 6:
			if (a.optString("cname").isEmpty()) {
				return st.err(1010, "您还没有宠物");
			}
			a.put("petnickname", req.getString("petNickName"));
			break;
		default:
			return st.err(9999, "未知的修改项");
		}
		return st.ok();
	}

	/** {sid, bs: 头像 PNG 的 Base64} -> photolocation（头像在 /images<photolocation>big/<sid>.png） */
	static JSONObject uploadHead(JSONObject req, Store st) throws Exception {
		String sid = req.optString("sid");
		JSONObject a = st.user(sid);
		if (a == null) {
			return st.err(1002, "登录已失效，请重新登录");
		}
		JSONObject ans = st.ok();
		ans.put("photolocation", BaseRoutes.saveHead(st, a, sid, req.getString("bs")));
		return ans;
	}

	/** {userid: sid, problemtype: 类别文字, proTypePar, problemdesc} -> problemId（表 problems） */
	static JSONObject addProblemInfo(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return st.err(1002, "登录已失效，请重新登录");
		}
		JSONObject p = new JSONObject();
		p.put("problemId", st.newId("problems", "problemId"));
		p.put("accountnumber", a.optString("accountnumber"));
		p.put("problemtype", req.getString("problemtype"));
		p.put("proTypePar", req.optInt("proTypePar"));
		p.put("problemdesc", req.getString("problemdesc"));
		p.put("createtime", Store.time(new java.util.Date()));
		st.table("problems").add(p);
		JSONObject ans = st.ok();
		ans.put("problemId", p.getString("problemId"));
		return ans;
	}

	/** {problemId, picaddress: 图片的 Base64}：图片存为 /images/problem/<problemId>.png */
	static JSONObject addProblemPic(JSONObject req, Store st) throws Exception {
		JSONObject p = st.find("problems", "problemId", req.getString("problemId"));
		if (p == null) {
			return st.err(9998, "提交失败");
		}
		p.put("picaddress", st.savePic("/images/problem/" + p.getString("problemId") + ".png",
				req.getString("picaddress")));
		return st.ok();
	}

	/**
	 * {userid: sid, shopName, tel, businessTime: "HH:mm-HH:mm", address, intro} -> shopId。
	 * 开一家店（表 shops），之后 GetAccountInfo 答出它的 shopId。
	 */
	static JSONObject addShopInfo(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return st.err(1002, "登录已失效，请重新登录");
		}
		if (!a.optString("shopId").isEmpty()) {
			return st.err(1011, "您已经开过店铺了");
		}
		String address = req.getString("address");
		Matcher city = Pattern.compile("([^省]+市)").matcher(address);
		JSONObject shop = new JSONObject();
		shop.put("shopId", st.newId("shops", "shopId"));
		shop.put("shopName", req.getString("shopName"));
		shop.put("accountnumber", a.optString("accountnumber"));
		shop.put("shopPhone", req.getString("tel"));
		shop.put("areaCity", city.find() ? city.group(1) : "");
		shop.put("shopAddress", address);
		shop.put("businessTime", req.getString("businessTime"));
		shop.put("shopIntro", req.optString("intro"));
		shop.put("shopNotice", "");
		shop.put("shopLogo", "");
		shop.put("certStatus", 0);
		st.table("shops").add(shop);
		a.put("shopId", shop.getString("shopId"));
		JSONObject ans = st.ok();
		ans.put("shopId", shop.getString("shopId"));
		return ans;
	}

	/** {shopId, picUrl: 店铺照片的 Base64}：照片存为 /images/shop/<shopId>.png，作店铺的 shopLogo */
	static JSONObject addShopPic(JSONObject req, Store st) throws Exception {
		JSONObject shop = st.find("shops", "shopId", req.getString("shopId"));
		if (shop == null) {
			return st.err(1012, "没有这家店铺");
		}
		shop.put("shopLogo", st.savePic("/images/shop/" + shop.getString("shopId") + ".png",
				req.getString("picUrl")));
		return st.ok();
	}
}

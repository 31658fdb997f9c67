// Stand-in for the app's server (its real server can't be had): endpoints of the 周边 tab.
package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PeripheryRoutes {

	static void register(PetServer s) {
		s.route("/client/surrounding/getAdvert.do", PeripheryRoutes::getAdvert);
		s.route("/client/surrounding/getActivityBySearchOne.do", PeripheryRoutes::getActivityBySearchOne);
	}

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
					row.put("advertLink", ad.optString("advertLink"));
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

	/**
	 * {areaCity, userId, pageSize, currentPage, addressX: 经度, addressY: 纬度, prodType: 0 全部 |
	 * 70 美食 | 67 服饰 | 69 日用 | 68 周边} -> lActivity, pagecount。
	 * 城市内进行中的活动，新发布的在前，距离按请求的经纬度算（没有经纬度时为空）。
	 */
	static JSONObject getActivityBySearchOne(JSONObject req, Store st) throws Exception {
		String city = req.optString("areaCity");
		int type = req.optInt("prodType");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject a : st.table("activities")) {
			if (a.optInt("prodStatus") == 1
					&& (city.isEmpty() || a.optString("areaCity").equals(city))
					&& (type == 0 || a.optInt("prodType") == type)) {
				found.add(a);
			}
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject x, JSONObject y) {
				return y.optString("createTime").compareTo(x.optString("createTime"));
			}
		});
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject a : found) {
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
		return st.page("lActivity", rows, req.optInt("currentPage", 1), req.optInt("pageSize", 10));
	}

	/** 活动到 (lng, lat) 的距离，整米的文本；请求没带经纬度时为 "" */
	static String distance(JSONObject activity, String lng, String lat) {
		try {
			return String.valueOf(Store.distance(Double.parseDouble(lng), Double.parseDouble(lat),
					activity.getDouble("addressX"), activity.getDouble("addressY")));
		} catch (Exception e) {
			return "";
		}
	}

	/** 活动所属店铺的名字，个人发布的为 "" */
	static String shopName(Store st, JSONObject activity) {
		JSONObject shop = st.find("shops", "shopId", activity.optString("shopId"));
		return shop == null ? "" : shop.optString("shopName");
	}
}

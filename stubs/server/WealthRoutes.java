// Stand-in for the app's server (its real server can't be had): endpoints of the 财富 tab.
package server;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

class WealthRoutes {

	static void register(PetServer s) {
		s.route("/client/wealth/getMywealth.do", WealthRoutes::getMywealth);
		s.route("/client/wealth/getUserScore.do", WealthRoutes::getUserScore);
	}

	/** {userid: sid} -> userInfoCur {scorecur 余额, scoreinmon 本月收入, scoreoutmon 本月支出}，出自账本 */
	static JSONObject getMywealth(JSONObject req, Store st) throws Exception {
		JSONObject a = st.user(req.optString("userid"));
		if (a == null) {
			return st.err(1002, "登录已失效，请重新登录");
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
			return st.err(1002, "登录已失效，请重新登录");
		}
		JSONObject cur = new JSONObject();
		cur.put("pubScore", a.optString("pubScore", "0"));
		cur.put("petScore", a.optString("petScore", "0"));
		cur.put("numScore", a.optString("numScore", "0"));
		JSONObject ans = st.ok();
		ans.put("userInfoCur", cur);
		return ans;
	}
}

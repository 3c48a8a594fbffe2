// Stand-in endpoints for referrals and membership upgrades (issue 7): the referral tree is the
// merchants' refMerId links; an upgrade is an order that RechargeAmt records once the gateway paid it.
package cn.dalmerix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class ReferralEndpoints {

	private static final String[] LEVELS = { "A", "普通", "B", "黄金", "C", "钻石", "D", "皇冠" };

	/** Direct (depth 1) or indirect (depth 2) referrals of a merchant. */
	static JSONArray referrals(String merId, int depth) {
		JSONArray direct = StubServer.filter("merchants", "refMerId", merId);
		if (depth == 1) {
			return direct;
		}
		JSONArray indirect = new JSONArray();
		for (Object o : direct) {
			indirect.addAll(StubServer.filter("merchants", "refMerId", ((JSONObject) o).getString("merId")));
		}
		return indirect;
	}

	/** Whether a merchant has that value under key; no value matches every merchant. */
	static boolean matches(Object mer, String key, String value) {
		return value == null || value.isEmpty() || value.equals(((JSONObject) mer).getString(key));
	}

	static int count(JSONArray mers, String key, String value) {
		int n = 0;
		for (Object o : mers) {
			n += matches(o, key, value) ? 1 : 0;
		}
		return n;
	}

	static String getNextUseNumByRef(Map<String, String> p) {
		String merId = StubServer.merId(p);
		if (merId == null) {
			return StubServer.fail("008", "请重新登录");
		}
		JSONObject r = StubServer.ok(null);
		for (int depth = 1; depth <= 2; depth++) {
			JSONArray mers = new JSONArray();
			for (Object o : referrals(merId, depth)) {
				if (matches(o, "merStat", p.get("merStat"))) {
					mers.add(o);
				}
			}
			for (String type : new String[] { "A", "B", "C" }) {
				r.put("merType" + type + depth, String.valueOf(count(mers, "merType", type)));
			}
		}
		return r.toJSONString();
	}

	static String fenXiang(Map<String, String> p) {
		JSONArray rows = new JSONArray();
		for (int depth = 1; depth <= 2; depth++) {
			JSONArray mers = referrals(StubServer.merId(p), depth);
			String uclass = depth == 1 ? "zhijie" : "jianjie";
			rows.add(new JSONObject().fluentPut("ucount", String.valueOf(mers.size())).fluentPut("uclass", uclass).fluentPut("utype", "用户"));
			for (int i = 0; i < LEVELS.length; i += 2) {
				rows.add(new JSONObject().fluentPut("ucount", String.valueOf(count(mers, "merType", LEVELS[i])))
						.fluentPut("uclass", uclass).fluentPut("utype", LEVELS[i + 1]));
			}
		}
		return rows.toJSONString();
	}

	static String zhiTui(Map<String, String> p) {
		JSONArray rows = new JSONArray();
		for (Object o : referrals(StubServer.merId(p), 1)) {
			JSONObject mer = (JSONObject) o;
			if (matches(mer, "merType", p.get("merType"))) {
				rows.add(new JSONObject().fluentPut("merName", mer.getString("merName")).fluentPut("merMp", mer.getString("loginId"))
						.fluentPut("merStat", mer.getString("merStat")).fluentPut("regDate", mer.getString("regDate")));
			}
		}
		return rows.isEmpty() ? "]" : rows.toJSONString();
	}
}

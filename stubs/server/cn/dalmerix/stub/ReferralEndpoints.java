// Stand-in endpoints for referrals and membership upgrades: the referral tree is the
// merchants' refMerId links; an upgrade is an order that RechargeAmt records once the gateway paid it.
package cn.dalmerix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class ReferralEndpoints {

	static final String[] LEVELS = { "A", "普通", "B", "黄金", "C", "钻石", "D", "皇冠" };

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

	/** Creates the upgrade order and sends the WebView on to the gateway's sign page with its keys. */
	static String doMerUpgrade(Map<String, String> p) {
		JSONObject mer = StubServer.find("merchants", "merId", StubServer.merId(p));
		if (mer == null || p.get("transAmt") == null) {
			return "<div class=\"container\"><p class=\"text-center\">提示：商户或金额有误</p></div>";
		}
		JSONArray orders = StubServer.state.getJSONArray("orders");
		String now = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		JSONObject order = new JSONObject(true);
		order.put("merId", mer.getString("merId"));
		order.put("transSeqId", now + String.format("%04d", orders.size() + 1));
		order.put("credNo", String.format("%06d", 200000 + orders.size() + 1));
		order.put("transAmt", p.get("transAmt"));
		order.put("transFee", "0.00");
		order.put("gateId", p.get("gateId"));
		order.put("createDate", now.substring(0, 8));
		order.put("createTime", now.substring(8));
		order.put("ordRemark", p.get("upgradeRemark"));
		order.put("loginId", mer.getString("loginId"));
		order.put("transStat", "I");
		orders.add(order);
		return "302 http://pay.example/mobile/ss/sign.do?merId=" + order.getString("merId") + "&transSeqId="
				+ order.getString("transSeqId") + "&credNo=" + order.getString("credNo");
	}

	/** Records a paid upgrade order once: isHm=1 opens 还码, else merType ab, cd ... gives the level B, D ... */
	static String rechargeAmt(Map<String, String> p) {
		JSONObject mer = StubServer.find("merchants", "merId", StubServer.merId(p));
		JSONObject order = StubServer.find("orders", "transSeqId", p.get("transSeqId"));
		if (mer == null || order == null || !order.getString("merId").equals(mer.getString("merId"))
				|| !order.getString("transAmt").equals(p.get("transAmt")) || !"S".equals(order.getString("transStat"))
				|| order.containsKey("recharged")) {
			return "订单不存在或未支付";
		}
		String merType = String.valueOf(p.get("merType"));
		if ("1".equals(p.get("isHm"))) {
			mer.put("isHm", "1");
		} else if (merType.length() == 2 && merType.substring(0, 1).equalsIgnoreCase(mer.getString("merType"))) {
			mer.put("merType", merType.substring(1).toUpperCase());
		} else {
			return "升级类型有误";
		}
		order.put("recharged", "Y");
		return "ok";
	}
}

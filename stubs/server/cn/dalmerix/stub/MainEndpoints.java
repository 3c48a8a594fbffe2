// Stand-in endpoints for the main screen: home figures, rewards, banners, menus, 还码 and the marketing circle.
package cn.dalmerix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class MainEndpoints {

	/** The merchant record with its referral counts and the app's fee settings (every key MainT1Fragment reads). */
	static String queryMerInfo(Map<String, String> p) {
		String merId = StubServer.merId(p);
		if (merId == null || !merId.equals(StubServer.currentMerId)) {
			return StubServer.fail("008", "未登录");
		}
		JSONObject mer = StubServer.find("merchants", "merId", merId);
		JSONObject r = new JSONObject(true);
		r.putAll(StubServer.state.getJSONObject("merInfo"));
		for (String key : new String[] { "certId", "merName", "isAuthentication", "merType" }) {
			r.put(key, mer.getString(key));
		}
		for (int i = 0; i < ReferralEndpoints.LEVELS.length; i += 2) {
			if (ReferralEndpoints.LEVELS[i].equals(mer.getString("merType"))) {
				r.put("merTypeName", ReferralEndpoints.LEVELS[i + 1] + "会员");
			}
		}
		JSONObject high = StubServer.find("merchants", "merId", mer.getString("refMerId"));
		r.put("highMerId", mer.getString("refMerId"));
		r.put("highMerName", high == null ? "" : high.getString("merName"));
		r.put("openDate", mer.getString("lastLoginDate").substring(0, 8));
		r.put("liqStat", mer.getString("merStat"));
		// 推广: direct and indirect referrals, those with real-name state S, and their rebates to this merchant
		JSONArray direct = ReferralEndpoints.referrals(merId, 1);
		JSONArray indirect = ReferralEndpoints.referrals(merId, 2);
		int real = 0;
		for (Object o : direct) {
			real += "S".equals(((JSONObject) o).getString("merStat")) ? 1 : 0;
		}
		for (Object o : indirect) {
			real += "S".equals(((JSONObject) o).getString("merStat")) ? 1 : 0;
		}
		r.put("tgRecordSumLev1", String.valueOf(direct.size()));
		r.put("tgRecordSumLev2", String.valueOf(indirect.size()));
		r.put("tgRecordSum", String.valueOf(direct.size() + indirect.size()));
		r.put("tgSmSum", String.valueOf(real));
		r.put("tgBalSum", rebates(merId, null).toPlainString());
		// paid orders: their total, and whether the first one has been made
		BigDecimal tot = BigDecimal.ZERO.setScale(2);
		JSONArray orders = StubServer.state.getJSONArray("orders") == null ? new JSONArray() : StubServer.filter("orders", "merId", merId);
		orders.removeIf(o -> !"S".equals(((JSONObject) o).getString("transStat")));
		for (Object o : orders) {
			tot = tot.add(((JSONObject) o).getBigDecimal("transAmt"));
		}
		r.put("totAmtT1", tot.toPlainString());
		r.put("isFirstTrans", orders.isEmpty() ? "N" : "Y");
		return StubServer.ok(r).toJSONString();
	}

	/** Sum of the merchant's rebate records, of one day when date is given. */
	static BigDecimal rebates(String merId, String date) {
		BigDecimal sum = BigDecimal.ZERO.setScale(2);
		for (Object o : StubServer.filter("rebates", "merId", merId)) {
			JSONObject rebate = (JSONObject) o;
			if (date == null || date.equals(rebate.getString("rebateDate"))) {
				sum = sum.add(rebate.getBigDecimal("rebateAmt"));
			}
		}
		return sum;
	}

	static String queryMerTotRebate(Map<String, String> p) {
		String merId = StubServer.merId(p);
		if (merId == null) {
			return StubServer.fail("008", "未登录");
		}
		JSONObject r = new JSONObject(true);
		r.put("nowRebateAmt", rebates(merId, new SimpleDateFormat("yyyyMMdd").format(new Date())).toPlainString());
		r.put("totRebateAmt", rebates(merId, null).toPlainString());
		return StubServer.ok(r).toJSONString();
	}

	static String queryClientImg(Map<String, String> p) {
		JSONObject r = new JSONObject(true);
		r.put("imageInfo", StubServer.filter("banners", "appId", p.get("appId")));
		return StubServer.ok(r).toJSONString();
	}

	/** The agent's menu items as FunctionBean; an empty list is the text "]". */
	static String appmenus(Map<String, String> p) {
		JSONArray menus = StubServer.filter("menus", "agentId", p.get("agentId"));
		return menus.isEmpty() ? "]" : menus.toJSONString();
	}

	static String isusedHuanma(Map<String, String> p) {
		JSONObject mer = StubServer.find("merchants", "merId", StubServer.merId(p));
		return mer != null && "1".equals(mer.getString("isHm")) ? "yes" : "no";
	}

	/** One page of the agent's articles, newest first. */
	static String queryArtInfo(Map<String, String> p) {
		if (p.get("agentId") == null || p.get("agentId").isEmpty()) {
			return StubServer.fail("001", "代理商编号不能为空");
		}
		JSONArray rows = StubServer.filter("articles", "agentId", p.get("agentId"));
		rows.sort((a, b) -> (((JSONObject) b).getString("openDate") + ((JSONObject) b).getString("openTime"))
				.compareTo(((JSONObject) a).getString("openDate") + ((JSONObject) a).getString("openTime")));
		int size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
		int from = Math.min(rows.size(), (Integer.parseInt(p.getOrDefault("pageNum", "1")) - 1) * size);
		JSONObject r = new JSONObject(true);
		r.put("pageNum", p.getOrDefault("pageNum", "1"));
		r.put("artiInfo", new JSONArray(rows.subList(from, Math.min(rows.size(), from + size))));
		return StubServer.ok(r).toJSONString();
	}
}

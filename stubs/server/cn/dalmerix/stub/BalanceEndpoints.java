// Stand-in endpoints for balances, withdrawal, points, messages, profit sharing, settlement cards
// and the trade password.
package cn.dalmerix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class BalanceEndpoints {

	static final int PROFIT_PAGE_SIZE = 5;

	/** Main API endpoints answered here; each needs a merchant logged in since the start. */
	static String answer(String name, Map<String, String> p) {
		if (StubServer.currentMerId == null) {
			return StubServer.fail("008", "登录已失效，请重新登录");
		}
		switch (name) {
		case "queryscoreInList":
			return page("scores", p);
		case "queryMsgList":
			return page("messages", p);
		case "queryMerBal":
			return StubServer.ok(account(StubServer.merId(p), p.get("acctType"))).toJSONString();
		case "queryHisPayAmt":
			return payTotals(p);
		case "liq":
			return liq(p);
		case "rebateOut":
			return rebateOut(p);
		case "queryLiqCard":
		case "queryMerLiqCard":
			return queryLiqCard(p);
		default:
			return updateTransPwd(p);
		}
	}

	/** One page of the merchant's dated records (scores, messages) between beginDate and endDate, newest first. */
	static String page(String list, Map<String, String> p) {
		JSONArray rows = StubServer.filter(list, "merId", StubServer.merId(p));
		rows.removeIf(o -> {
			String date = ((JSONObject) o).getString("createDate").substring(0, 8);
			return p.get("beginDate") != null && date.compareTo(p.get("beginDate")) < 0 || p.get("endDate") != null && date.compareTo(p.get("endDate")) > 0;
		});
		rows.sort((a, b) -> ((JSONObject) b).getString("createDate").compareTo(((JSONObject) a).getString("createDate")));
		int size = Integer.parseInt(p.getOrDefault("pageSize", "10"));
		int from = Math.min(rows.size(), (Integer.parseInt(p.getOrDefault("pageNum", "1")) - 1) * size);
		JSONObject r = new JSONObject(true);
		r.put("totalNum", String.valueOf(rows.size()));
		r.put("ordersInfo", new JSONArray(rows.subList(from, Math.min(rows.size(), from + size))));
		return StubServer.ok(r).toJSONString();
	}

	/** The merchant's account of that type; a missing one is opened empty. */
	static JSONObject account(String merId, String acctType) {
		for (Object o : StubServer.filter("accounts", "merId", merId)) {
			if (((JSONObject) o).getString("acctType").equals(acctType)) {
				return (JSONObject) o;
			}
		}
		JSONObject acct = new JSONObject(true);
		acct.put("merId", merId);
		acct.put("acctType", acctType);
		acct.put("acctBal", "0.00");
		acct.put("frzBal", "0.00");
		acct.put("avlBal", "0.00");
		StubServer.state.getJSONArray("accounts").add(acct);
		return acct;
	}

	/** Adds an amount (negative to take) to an account's balance and available balance. */
	static void credit(JSONObject acct, BigDecimal amt) {
		acct.put("acctBal", money(acct.getBigDecimal("acctBal").add(amt)));
		acct.put("avlBal", money(acct.getBigDecimal("avlBal").add(amt)));
	}

	static String money(BigDecimal amt) {
		return amt.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** Totals of the merchant's paid orders: all time, this month, today. */
	static String payTotals(Map<String, String> p) {
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		BigDecimal tot = BigDecimal.ZERO, month = BigDecimal.ZERO, day = BigDecimal.ZERO;
		for (Object o : StubServer.filter("orders", "merId", StubServer.merId(p))) {
			JSONObject order = (JSONObject) o;
			if (!paid(order)) {
				continue;
			}
			BigDecimal amt = order.getBigDecimal("transAmt");
			String date = order.getString("createDate");
			tot = tot.add(amt);
			month = date.startsWith(today.substring(0, 6)) ? month.add(amt) : month;
			day = date.equals(today) ? day.add(amt) : day;
		}
		JSONObject r = new JSONObject(true);
		r.put("totTransAmt", money(tot));
		r.put("monthTransAmt", money(month));
		r.put("dayTransAmt", money(day));
		return StubServer.ok(r).toJSONString();
	}

	static boolean paid(JSONObject order) {
		return "S".equals(order.getString("transStat"));
	}

	/** The merchant if the MD5 trade password matches, else null. */
	static JSONObject checkTransPwd(Map<String, String> p) {
		JSONObject mer = StubServer.find("merchants", "merId", StubServer.merId(p));
		return mer != null && mer.getString("transPwd").equals(p.get("transPwd")) ? mer : null;
	}

	/** PAY0 withdrawal to the settlement card. */
	static String liq(Map<String, String> p) {
		if (checkTransPwd(p) == null) {
			return StubServer.fail("002", "交易密码错误");
		}
		BigDecimal amt;
		try {
			amt = new BigDecimal(p.get("liqAmt"));
		} catch (Exception e) {
			amt = BigDecimal.ZERO;
		}
		JSONObject pay0 = account(StubServer.merId(p), "PAY0");
		if (amt.signum() <= 0) {
			return StubServer.fail("003", "提现金额有误");
		}
		if (amt.compareTo(pay0.getBigDecimal("avlBal")) > 0) {
			return StubServer.fail("004", "可用余额不足");
		}
		credit(pay0, amt.negate());
		return StubServer.ok(new JSONObject().fluentPut("respDesc", "提现申请已受理")).toJSONString();
	}

	/** Moves the whole RATE available balance into PAY0. */
	static String rebateOut(Map<String, String> p) {
		if (checkTransPwd(p) == null) {
			return StubServer.fail("002", "交易密码错误");
		}
		JSONObject rate = account(StubServer.merId(p), "RATE");
		BigDecimal amt = rate.getBigDecimal("avlBal");
		if (amt.signum() <= 0) {
			return StubServer.fail("005", "暂无可提现佣金");
		}
		credit(rate, amt.negate());
		credit(account(StubServer.merId(p), "PAY0"), amt);
		return StubServer.ok(new JSONObject().fluentPut("respDesc", "佣金" + money(amt) + "元已转入账户余额")).toJSONString();
	}

	static String updateTransPwd(Map<String, String> p) {
		JSONObject mer = StubServer.find("merchants", "loginId", p.get("loginId"));
		if (mer == null) {
			return StubServer.fail("001", "用户不存在");
		}
		if (!mer.getString("transPwd").equals(p.get("oldPwd"))) {
			return StubServer.fail("002", "原交易密码错误");
		}
		mer.put("transPwd", p.get("newPwd"));
		return StubServer.ok(null).toJSONString();
	}

	/** Profit-share page: today's and total profit and one page of records, newest first; past the last page "]". */
	static String proAmt(Map<String, String> p) {
		String merId = StubServer.merId(p);
		JSONArray rows = StubServer.filter("profits", "merId", merId);
		rows.sort((a, b) -> ((JSONObject) b).getString("tranTime").compareTo(((JSONObject) a).getString("tranTime")));
		int from = (Integer.parseInt(p.getOrDefault("indexpage", "1")) - 1) * PROFIT_PAGE_SIZE;
		if (from > 0 && from >= rows.size()) {
			return "]";
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		BigDecimal total = BigDecimal.ZERO, day = BigDecimal.ZERO;
		JSONArray data = new JSONArray();
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.getJSONObject(i);
			total = total.add(row.getBigDecimal("toAmt"));
			day = row.getString("tranTime").startsWith(today) ? day.add(row.getBigDecimal("toAmt")) : day;
			if (i >= from && i < from + PROFIT_PAGE_SIZE) {
				JSONObject item = new JSONObject(true);
				for (String key : new String[] { "umername", "tranTime", "transAmt", "toAmt" }) {
					item.put(key, row.get(key));
				}
				data.add(item);
			}
		}
		JSONObject r = new JSONObject(true);
		r.put("merid", merId);
		r.put("daytotal", day);
		r.put("total", total);
		r.put("data", data);
		return r.toJSONString();
	}

	/** Profit-share payouts of the merchant, newest first, or "]". */
	static String fkAmt(Map<String, String> p) {
		JSONArray rows = new JSONArray();
		for (Object o : StubServer.filter("payouts", "merId", StubServer.merId(p))) {
			JSONObject item = new JSONObject(true);
			item.put("tranTime", ((JSONObject) o).get("tranTime"));
			item.put("toAmt", ((JSONObject) o).get("toAmt"));
			rows.add(item);
		}
		rows.sort((a, b) -> ((JSONObject) b).getString("tranTime").compareTo(((JSONObject) a).getString("tranTime")));
		return rows.isEmpty() ? "]" : rows.toJSONString();
	}

	/** The merchant's settlement cards of a card type. */
	static String queryLiqCard(Map<String, String> p) {
		JSONArray cards = new JSONArray();
		for (Object o : StubServer.filter("liqCards", "merId", StubServer.merId(p))) {
			if (p.get("cardType") == null || p.get("cardType").equals(((JSONObject) o).getString("cardType"))) {
				cards.add(o);
			}
		}
		JSONObject r = StubServer.ok(null);
		r.put("totalNum", String.valueOf(cards.size()));
		r.put("ordersInfo", cards);
		return r.toJSONString();
	}
}

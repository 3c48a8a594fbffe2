// Stand-in endpoints for transfers between merchants' wallets (PAY0): turnOut and queryTransferList.
package cn.dalmerix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

class TransferEndpoints {

	/** Moves transAmt from this merchant's PAY0 to the PAY0 of the merchant whose loginId is inMobile. */
	static String turnOut(Map<String, String> p) {
		JSONObject mer = StubServer.find("merchants", "merId", StubServer.merId(p));
		if (mer == null) {
			return StubServer.fail("008", "请重新登录");
		}
		if (!mer.getString("transPwd").equals(p.get("transPwd"))) {
			return StubServer.fail("002", "交易密码错误");
		}
		JSONObject to = StubServer.find("merchants", "loginId", p.get("inMobile"));
		if (to == null) {
			return StubServer.fail("003", "收款人不存在");
		}
		if (to == mer) {
			return StubServer.fail("004", "不能转账给自己");
		}
		BigDecimal amt;
		try {
			amt = new BigDecimal(p.get("transAmt")).setScale(2);
		} catch (Exception e) {
			amt = BigDecimal.ZERO;
		}
		if (amt.signum() <= 0) {
			return StubServer.fail("005", "转账金额不正确");
		}
		JSONObject from = BalanceEndpoints.account(mer.getString("merId"), "PAY0");
		if (from.getBigDecimal("avlBal").compareTo(amt) < 0) {
			return StubServer.fail("006", "余额不足");
		}
		BalanceEndpoints.credit(from, amt.negate());
		BalanceEndpoints.credit(BalanceEndpoints.account(to.getString("merId"), "PAY0"), amt);
		JSONObject t = new JSONObject(true);
		t.put("outMerId", mer.getString("merId"));
		t.put("inMerId", to.getString("merId"));
		t.put("transAmt", amt.toPlainString());
		t.put("ordRemark", p.get("ordRemark") == null ? "" : p.get("ordRemark"));
		t.put("createDate", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
		StubServer.state.getJSONArray("transfers").add(0, t);
		return StubServer.ok(null).toJSONString();
	}

	/** This merchant's transfers, newest first, each with the other side's name and mobile. */
	static String queryTransferList(Map<String, String> p) {
		String merId = StubServer.merId(p);
		JSONArray rows = new JSONArray();
		for (Object o : StubServer.state.getJSONArray("transfers")) {
			JSONObject t = (JSONObject) o;
			boolean out = merId.equals(t.getString("outMerId"));
			if (out || merId.equals(t.getString("inMerId"))) {
				JSONObject other = StubServer.find("merchants", "merId", t.getString(out ? "inMerId" : "outMerId"));
				JSONObject row = new JSONObject(true);
				row.put("inOut", out ? "out" : "in");
				row.put("merName", other.getString("merName"));
				row.put("mobile", other.getString("loginId"));
				row.put("transAmt", t.getString("transAmt"));
				row.put("ordRemark", t.getString("ordRemark"));
				row.put("createDate", t.getString("createDate"));
				rows.add(row);
			}
		}
		JSONObject r = StubServer.ok(null);
		r.put("totalNum", rows.size());
		r.put("ordersInfo", rows);
		return r.toJSONString();
	}
}

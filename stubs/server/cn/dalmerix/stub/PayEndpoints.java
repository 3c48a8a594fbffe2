// Stand-in endpoints for payment gates, orders and the payment gateway (doPayCardInfo,
// doPaySendSms, doSmsSubmit, hlbPayOk), a billing stand-in.
package cn.dalmerix.stub;

import static cn.dalmerix.stub.StubServer.fail;
import static cn.dalmerix.stub.StubServer.filter;
import static cn.dalmerix.stub.StubServer.find;
import static cn.dalmerix.stub.StubServer.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

class PayEndpoints {

	/** Card fields the gateway needs, with the names its messages use. */
	private static final String[][] CARD_FIELDS = { { "bankId", "所属银行" }, { "bankAcctId", "银行卡号" },
			{ "bankAcctName", "持卡人姓名" }, { "bankMobile", "预留手机号" }, { "cvv2", "CVV2" }, { "expDate", "有效期" },
			{ "legalCertNo", "身份证号" } };

	/** The merId of the request when that merchant is the one logged in, else null. */
	private static String loggedIn(Map<String, String> p) {
		String merId = StubServer.merId(p);
		return merId != null && merId.equals(StubServer.currentMerId) ? merId : null;
	}

	static String queryMerFeeInfo(Map<String, String> p) {
		if (loggedIn(p) == null) {
			return fail("008", "登录超时，请重新登录");
		}
		JSONObject r = ok(null);
		r.put("totalNum", String.valueOf(StubServer.state.getJSONArray("gates").size()));
		r.put("merFeeInfo", StubServer.state.getJSONArray("gates"));
		return r.toJSONString();
	}

	static String createpay(Map<String, String> p) {
		String merId = loggedIn(p);
		if (merId == null) {
			return fail("008", "登录超时，请重新登录");
		}
		JSONObject gate = find("gates", "gateId", p.get("gateId"));
		if (gate == null) {
			return fail("001", "通道不存在");
		}
		BigDecimal amt;
		try {
			amt = new BigDecimal(p.get("transAmt")).setScale(2, RoundingMode.HALF_UP);
		} catch (Exception e) {
			return fail("002", "交易金额有误");
		}
		if (amt.signum() <= 0) {
			return fail("002", "交易金额有误");
		}
		if (amt.compareTo(gate.getBigDecimal("maxAmt")) > 0) {
			return fail("003", "超过通道限额");
		}
		BigDecimal rate = gate.getBigDecimal("T1".equals(p.get("liqType")) ? "feeRateT1" : "feeRateT0");
		JSONArray orders = StubServer.state.getJSONArray("orders");
		Date now = new Date();
		JSONObject order = new JSONObject(true);
		order.put("merId", merId);
		order.put("transSeqId", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", orders.size() % 10000));
		order.put("credNo", String.format("%06d", (orders.size() * 7919 + 1) % 1000000));
		order.put("transAmt", amt.toPlainString());
		order.put("transFee", amt.multiply(rate).divide(new BigDecimal(100), 2, RoundingMode.HALF_UP).toPlainString());
		order.put("gateId", gate.getString("gateId"));
		order.put("gateName", gate.getString("gateName"));
		order.put("liqType", p.get("liqType"));
		order.put("createDate", new SimpleDateFormat("yyyyMMdd").format(now));
		order.put("createTime", new SimpleDateFormat("HHmmss").format(now));
		order.put("ordRemark", p.get("ordRemark"));
		order.put("loginId", find("merchants", "merId", merId).getString("loginId"));
		order.put("clientModel", p.get("clientModel"));
		order.put("transStat", "I");
		order.put("failRemark", "未支付");
		orders.add(order);
		JSONObject r = ok(null);
		for (String key : new String[] { "transSeqId", "credNo", "transAmt", "transFee" }) {
			r.put(key, order.get(key));
		}
		return r.toJSONString();
	}

	/** The order named by transSeqId and credNo (and merId when given). */
	private static JSONObject order(Map<String, String> p) {
		JSONObject order = find("orders", "transSeqId", p.get("transSeqId"));
		if (order == null || !order.getString("credNo").equals(p.get("credNo"))
				|| p.get("merId") != null && !order.getString("merId").equals(p.get("merId"))) {
			return null;
		}
		return order;
	}

	static String doQrCode(Map<String, String> p) {
		JSONObject order = order(p);
		if (order == null) {
			return fail("001", "订单不存在");
		}
		String type = find("gates", "gateId", order.getString("gateId")).getString("payType");
		String query = "?merId=" + order.getString("merId") + "&transSeqId=" + order.getString("transSeqId") + "&credNo=" + order.getString("credNo");
		JSONObject r = ok(null);
		r.put("qrCodeUrl", "http://api.paysvc.example/mobile/doQrCode.do" + query + "&model=images");
		r.put("codeUrl", "card".equals(type) ? "" : "http://pay.example/mobile/ss/" + type + ".do" + query);
		return r.toJSONString();
	}

	/** A gateway page with a message; "accepted" pages have none. */
	private static String message(String text) {
		return "<html><body><div class=\"container\"><p class=\"text-center\">提示：" + text + "</p></div></body></html>";
	}

	static String dopay(Map<String, String> p) {
		JSONObject order = order(p);
		if (order == null) {
			return message("订单不存在");
		}
		if ("hnpay".equals(order.getString("gateId")) && filter("creditCards", "merId", order.getString("merId")).isEmpty()) {
			return message("此通道暂不支持新卡交易,请换通道绑卡交易");
		}
		return "<html><body><form action=\"doPayCardInfo.do\">订单" + order.getString("transSeqId") + " 金额" + order.getString("transAmt") + "</form></body></html>";
	}

	static String doPayCardInfo(Map<String, String> p) {
		JSONObject order = order(p);
		if (order == null) {
			return message("订单不存在");
		}
		if ("S".equals(order.getString("transStat"))) {
			return message("订单已支付");
		}
		for (String[] field : CARD_FIELDS) {
			String value = p.get(field[0]);
			if (value == null || value.isEmpty() || "null".equals(value)) {
				return message("请填写" + field[1]);
			}
		}
		if (!p.get("legalCertNo").equals(find("merchants", "merId", order.getString("merId")).getString("certId"))) {
			return message("持卡人身份证号与商户实名信息不符");
		}
		order.put("acctMp", p.get("bankAcctId"));
		order.put("acctName", p.get("bankAcctName"));
		order.put("bankMobile", p.get("bankMobile"));
		return "<html><body><form action=\"doSmsSubmit.do\">验证码已发送至" + p.get("bankMobile") + "</form></body></html>";
	}

	static String doPaySendSms(Map<String, String> p) {
		JSONObject order = order(p);
		if (order == null) {
			return message("订单不存在");
		}
		order.put("smsCount", order.getIntValue("smsCount") + 1);
		return "<html><body><p>验证码已发送</p></body></html>";
	}

	static String doSmsSubmit(Map<String, String> p) {
		JSONObject order = order(p);
		if (order == null) {
			return message("订单不存在");
		}
		if ("S".equals(order.getString("transStat"))) {
			return message("订单已支付");
		}
		if (order.getString("acctMp") == null) {
			return message("请先填写银行卡信息");
		}
		if (p.get("smsCode") == null || p.get("smsCode").isEmpty()) {
			return message("请输入短信验证码");
		}
		if (!StubServer.paymentsSucceed) {
			order.put("failRemark", "支付失败，银行未扣款");
			return message("支付失败，银行未扣款");
		}
		order.put("transStat", "S");
		order.put("failRemark", "支付成功");
		BalanceEndpoints.credit(BalanceEndpoints.account(order.getString("merId"), "PAY0"),
				order.getBigDecimal("transAmt").subtract(order.getBigDecimal("transFee")));
		return message("支付成功");
	}

	static String hlbPayOk(Map<String, String> p) {
		JSONObject order = order(p);
		if (order == null) {
			return message("订单不存在");
		}
		JSONObject card = find("liqCards", "liqCardId", p.get("liqCardId"));
		if (card == null || !card.getString("merId").equals(order.getString("merId"))) {
			return message("结算卡不存在");
		}
		order.put("liqCardId", card.getString("liqCardId"));
		return "<html><body><p>结算卡已确认</p></body></html>";
	}

	static String queryPayList(Map<String, String> p) {
		String merId = loggedIn(p);
		if (merId == null) {
			return fail("008", "登录超时，请重新登录");
		}
		JSONArray orders = new JSONArray();
		for (Object o : filter("orders", "merId", merId)) {
			String date = ((JSONObject) o).getString("createDate");
			if (p.get("dates") == null || p.get("dates").isEmpty() || date.compareTo(p.get("dates")) <= 0) {
				orders.add(o);
			}
		}
		orders.sort((a, b) -> (((JSONObject) b).getString("createDate") + ((JSONObject) b).getString("createTime"))
				.compareTo(((JSONObject) a).getString("createDate") + ((JSONObject) a).getString("createTime")));
		int page = p.get("page") == null ? 1 : Math.max(1, Integer.parseInt(p.get("page")));
		JSONObject r = ok(null);
		r.put("totalNum", String.valueOf(orders.size()));
		r.put("ordersInfo", new JSONArray(orders.subList(Math.min(orders.size(), (page - 1) * 20), Math.min(orders.size(), page * 20))));
		return r.toJSONString();
	}
}

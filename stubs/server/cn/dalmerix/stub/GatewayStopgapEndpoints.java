// Stop-gap copy of the payment gateway's billing stand-in (doPayCardInfo, doPaySendSms, doSmsSubmit),
// written by issue 7 because issue 4's gateway endpoints were not on main yet; drop this file and its
// three case lines once issue 4's are merged. doSmsSubmit pays only when a test set paymentsSucceed.
package cn.dalmerix.stub;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.Map;

class GatewayStopgapEndpoints {

	static String message(String text) {
		return "<html><body><div class=\"container\"><p class=\"text-center\">提示：" + text + "</p></div></body></html>";
	}

	/** The order the request names by merId, transSeqId and credNo, or null. */
	static JSONObject order(Map<String, String> p) {
		JSONObject order = StubServer.find("orders", "transSeqId", p.get("transSeqId"));
		return order != null && order.getString("merId").equals(p.get("merId")) && order.getString("credNo").equals(p.get("credNo")) ? order : null;
	}

	static String doPayCardInfo(Map<String, String> p) {
		if (order(p) == null) {
			return message("订单不存在");
		}
		for (String f : new String[] { "bankId", "bankAcctId", "bankAcctName", "cvv2", "expDate", "legalCertNo", "bankMobile" }) {
			if (p.get(f) == null || p.get(f).isEmpty() || p.get(f).equals("null")) {
				return message("缺少" + f);
			}
		}
		return "<html><body>短信验证码已发送至 " + p.get("bankMobile") + "</body></html>";
	}

	static String doPaySendSms(Map<String, String> p) {
		return "<html><body>短信验证码已发送</body></html>";
	}

	static String doSmsSubmit(Map<String, String> p) {
		JSONObject order = order(p);
		if (order == null || p.get("smsCode") == null || p.get("smsCode").isEmpty()) {
			return message("订单或验证码有误");
		}
		if (!StubServer.paymentsSucceed) {
			order.put("failRemark", "支付失败，银行未扣款");
			return message("支付失败，银行未扣款");
		}
		if (!"S".equals(order.getString("transStat"))) {
			order.put("transStat", "S");
			order.put("failRemark", "支付成功");
			BigDecimal net = new BigDecimal(order.getString("transAmt")).subtract(new BigDecimal(order.getString("transFee")));
			for (Object o : StubServer.filter("accounts", "merId", order.getString("merId"))) {
				JSONObject acct = (JSONObject) o;
				if (acct.getString("acctType").equals("PAY0")) {
					acct.put("acctBal", new BigDecimal(acct.getString("acctBal")).add(net).setScale(2).toPlainString());
					acct.put("avlBal", new BigDecimal(acct.getString("avlBal")).add(net).setScale(2).toPlainString());
				}
			}
		}
		return message("支付成功");
	}
}

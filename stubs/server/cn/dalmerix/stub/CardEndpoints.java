// Stand-in endpoints for cards: bound credit cards and payout cards (payapi.ashx), computed from the state.
package cn.dalmerix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class CardEndpoints {

	static final String[] CREDIT = { "bankAcctName", "bankName", "bankId", "bankAcctId", "bankMobile", "cvv2", "expDate" };
	static final String[] PAYOUT = { "bankAcctName", "bankName", "bankId", "bankAcctId" };

	/** Adds a card of the merchant to the list, or says it exists already. */
	static String add(String list, String[] fields, Map<String, String> p) {
		String merId = StubServer.merId(p);
		JSONArray cards = StubServer.filter(list, "merId", merId);
		for (Object o : cards) {
			if (((JSONObject) o).getString("bankAcctId").equals(p.get("bankAcctId"))) {
				return "该卡已经存在";
			}
		}
		int id = 0;
		for (Object o : StubServer.state.getJSONArray(list)) {
			id = Math.max(id, ((JSONObject) o).getIntValue("id"));
		}
		JSONObject card = new JSONObject(true);
		card.put("id", String.valueOf(id + 1));
		card.put("merId", merId);
		for (String f : fields) {
			card.put(f, p.get(f));
		}
		if (list.equals("creditCards")) {
			card.put("legalCertNo", p.get("legalCerNo"));
			card.put("isDefault", cards.isEmpty() ? "Y" : "N");
		}
		StubServer.state.getJSONArray(list).add(card);
		return "ok";
	}

	/** The merchant's cards as a JSON array; an empty list is the text "]". */
	static String list(String list, Map<String, String> p) {
		JSONArray cards = StubServer.filter(list, "merId", StubServer.merId(p));
		return cards.isEmpty() ? "]" : cards.toJSONString();
	}

	static String remove(String list, Map<String, String> p) {
		JSONObject card = StubServer.find(list, "id", p.get("id"));
		if (card == null || !card.getString("merId").equals(StubServer.merId(p))) {
			return "该卡不存在";
		}
		StubServer.state.getJSONArray(list).remove(card);
		return "ok";
	}
}

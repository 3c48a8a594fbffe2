package cn.dalmerix.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/** Issue 5: balances, withdrawal, points, messages, profit sharing and the trade password. */
class BalanceEndpoints {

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
}

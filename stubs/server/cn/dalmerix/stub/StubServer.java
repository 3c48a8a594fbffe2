// Stand-in for the app's servers (main API, card and referral service, payment gateway), which
// cannot be had here. One HTTP server on 127.0.0.1:80 and one HTTPS server on 127.0.0.1:443 answer
// every host name of the app (stubs/server/hosts); state is kept in memory, loaded from seed.json.
package cn.dalmerix.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

	static final Path DIR = Paths.get("stubs/server");
	static JSONObject state;
	/** The merchant that logged in last; a request without merId means this one. */
	static String currentMerId;
	static boolean paymentsSucceed;

	public static synchronized void ensureStarted() {
		if (System.getProperty("cn.dalmerix.stub.started") != null) {
			return;
		}
		try {
			reset();
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
			http.createContext("/", StubServer::handle);
			http.setExecutor(Executors.newCachedThreadPool());
			http.start();
			char[] password = "stubpass".toCharArray();
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(DIR.resolve("stub.p12").toFile())) {
				keyStore.load(in, password);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keyStore, password);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", StubServer::handle);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
			System.setProperty("cn.dalmerix.stub.started", "true");
		} catch (Exception e) {
			throw new IllegalStateException("stub server did not start", e);
		}
	}

	/** Reloads the seeded state and forgets the login and the payment setting. */
	public static synchronized void reset() {
		try {
			state = JSON.parseObject(new String(Files.readAllBytes(DIR.resolve("seed.json")), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		currentMerId = null;
		paymentsSucceed = false;
	}

	/** Billing stand-in: payments fail unless a test sets this. */
	public static synchronized void setPaymentsSucceed(boolean succeed) {
		paymentsSucceed = succeed;
	}

	/**
	 * The stand-in's state, for tests to read what the app changed. Tests see it only as Map and
	 * List: the sandbox has its own copy of fastjson's classes.
	 */
	public static synchronized Map<String, Object> state() {
		return state;
	}

	static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				Path file = DIR.resolve("files").resolve(path.substring(7));
				send(ex, Files.isRegularFile(file) ? 200 : 404, Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0], "application/octet-stream");
				return;
			}
			Map<String, String> p = new HashMap<String, String>();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
			Charset charset = type.contains("gb2312") || type.contains("gbk") ? Charset.forName("GBK") : StandardCharsets.UTF_8;
			parse(ex.getRequestURI().getRawQuery(), charset, p);
			parse(new String(ex.getRequestBody().readAllBytes(), charset), charset, p);
			String name = path.substring(path.lastIndexOf('/') + 1).replace(".do", "");
			if (name.equals("payapi.ashx")) {
				name = p.get("action");
			}
			String answer;
			synchronized (StubServer.class) {
				answer = answer(ex, name, p);
			}
			if (answer == null) {
				send(ex, 404, new byte[0], "text/plain");
			} else if (answer.startsWith("302 ")) {
				ex.getResponseHeaders().set("Location", answer.substring(4));
				send(ex, 302, new byte[0], "text/plain");
			} else {
				send(ex, 200, answer.getBytes(StandardCharsets.UTF_8), answer.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
			try {
				send(ex, 500, new byte[0], "text/plain");
			} catch (Exception ignored) {
			}
		}
	}

	/** The answer of one endpoint, computed from the state and the request; null if unknown. */
	static String answer(HttpExchange ex, String name, Map<String, String> p) {
		switch (name) {
		case "version":
			return ok(state.getJSONObject("app")).toJSONString();
		case "login":
			return login(p);

		// cards
		case "bandCard":
			return CardEndpoints.add("creditCards", CardEndpoints.CREDIT, p);
		case "getbandCardlist":
			return CardEndpoints.list("creditCards", p);
		case "removeBankCard":
			return CardEndpoints.remove("creditCards", p);
		case "SaveBandCard":
			return CardEndpoints.add("payoutCards", CardEndpoints.PAYOUT, p);
		case "GetSaveBandCardList":
			return CardEndpoints.list("payoutCards", p);
		case "RemoveSaveBandCard":
			return CardEndpoints.remove("payoutCards", p);

		// collecting money and the payment gateway
		case "queryMerFeeInfo":
			return PayEndpoints.queryMerFeeInfo(p);
		case "createpay":
			return PayEndpoints.createpay(p);
		case "doQrCode":
			return PayEndpoints.doQrCode(p);
		case "dopay":
			return PayEndpoints.dopay(p);
		case "queryPayList":
			return PayEndpoints.queryPayList(p);
		case "doPayCardInfo":
			return PayEndpoints.doPayCardInfo(p);
		case "doPaySendSms":
			return PayEndpoints.doPaySendSms(p);
		case "doSmsSubmit":
			return PayEndpoints.doSmsSubmit(p);
		case "hlbPayOk":
			return PayEndpoints.hlbPayOk(p);

		// balances, points, messages and profit sharing
		case "queryscoreInList":
		case "queryMsgList":
		case "queryMerBal":
		case "queryHisPayAmt":
		case "liq":
		case "rebateOut":
		case "updateTransPwd":
		case "queryLiqCard":
		case "queryMerLiqCard":
			return BalanceEndpoints.answer(name, p);
		case "proAmt":
			return BalanceEndpoints.proAmt(p);
		case "fkAmt":
			return BalanceEndpoints.fkAmt(p);

		// wallet transfers
		case "turnOut":
			return TransferEndpoints.turnOut(p);
		case "queryTransferList":
			return TransferEndpoints.queryTransferList(p);

		// referrals and upgrades
		case "getNextUseNumByRef":
			return ReferralEndpoints.getNextUseNumByRef(p);
		case "Fen_xiang":
			return ReferralEndpoints.fenXiang(p);
		case "zhi_tui":
			return ReferralEndpoints.zhiTui(p);
		case "doMerUpgrade":
			return ReferralEndpoints.doMerUpgrade(p);
		case "RechargeAmt":
			return ReferralEndpoints.rechargeAmt(p);

		// the home screen
		case "queryMerInfo":
			return MainEndpoints.queryMerInfo(p);
		case "queryMerTotRebate":
			return MainEndpoints.queryMerTotRebate(p);
		case "queryClientImg":
			return MainEndpoints.queryClientImg(p);
		case "appmenus":
			return MainEndpoints.appmenus(p);
		case "isusedHuanma":
			return MainEndpoints.isusedHuanma(p);
		case "queryArtInfo":
			return MainEndpoints.queryArtInfo(p);

		default:
			return null;
		}
	}

	static String login(Map<String, String> p) {
		JSONObject mer = find("merchants", "loginId", p.get("loginId"));
		if (mer == null || !mer.getString("loginPwd").equals(p.get("loginPwd"))) {
			return fail("001", "用户名或密码错误");
		}
		currentMerId = mer.getString("merId");
		JSONObject r = ok(null);
		for (String key : new String[] { "merId", "merName", "lastLoginDate", "isAuthentication" }) {
			r.put(key, mer.getString(key));
		}
		r.put("sessionId", Long.toHexString(System.nanoTime()).toUpperCase());
		mer.put("lastLoginDate", new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
		return r.toJSONString();
	}

	// ---- helpers shared by the endpoints ----

	/** The first record of a list in the state whose key has that value. */
	static JSONObject find(String list, String key, String value) {
		for (Object o : state.getJSONArray(list)) {
			JSONObject record = (JSONObject) o;
			if (String.valueOf(record.get(key)).equals(value)) {
				return record;
			}
		}
		return null;
	}

	/** All records of a list in the state whose key has that value. */
	static JSONArray filter(String list, String key, String value) {
		JSONArray found = new JSONArray();
		for (Object o : state.getJSONArray(list)) {
			if (String.valueOf(((JSONObject) o).get(key)).equals(value)) {
				found.add(o);
			}
		}
		return found;
	}

	/** The merId of the request, or the merchant that logged in last. */
	static String merId(Map<String, String> p) {
		String merId = p.get("merId") != null ? p.get("merId") : p.get("merid");
		return merId == null || merId.isEmpty() ? currentMerId : merId;
	}

	/** A main API answer with respCode 000 and the given fields. */
	static JSONObject ok(JSONObject fields) {
		JSONObject r = new JSONObject(true);
		r.put("respCode", "000");
		r.put("respDesc", "成功");
		if (fields != null) {
			r.putAll(fields);
		}
		return r;
	}

	static String fail(String code, String desc) {
		JSONObject r = new JSONObject(true);
		r.put("respCode", code);
		r.put("respDesc", desc);
		return r.toJSONString();
	}

	private static void parse(String text, Charset charset, Map<String, String> into) throws Exception {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), charset.name()), URLDecoder.decode(pair.substring(eq + 1), charset.name()));
			}
		}
	}

	private static void send(HttpExchange ex, int status, byte[] body, String type) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}

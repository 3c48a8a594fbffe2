/*
 * Posts a map as a URL-encoded form with OkHttp and returns the response body as text. Any
 * exception, and any status outside 200–299, yields the same "999999" string, so callers cannot
 * tell the failures apart.
 */
package cn.dalmerix.http;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 提交表单到服务器，失败时返回"999999"
 */
public class HttpRequest {

	/**
	 * One client is shared by all calls, so its connection pool is reused.
	 */
	private static final OkHttpClient client = new OkHttpClient();

	public static String getResponse(String url, Map<String, String> params) {
		try {
			FormBody.Builder body = new FormBody.Builder();
			for (Map.Entry<String, String> e : params.entrySet()) {
				// A null value is sent as an empty field.
				body.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
			Response response = client.newCall(new Request.Builder().url(url).post(body.build()).build()).execute();
			try {
				if (!response.isSuccessful()) {
					return "999999";
				}
				return response.body().string();
			} finally {
				// Closing in finally frees the connection whether or not the body was read.
				response.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "999999";
		}
	}
}

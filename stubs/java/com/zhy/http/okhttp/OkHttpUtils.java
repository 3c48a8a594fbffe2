// Stand-in for okhttputils (com.zhy.http.okhttp), which the registry does not serve: a real form POST
// through okhttp3, with the callback run on the main thread.
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {

	private static final OkHttpClient client = new OkHttpClient();
	private final FormBody.Builder form = new FormBody.Builder();
	private String url;

	public static OkHttpUtils post() {
		return new OkHttpUtils();
	}

	public OkHttpUtils url(String url) {
		this.url = url;
		return this;
	}

	public OkHttpUtils addParams(String key, String value) {
		form.add(key, value == null ? "" : value);
		return this;
	}

	/**
	 * Returns this same builder, whereas okhttputils' build() returns a separate RequestCall; the
	 * request is sent only by execute.
	 */
	public OkHttpUtils build() {
		return this;
	}

	public void execute(final StringCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
			public void onResponse(Call call, Response response) throws IOException {
				final String body = response.body().string();
				if (!response.isSuccessful()) {
					onFailure(call, new IOException("HTTP " + response.code()));
					return;
				}
				main.post(new Runnable() {
					public void run() {
						callback.onResponse(body);
					}
				});
			}

			public void onFailure(final Call call, final IOException e) {
				main.post(new Runnable() {
					public void run() {
						callback.onError(call, e);
					}
				});
			}
		});
	}
}

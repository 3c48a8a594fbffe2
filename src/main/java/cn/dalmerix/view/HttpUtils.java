/*
 * Network helpers: getData fetches a URL with a GET and returns the body bytes, or null on a
 * status outside 200–299 or on any exception. isNetWork reports whether an active network is
 * connected.
 */
package cn.dalmerix.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络工具
 */
public class HttpUtils {

	/** 下载数据，失败返回null */
	public static byte[] getData(String url) {
		try {
			Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
			// Reads the whole body into memory at once.
			return response.isSuccessful() ? response.body().bytes() : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 是否有网络 */
	public static boolean isNetWork(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network, info is null, which counts as offline.
		return info != null && info.isConnected();
	}
}

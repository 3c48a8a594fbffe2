// Stand-in for okhttputils' StringCallback (com.zhy.http.okhttp), which the registry does not serve.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;

public abstract class StringCallback {

	public abstract void onError(Call call, Exception e);

	public abstract void onResponse(String response);
}

// Stand-in for the Meiqia customer-chat SDK's configuration: there is no chat service here, so
// init reports onFailure to its callback.
package com.meiqia.meiqiasdk.util;

import android.content.Context;

import com.meiqia.core.callback.OnInitCallback;

public class MQConfig {

	public static void init(Context context, String appKey, OnInitCallback callback) {
		callback.onFailure(-1, "no chat service");
	}
}

// Stand-in for the JPush push SDK: there is no push service here, so the lifecycle calls do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}

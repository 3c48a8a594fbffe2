// Stand-in for ShareSDK's entry point: no share service can run here, so initialising does nothing
// and a platform is only its name.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(String name) {
		return new Platform(name);
	}
}

/*
 * Rescales display metrics so that designWidth density-independent units span the screen's width
 * in pixels. activate applies this to the application's metrics at once, then to each activity's
 * metrics as that activity is created. The change is made in place on the DisplayMetrics objects
 * that the resources return.
 */
package cn.dalmerix.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * 屏幕适配：按设计稿宽度换算每个界面的density
 */
public class DensityHelper {

	private final Application application;
	private final float designWidth;

	public DensityHelper(Application application, float designWidth) {
		this.application = application;
		this.designWidth = designWidth;
	}

	public void activate() {
		apply(application.getResources().getDisplayMetrics());
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				apply(activity.getResources().getDisplayMetrics());
			}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	private void apply(DisplayMetrics metrics) {
		// The user's font scale is saved as scaledDensity over density before density changes,
		// then reapplied.
		float scale = metrics.scaledDensity / metrics.density;
		// Example: 1080 px wide with designWidth 360 gives density 3.0 and densityDpi 3.0 × 160 =
		// 480.
		metrics.density = metrics.widthPixels / designWidth;
		metrics.scaledDensity = metrics.density * scale;
		metrics.densityDpi = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
	}
}

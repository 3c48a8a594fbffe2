/*
 * Robolectric test that walks the app screen by screen, starting from its launcher activity. It
 * grants every permission the manifest requests and sets a device id. It then launches each
 * activity the previous one starts, stepping the looper until that next start appears. For each
 * screen it prints the visible texts, including those of any showing dialog, and saves a PNG of
 * the content view under target/screens. The walk ends when a screen starts nothing within the
 * wait.
 */
package cn.dalmerix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dalmerix.stub.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: does the phone's part. Starts the server stand-in, grants the manifest's permissions,
 * gives the device an IMEI, launches the LAUNCHER activity, and builds every activity the app
 * starts in turn, printing each screen's texts and writing target/screens/NN-Name.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(StubRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		// The local server must be running before any activity sends a request.
		StubServer.ensureStarted();
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
		shadowOf(app).grantPermissions(info.requestedPermissions);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// The first activity in this package that matches MAIN and LAUNCHER is the start; if none
		// matches, get(0) throws.
		ComponentName launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.getComponentName();
		Intent next = main.setComponent(launcher);
		File dir = new File("target/screens");
		dir.mkdirs();
		// n numbers the screenshots; the loop continues while the last screen has started another
		// activity.
		for (int n = 1; next != null; n++) {
			Activity activity = launch(next);
			next = null;
			// Each screen gets up to 4 seconds of wall-clock time, stepping the looper, before it
			// counts as a dead end.
			long quiet = System.currentTimeMillis() + 4000;
			while (next == null && System.currentTimeMillis() < quiet) {
				TestLooper.step();
				// The wait stops at the first started intent; any others stay queued and are
				// picked up at once on the next pass.
				next = shadowOf(app).getNextStartedActivity();
			}
			// The shot is taken after the wait, so it shows the screen as its background work left
			// it.
			show(activity, new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName())));
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity launch(Intent intent) throws Exception {
		// The intent needs an explicit component; one without a component fails here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
		// An activity that finishes in onCreate is destroyed at once instead of being resumed.
		if (controller.get().isFinishing()) {
			// Finished inside onCreate: on a phone its views are never attached, so nothing of it runs on.
			stop(controller.get().getWindow().getDecorView());
			controller.destroy();
		} else {
			// Runs the rest of the lifecycle so the screen is laid out, visible and focused, as an
			// activity in the foreground would be.
			controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
		}
		return controller.get();
	}

	private static void stop(View view) {
		view.clearAnimation();
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				stop(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void show(Activity activity, File png) throws Exception {
		View root = activity.findViewById(android.R.id.content);
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			collect(dialog.getWindow().getDecorView(), texts);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
		// An unattached or destroyed view has no size, so it is laid out at full screen size;
		// createBitmap cannot take a zero width.
		if (root.getWidth() == 0) {
			android.util.DisplayMetrics screen = activity.getResources().getDisplayMetrics();
			root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, screen.widthPixels, screen.heightPixels);
		}
		{
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
	}

	private static void collect(View view, List<String> texts) {
		// A hidden view is skipped along with all its children, so none of their texts are
		// printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextViews with empty text, including empty EditTexts, are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}

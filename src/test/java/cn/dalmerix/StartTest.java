/*
 * Tests launch and login. GuideActivity reads the "1.0_first" pref: on first launch it opens the
 * guide pager; later it logs in with the stored loginId and password and opens MainActivity, or
 * opens LoginActivity when no login is stored or the login fails. setUp resets the server and
 * fetches the application and the "mcpos" prefs shared by the helpers. Each test seeds prefs or
 * server state before building an activity, then catches the activity it starts with waitForStart,
 * because the splash and the login finish asynchronously.
 */
package cn.dalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalmerix.stub.StubServer;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(StubRunner.class)
public class StartTest {

	private Application app;
	private SharedPreferences sp;

	@Before
	public void setUp() {
		StubServer.ensureStarted();
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("mcpos", Context.MODE_PRIVATE);
	}

	/**
	 * Polls the application's shadow for the next started intent and keeps it in the one-element
	 * array, because reading the intent consumes it.
	 */
	private Intent waitForStart() {
		Intent[] next = new Intent[1];
		TestLooper.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> app() {
		return (Map<String, Object>) StubServer.state().get("app");
	}

	private void notFirstLaunch() {
		// "N" marks the guide as already seen, so GuideActivity skips the pager.
		sp.edit().putString("1.0_first", "N").commit();
	}

	@Test
	public void firstLaunchShowsGuideThenLogin() {
		// Only create() runs: on first launch GuideActivity writes "N", starts the pager and
		// finishes from within onCreate.
		Activity guide = Robolectric.buildActivity(GuideActivity.class).create().get();
		assertTrue(guide.isFinishing());
		assertEquals("N", sp.getString("1.0_first", ""));
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(GuideFirstActivity.class.getName(), next.getComponent().getClassName());
		GuideFirstActivity first = Robolectric.buildActivity(GuideFirstActivity.class, next).setup().get();
		((ViewPager) first.findViewById(R.id.viewpager)).setCurrentItem(3, false);
		// step runs the main-looper work queued by the page change before the click.
		TestLooper.step();
		first.findViewById(R.id.img_lijity).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	@Test
	public void laterLaunchWithoutLoginOpensLoginAfterSplash() {
		notFirstLaunch();
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), waitForStart().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterLaunchWithStoredLoginLogsInAndOffersUpdate() {
		notFirstLaunch();
		// The stored password is the same value that a successful login writes in
		// loginChecksFieldsAndPassword. The old merId and sessionId must be replaced by the
		// automatic login.
		sp.edit().putString("loginId", "13800000001").putString("login_pwd", "E10ADC3949BA59ABBE56E057F20F883E")
				.putString("merId", "old").putString("sessionId", "old").commit();
		// Setting the server's versionId to 2.0 is what makes MainActivity offer the update.
		app().put("versionId", "2.0");
		Robolectric.buildActivity(GuideActivity.class).setup();
		Intent main = waitForStart();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("S", main.getStringExtra("isAuthentication"));
		assertEquals("M0000000000001", sp.getString("merId", ""));
		assertEquals("张三", sp.getString("merName", ""));
		assertNotEquals("old", sp.getString("sessionId", "old"));

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		Dialog offer = ShadowDialog.getShownDialogs().get(0); // shown before the home tab's loading dialog
		TextView message = (TextView) offer.findViewById(R.id.message);
		assertEquals("发现新版本，是否更新？", message.getText().toString());
		offer.findViewById(R.id.positiveButton).performClick();
		Intent update = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		// Accepting the offer opens the server's appUrl with ACTION_VIEW.
		assertEquals(app().get("appUrl"), update.getDataString());
	}

	@Test
	public void laterLaunchWhoseAutoLoginFailsOpensLogin() {
		notFirstLaunch();
		// A stored password the server rejects still leads to LoginActivity and not to an error
		// screen.
		sp.edit().putString("loginId", "13800000001").putString("login_pwd", "0000").commit();
		Robolectric.buildActivity(GuideActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), waitForStart().getComponent().getClassName());
		StubServer.state().clear(); // every answer an error page, as with no network
		Robolectric.buildActivity(GuideActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), waitForStart().getComponent().getClassName());
	}

	@Test
	public void loginChecksFieldsAndPassword() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditText user = (EditText) login.findViewById(R.id.login_edit_user_name);
		EditText pwd = (EditText) login.findViewById(R.id.login_edit_user_pwd);
		Button button = (Button) login.findViewById(R.id.login_btn_login);

		button.performClick();
		assertEquals("请输入登录账号", ShadowToast.getTextOfLatestToast());
		user.setText("13800000001");
		button.performClick();
		assertEquals("请输入登录密码", ShadowToast.getTextOfLatestToast());

		pwd.setText("654321");
		button.performClick();
		TestLooper.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", sp.getString("login_pwd", ""));

		pwd.setText("123456");
		button.performClick();
		Intent main = waitForStart();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("S", main.getStringExtra("isAuthentication"));
		assertEquals("E10ADC3949BA59ABBE56E057F20F883E", sp.getString("login_pwd", ""));
		assertEquals("M0000000000001", sp.getString("merId", ""));
		assertTrue(sp.getString("sessionId", "").length() > 0);
		assertTrue(login.isFinishing());
	}
}

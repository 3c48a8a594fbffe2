package cn.dalmerix;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.robolectric.Robolectric;

/**
 * Logs a merchant in as a user does, through LoginActivity.
 */
public class TestLogin {

	/** Types the login id and password 123456, taps 登录; returns the intent of the main screen it opens. */
	public static Intent login(String loginId) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_edit_user_name)).setText(loginId);
		((TextView) login.findViewById(R.id.login_edit_user_pwd)).setText("123456");
		login.findViewById(R.id.login_btn_login).performClick();
		// The click returns before the server answers. The screen finishes only after a good
		// login, so wait for that before taking the intent.
		TestLooper.waitFor(() -> login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}
}

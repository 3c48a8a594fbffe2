/*
 * Login screen. It checks that both fields are filled, shows the progress dialog and calls
 * BaseActivity.OkHttpLogin with the MD5 of the password. The inherited onLogin callback then runs
 * on the main thread, closes the dialog and opens MainActivity when the code is "000".
 */
package cn.dalmerix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.dalmerix.util.MD5Hash;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText editUserName;	//登录账号
	private EditText editUserPwd;	//登录密码
	private Button btnLogin;	//登录按钮

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_login);
		init();
	}

	private void init() {
		editUserName = (EditText) findViewById(R.id.login_edit_user_name);
		editUserPwd = (EditText) findViewById(R.id.login_edit_user_pwd);
		btnLogin = (Button) findViewById(R.id.login_btn_login);
		btnLogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//登录
		case R.id.login_btn_login:
			String loginId = editUserName.getText().toString().trim();
			String loginPwd = editUserPwd.getText().toString().trim();
			// Input is trimmed, so whitespace-only values are rejected; returning here skips the
			// dialog and the request.
			if ("".equals(loginId)) {
				showToast("请输入登录账号");
				return;
			}
			if ("".equals(loginPwd)) {
				showToast("请输入登录密码");
				return;
			}
			dialog.setMessage("登录中...");
			dialog.show();
			// The hash, not the typed password, is sent and is what OkHttpLogin stores under
			// "login_pwd".
			OkHttpLogin(loginId, MD5Hash.getMD5ofStr(loginPwd));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onLogin(String respCode, String respDesc) {
		dialog.dismiss();
		if ("000".equals(respCode)) {
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			// Read from sp, which OkHttpLogin has already committed before posting onLogin.
			intent.putExtra("isAuthentication", sp.getString("isAuthentication", ""));
			startActivity(intent);
			finish();
		} else {
			// Shows the server's description, or BaseActivity's default text when the reply was
			// unusable.
			showToast(respDesc);
		}
	}
}

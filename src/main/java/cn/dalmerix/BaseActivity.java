/*
 * Base for all screens. It opens the private "mcpos" SharedPreferences and a progress dialog that
 * cannot be dismissed by an outside touch, and keeps a static list of created activities.
 * OkHttpLogin posts the credentials asynchronously and stores the merchant fields in sp on
 * success. It then hands the outcome to onLogin on the main thread, and subclasses override
 * onLogin to react.
 */
package cn.dalmerix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.dalmerix.util.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 所有界面的基类
 */
public class BaseActivity extends FragmentActivity {

	//记录所有创建的Activity
	public static List<Activity> allActivity = new ArrayList<Activity>();

	/**
	 * Set only in onCreate, so subclasses must call super.onCreate before touching sp or dialog.
	 */
	protected SharedPreferences sp;	//本地存储
	protected ProgressDialog dialog;	//加载框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("mcpos", Activity.MODE_PRIVATE);
		dialog = new ProgressDialog(this, android.R.style.Theme_DeviceDefault_Light_Panel);
		dialog.setCanceledOnTouchOutside(false);
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 登录，成功后保存商户信息
	 */
	protected void OkHttpLogin(final String loginId, final String loginPwd) {
		FormBody body = new FormBody.Builder()
				.add("agentId", Constants.server_agent_id)
				.add("loginId", loginId)
				.add("loginPwd", loginPwd)
				.add("clientModel", Build.MODEL)
				.build();
		Request request = new Request.Builder().url(Constants.server_host + Constants.server_login_url).post(body).build();
		// Bound to the main looper because OkHttp runs callbacks on a background thread while
		// onLogin works with UI.
		final Handler handler = new Handler(Looper.getMainLooper());
		new OkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				handler.post(new Runnable() {
					public void run() {
						// "999" marks a failed request, as distinct from "998" for an unreadable
						// reply.
						onLogin("999", "请检查网络是否正常");
					}
				});
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Defaults remain if parsing fails; each value is replaced as soon as it is read,
				// so a reply lacking respDesc keeps the respCode it did carry.
				String respCode = "998";
				String respDesc = "系统异常";
				try {
					JSONObject jsonObj = new JSONObject(response.body().string());
					respCode = jsonObj.getString("respCode");
					respDesc = jsonObj.getString("respDesc");
					// Only "000" saves data. If a later field is missing, getString throws before
					// commit, so nothing is stored even though respCode is already "000". commit
					// writes synchronously before onLogin is posted, so onLogin can read the new
					// values.
					if ("000".equals(respCode)) {
						sp.edit().putString("merId", jsonObj.getString("merId"))
								.putString("merName", jsonObj.getString("merName"))
								.putString("lastLoginDate", jsonObj.getString("lastLoginDate"))
								.putString("isAuthentication", jsonObj.getString("isAuthentication"))
								.putString("sessionId", jsonObj.getString("sessionId"))
								.putString("loginId", loginId)
								.putString("login_pwd", loginPwd)
								.commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Final copies are needed to use the values inside the Runnable.
				final String code = respCode;
				final String desc = respDesc;
				handler.post(new Runnable() {
					public void run() {
						onLogin(code, desc);
					}
				});
			}
		});
	}

	/**
	 * 登录结果，子类按需处理
	 */
	protected void onLogin(String respCode, String respDesc) {
	}
}

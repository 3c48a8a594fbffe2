/*
 * Screen for changing the transaction password. submit checks the three inputs on the device, then
 * MD5-hashes the current and new passwords and hands them, with the stored login id, to
 * ModifyTransPwdTask. The task shows the shared progress dialog and posts the form on a background
 * thread. It reduces every outcome to a respCode/respDesc map, and on "000" shows a confirmation
 * dialog whose button opens MainActivity and closes this screen. One image toggle switches all
 * three fields between plain and masked text.
 */
package cn.dalmerix;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.Constants;
import cn.dalmerix.util.MD5Hash;
import cn.dalmerix.view.CustomDialog;

import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 修改交易密码界面
 */
public class ModifyTransPwdActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btnBack;	//返回按钮
	private Button btnSubmit;	//确认提交按钮
	private EditText editNowPwd;	//当前密码
	private EditText editNewPwd;	//新密码
	private EditText editAgainPwd;	//确认密码
	private ImageView findpwd_show;	//密码是否显示
	/**
	 * 0 means the fields are masked and 1 means they are shown; each tap on the toggle flips it,
	 * so taps alternate between the two states.
	 */
	private int pwdShown=0;
	
	/**
	 * Set in init so the anonymous dialog listener inside the task can pass the activity as a
	 * Context.
	 */
	private ModifyTransPwdActivity modifyTransPwdActivity;	//本类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_modify_trans_pwd);
		init();
	}
	
	/**
	 * 初始化变量
	 */
	private void init()
	{
		btnBack = (Button) findViewById(R.id.modify_trans_pwd_btn_back);
		btnSubmit = (Button) findViewById(R.id.modify_trans_pwd_btn_submit);
		findpwd_show = (ImageView) findViewById(R.id.findpwd_show);
		findpwd_show.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		editNowPwd = (EditText) findViewById(R.id.modify_trans_pwd_now_pwd);
		editNewPwd = (EditText) findViewById(R.id.modify_trans_pwd_new_pwd);
		editAgainPwd = (EditText) findViewById(R.id.modify_trans_pwd_again_pwd);
		modifyTransPwdActivity = this;
	}

	/**
	 * 响应事件
	 */
	@Override
	public void onClick(View v) {
		// An exception thrown from any branch is printed and swallowed, so a failed tap leaves the
		// screen open instead of crashing it.
		try
		{
		switch (v.getId()) {
		//当前密码show
		case  R.id.findpwd_show:
			
			// In state 0 the icon changes and all three fields switch to plain text; in any other
			// state they go back to masked input.
			if(0==pwdShown){
				findpwd_show.setImageResource(R.drawable.xianshi);//设置图片显示
	  		pwdShown=1;
	  		editNowPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码  
	  		editNewPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码  
	  		editAgainPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());//显示密码  
  	}else{
  		findpwd_show.setImageResource(R.drawable.yincang);//设置图片显示
	  		pwdShown=0;
	  		editNowPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());    
	  		editNewPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());    
	  		editAgainPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());   
  	}
			
			break;
		//返回
		case R.id.modify_trans_pwd_btn_back:
			finish();
			break;
		//确认提交
		case R.id.modify_trans_pwd_btn_submit:				
			submit();
			break;
		}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 校验输入并提交服务器
	 */
	private void submit()
	{
		// Each input is trimmed before it is checked, so surrounding spaces do not count toward
		// the lengths: " 123456 " is accepted as 123456.
		String nowPwd = editNowPwd.getText().toString().trim();	//当前密码
		String newPwd = editNewPwd.getText().toString().trim();	//新密码
		String againPwd = editAgainPwd.getText().toString().trim();	//确认新密码
		
		if(nowPwd==null||nowPwd.equals("")){
			showToast("当前密码不能为空");
			return;
		}
		
		// The current password only needs at least 6 characters, while the new and confirm values
		// must be exactly 6. For example, a current value of "12345678" passes, but a new value of
		// "1234567" is rejected.
		if(nowPwd.length()<6){
			showToast("当前密码不能少于6位");
			return;
		}

		if(newPwd==null||newPwd.equals("")){
			showToast("交易密码不能为空");
			return;
		}
		
		if(newPwd.length()!=6){
			showToast("密码的长度必须为6位");
			return;
		}

		if(againPwd==null||againPwd.equals("")){
			showToast("确认密码不能为空");
			return;
		}
		
		if(againPwd.length()!=6){
			showToast("确认密码必须为6位");
			return;
		}

		// The checks run in order and return at the first failure, so only one toast appears per
		// tap.
		if(!newPwd.equals(againPwd)){
			showToast("密码二次输入不一致");
			return;
		}
		// Both values come from the shared preferences sp and are empty strings when they were
		// never stored.
		String mobile = sp.getString("loginId", "");
		String sessionId = sp.getString("sessionId", "");
		MD5Hash m = new MD5Hash();
		ModifyTransPwdTask modifyTransPwdTask = new ModifyTransPwdTask();
		// The parameter order is sessionId, login id, old hash, new hash; doInBackground reads
		// only indexes 1 to 3.
		modifyTransPwdTask.execute(sessionId, mobile, m.getMD5ofStr(nowPwd), m.getMD5ofStr(newPwd));
		return;
	}

	/**
	 * 异步任务修改交易密码
	 */
	class ModifyTransPwdTask extends AsyncTask<String, Integer, HashMap<String, String>> {
		@Override
		protected void onPreExecute() {
			// dialog is the shared progress dialog; it is shown here before the request and
			// cancelled first thing in onPostExecute.
			dialog.setMessage("系统处理中...");
			dialog.show();
		}
		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> returnMap = new HashMap<String, String>();
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("agentId", Constants.server_agent_id);
				map.put("loginId",params[1]);
				map.put("oldPwd", params[2]);
				map.put("newPwd", params[3]);			
				String requestUrl = Constants.server_host + Constants.server_updateTransPwd_url;
				String responseStr = HttpRequest.getResponse(requestUrl, map);		
				// A reply of exactly "999999" is taken as a failed request and becomes code 999,
				// with the marker itself as the description shown in the toast.
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", responseStr);
				}else {
					JSONTokener jsonParser = new JSONTokener(responseStr);
					// The cast expects a JSON object. Any other value, a missing respCode or
					// respDesc key, or a network error falls into the catch and becomes code 998
					// "系统异常".
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					String respCode = jsonObj.getString("respCode");				
					String respDesc = jsonObj.getString("respDesc");
					returnMap.put("respCode", respCode);
					returnMap.put("respDesc", respDesc);
				}
			} catch (Exception e) {
				e.printStackTrace();
				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");
			}
			return returnMap;
		}
		
		@Override
		protected void onPostExecute(HashMap<String, String> resultMap) {
			String respCode = resultMap.get("respCode");
			String respDesc = resultMap.get("respDesc");
			dialog.cancel();
			// Only "000" counts as success. Any other code, including 998 and 999, just shows its
			// description, and the entered passwords stay in the form.
			if (!"000".equals(respCode)) {
				showToast(respDesc);
			} else {
				try {
					CustomDialog.Builder builder = new CustomDialog.Builder(modifyTransPwdActivity);
					builder.setMessage("交易密码更改成功！");
					builder.setPositiveButton("确认",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									 // The inner listener has no finish of its own, so finish()
									 // closes this activity after MainActivity has been started.
									 Intent i = new Intent(modifyTransPwdActivity, MainActivity.class);
									 modifyTransPwdActivity.startActivity(i);
									 finish();
								}
							});
					builder.create().show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}

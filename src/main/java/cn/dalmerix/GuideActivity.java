/*
 * Acts as the splash screen. On each new app version it first routes to a one-time guide screen.
 * Otherwise it fades in the guide image and, when the fade ends, either opens the login screen or
 * signs in automatically with stored credentials. Auto sign-in runs LoginTask off the main thread:
 * it fetches version info, then logs in, and packs both results into one string map. onPostExecute
 * saves the merchant data and opens the home screen, or falls back to login, adding update extras
 * when versions differ.
 */
package cn.dalmerix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;
import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.Constants;

import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

public class GuideActivity extends BaseActivity{

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//记录所有创建的Activity
		BaseActivity.allActivity.add(this);
		setContentView(R.layout.activity_guide);
		
		init();
		
	}
	 
	//初始化页面
	private void init(){
		
		try{
			/************************判断是否第一次启动开始******************************************/
			    PackageInfo pi = getPackageManager().getPackageInfo(this
								.getApplication().getPackageName(), 0);
			    // The first-launch flag is keyed per versionName, so version "1.2" checks
			    // "1.2_first"; any upgrade gets a fresh key and shows the guide again.
			    String nowVersionId = pi.versionName;
		    	String key=nowVersionId+"_first";
			    SharedPreferences mySharedPreferences = getSharedPreferences("mcpos", Activity.MODE_PRIVATE); 
			    SharedPreferences.Editor editor = mySharedPreferences.edit();
			    String value = mySharedPreferences.getString(key, "");
			    Log.i("eee",value);
			    // Anything other than "N", including the empty default on a fresh install, counts
			    // as a first launch; "N" is committed before leaving so the guide shows only once
			    // per version.
			    if(!"N".equals(value)){
			    	editor.putString(key, "N");
					editor.commit();
					Intent i1=new Intent(GuideActivity.this, GuideFirstActivity.class);
					startActivity(i1);
					finish();
			    }
			/************************判断是否第一次启动结束******************************************/
		}catch(Exception e){
			e.printStackTrace();
		}
		// Fades the guide image from 30% to full opacity over 2000 ms; redirectTo runs only from
		// onAnimationEnd, so navigation waits about two seconds.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
		alphaAnimation.setDuration(2000);
		
		// 设置一个动画监听器
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// 动画结束时的状态
				redirectTo();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		
		ImageView guideImage = (ImageView) this.findViewById(R.id.guide_image);	
		guideImage.startAnimation(alphaAnimation);
	}
	
	/**
	 * Both saved credentials in sp must be non-empty for automatic sign-in; otherwise the user
	 * goes straight to the login screen and this activity finishes.
	 */
	private void redirectTo(){
		String loginId = sp.getString("loginId", "");
		String login_pwd = sp.getString("login_pwd", "");
		
		if(loginId.equals("")||login_pwd.equals("")){
			Intent i=new Intent(GuideActivity.this, LoginActivity.class);
			startActivity(i);
			finish();
		}else{
			LoginTask loginTask = new LoginTask();
			loginTask.execute(loginId, login_pwd);
			OkHttpLogin(loginId,login_pwd);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.guide, menu);
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 统计时长
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}
	
	//自动登录App
	class LoginTask extends AsyncTask<String, Integer, HashMap<String, String>> { 
		@Override
	    protected void onPreExecute() {
		} 
		
		/**
		 * Runs two blocking requests in order, the version check and then the login. The returned
		 * map always carries respCode and respDesc. It also holds responseStr when the version
		 * check got through and, on code "000", the merchant fields from the login reply.
		 */
		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String,String> returnMap = new HashMap<String,String>();
			try{
				//检测新版本是否存在
				HashMap<String, String> data=new HashMap<String, String>();
				data.put("appId", Constants.appId);
				data.put("agentId", Constants.server_agent_id);	//代理商编号
			    data.put("appType", "android");					//app类型
			    String requestUrl = Constants.server_host+Constants.server_version_url;
			    String responseStr=HttpRequest.getResponse(requestUrl, data);
			    System.out.println("http:"+responseStr);
			    returnMap.put("responseStr", responseStr);
				
			}catch(Exception e){
				e.printStackTrace();
				// A failed version check returns at once with code 998, so the login request is
				// never sent and onPostExecute falls back to the login screen.
				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");
				return returnMap;
			}
			
			try{
				HashMap<String, String> data=new HashMap<String, String>();
				data.put("agentId", Constants.server_agent_id);	//代理商编号
			    data.put("loginId", params[0]);					//登录账号
			    data.put("loginPwd", params[1]);				//登录密码
			    data.put("clientModel", Build.MODEL);		//客户端机型
				
				String requestUrl = Constants.server_host + Constants.server_login_url;
				String returnStr = HttpRequest.getResponse(requestUrl,data);
				
				// A "999999" reply from HttpRequest becomes respCode "999", which onPostExecute
				// uses to skip reading version info.
				if("999999".equals(returnStr)){
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "请网络是否正常");
				}else{
					JSONTokener jsonParser = new JSONTokener(returnStr);
			        JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
			        
			        // getString throws when a key is missing, so a reply without respCode or
			        // respDesc ends in the catch below with code 998.
			        String respCode = jsonObj.getString("respCode");
			        String respDesc = jsonObj.getString("respDesc");
					
			        returnMap.put("respCode", respCode);
			        returnMap.put("respDesc", respDesc);
			        
			        if ("000".equals(respCode)) {
					    String merId = jsonObj.getString("merId");					//商户编号
					    String merName = jsonObj.getString("merName");				//商户名称
					    String lastLoginDate = jsonObj.getString("lastLoginDate");		//最后登录时间
					    String isAuthentication = jsonObj.getString("isAuthentication");//是否认证
					    String sessionId = jsonObj.getString("sessionId");				//会话编号		    
					    
					    returnMap.put("merId", merId);
					    returnMap.put("merName", merName);
					    returnMap.put("lastLoginDate", lastLoginDate);
					    returnMap.put("isAuthentication", isAuthentication);
					    returnMap.put("sessionId", sessionId);
			        }
				}
			}catch(Exception e){
				e.printStackTrace();
				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");
			}
			return returnMap;
	    } 
		
		@Override
		protected void onPostExecute(HashMap<String,String> resultMap) {
			String respCode = resultMap.get("respCode");
			String respDesc = resultMap.get("respDesc");
			
			// The intent defaults to MainActivity; a failed login later only swaps its target
			// class, so any update extras added below stay on it.
			Intent intent = new Intent(GuideActivity.this, MainActivity.class); 
			try{
				// Version info is read for every code except 999; any parse error is caught and
				// printed, leaving the intent without update extras.
				if("999".equals(respCode)){
					//网络异常：不检查新版本，下面回登录页
				}else{
					//检测是否有最新版本
					JSONTokener jsonParser = new JSONTokener(resultMap.get("responseStr"));
				    JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
				    String versionId = jsonObj.getString("versionId");
				    String needUpate = jsonObj.getString("needUpate");
				    String appUrl = jsonObj.getString("appUrl");
				    
				    if ("000".equals(respCode)) {
						PackageInfo pi = getPackageManager().getPackageInfo(
								GuideActivity.this.getApplication().getPackageName(), 0);
					    String appName = pi.applicationInfo.loadLabel(getPackageManager()).toString();
					    String nowVersionId = pi.versionName;
					    System.out.println("appName:"+appName);
					    System.out.println("versionName:"+nowVersionId);
					    // Update extras are attached only when the installed versionName differs
					    // from the server's versionId, e.g. installed "1.2" against "1.3" passes
					    // appUrl and needUpate on.
					    if(nowVersionId.equals(versionId)){
					    	
					    }else{
					    	intent.putExtra("appUrl", appUrl);
						    intent.putExtra("needUpate", needUpate);
					    }
				    }
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if("000".equals(respCode)){
				//自动登录成功，初始化数据及跳转到首页
				try{
					String merId = resultMap.get("merId");					//商户编号
				    String merName = resultMap.get("merName");				//商户名称
				    // trim throws if lastLoginDate is missing; the empty catch then skips saving,
				    // but MainActivity still opens.
				    String lastLoginDate = resultMap.get("lastLoginDate").trim();		//最后登录时间
				    String isAuthentication = resultMap.get("isAuthentication");//是否认证
				    String sessionId = resultMap.get("sessionId");				//会话编号
				    
				    //存储基础信息
				    SharedPreferences mySharedPreferences = getSharedPreferences("mcpos", Activity.MODE_PRIVATE); 
				    SharedPreferences.Editor editor = mySharedPreferences.edit();
				    
				    editor.putString("merId", merId);
					editor.putString("merName", merName);
					editor.putString("lastLoginDate", lastLoginDate);
					editor.putString("isAuthentication", isAuthentication);
					editor.putString("sessionId", sessionId);
					
					editor.putString("login_isRememberUserName","Y");
					editor.commit();
				    
					intent.putExtra("isAuthentication", isAuthentication);
				}catch(Exception e){
					
				}
				
			}else{
				// Any code other than "000", including 998 and 999, lands on the login screen.
				intent.setClass(GuideActivity.this, LoginActivity.class);	//自动登录失败，回登录页
			}
			GuideActivity.this.startActivity(intent);
	   } 	
	}

}

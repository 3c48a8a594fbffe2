/*
 * Builds the second home tab with five tappable panels. Three open native activities, and two open
 * WebViewActivity with a URL and a title. When the view is created, it first tries to read the
 * device id and a location fix, then reads merchant details from the "mcpos" preferences. Only the
 * loan entry sends the device id and coordinates, so a failed lookup there leaves its defaults in
 * that URL.
 */
package cn.dalmerix.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import cn.dalmerix.JoinActivity;
import cn.dalmerix.KeFuActivity;
import cn.dalmerix.MainActivity;
import cn.dalmerix.R;
import cn.dalmerix.ScoreDetailsAcitivty;
import cn.dalmerix.WebViewActivity;
import cn.dalmerix.util.CommUtil;
import cn.dalmerix.util.Constants;

public class Fragment_two extends Fragment implements OnClickListener {

	private View t2Layout;
	private View jifen_layout,shoujicz_layout,kefu_layout,daikuan_layout,hzjm_layout;
	private SharedPreferences sp;
	private String merName;
	private String loginId;
	private String merId;
	private String url;
	private Activity mainActivity;
	/**
	 * Both coordinates stay 0.0 unless a location fix replaces them in onCreateView.
	 */
	private Double longitude = 0.0;
	private Double latitude = 0.0;
	private TelephonyManager mTelephonyMgr;
	private String imei;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		t2Layout = inflater.inflate(R.layout.mian_fg_two, container, false);
		// The cast throws ClassCastException if the host activity is not MainActivity.
		mainActivity = (MainActivity) getActivity();
		mTelephonyMgr = (TelephonyManager) mainActivity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Without the phone-state permission, getDeviceId throws SecurityException; imei then
		// stays null, and the log shows "null".
		try {
			imei = mTelephonyMgr.getDeviceId();
		} catch (SecurityException e) {
			e.printStackTrace();// 无读取手机状态权限时没有IMEI
		}
		Log.i("IMEI", String.valueOf(imei));
		Location location = CommUtil.getGPS(latitude, latitude, getActivity());
		// A null result keeps latitude and longitude at 0.0.
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		init(t2Layout);
		return t2Layout;
	}

	private void init(View t2Layout) {
		jifen_layout = t2Layout.findViewById(R.id.jifen_layout);
		shoujicz_layout = t2Layout.findViewById(R.id.shoujicz_layout);
		kefu_layout = t2Layout.findViewById(R.id.kefu_layout);
		daikuan_layout = t2Layout.findViewById(R.id.daikuan_layout);
		hzjm_layout = t2Layout.findViewById(R.id.hzjm_layout);
		
		jifen_layout.setOnClickListener(this);
		shoujicz_layout.setOnClickListener(this);
		kefu_layout.setOnClickListener(this);
		daikuan_layout.setOnClickListener(this);
		hzjm_layout.setOnClickListener(this);
		
		// Each value read below defaults to "" when its key is absent.
		sp = mainActivity.getSharedPreferences("mcpos", Context.MODE_PRIVATE);
		merName = sp.getString("merName", "");
		loginId = sp.getString("loginId", "");
		merId = sp.getString("merId", "");
	}

	@Override
	public void onClick(View v) {
		
		// A view id that matches no case falls through the switch and nothing happens.
		switch (v.getId()) {
		case R.id.jifen_layout:
			Intent i1 = new Intent(mainActivity,ScoreDetailsAcitivty.class);
			startActivity(i1);
			break;
		case R.id.kefu_layout:
			Intent i6 = new Intent(mainActivity,KeFuActivity.class);
			startActivity(i6);
			break;
		case R.id.shoujicz_layout:
			Intent i = new Intent(mainActivity, WebViewActivity.class);
			// For extSysId "0001" the URL is host + login path + "?agentId=<agent
			// id>&merId=<merId>&extSysId=0001".
			url = Constants.server_host + Constants.server_extSysLogin_url
					+ "?agentId=" + Constants.server_agent_id + "&merId="
					+ merId + "&extSysId=" + "0001";
			i.putExtra("url", url);
			i.putExtra("title", "手机充值");
			startActivity(i);
			break;
		case R.id.daikuan_layout:
			
			Intent i2 = new Intent(mainActivity,WebViewActivity.class);
			// With no permission and no location fix, the query ends in
			// "&latitude=0.0&longitude=0.0&imei=null", because Java string concatenation renders a
			// null as "null".
			url = Constants.server_host + Constants.server_extSysLogin_url
					+ "?agentId=" + Constants.server_agent_id + "&merId="
					+ merId + "&extSysId=" + "0020" + "&latitude="
					+ latitude + "&longitude=" + longitude + "&imei="
					+ imei + "&appType=" + "android" + "&clientModel="
					+ Constants.CLIENTMODE;
			
			i2.putExtra("url", url);
			i2.putExtra("title", "我要贷款");
			startActivity(i2);
			break;
		case R.id.hzjm_layout:
			
			Intent i3 = new Intent(mainActivity,JoinActivity.class);
			startActivity(i3);
			
			break;
		}
	}

}

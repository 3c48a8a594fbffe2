/*
 * Menu screen with a back button and two entries, which open the wallet-transfer screen and the
 * score-detail screen. On creation it also tries to read the device IMEI and a location fix into
 * fields; neither value is used by the code shown.
 */
package cn.dalmerix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.dalmerix.util.CommUtil;

@SuppressLint({ "ShowToast", "HandlerLeak" })
public class MoreActivity extends BaseActivity implements View.OnClickListener {
	private MoreActivity moreActivity;
	private View qianbaohz_layout,jifen_layout;
	private Double longitude = 0.0;
	private Double latitude = 0.0;
	private String imei;
	private TelephonyManager mTelephonyMgr;
	private Button btn_back;
	private String merId;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.more_layout);
		moreActivity = this;
		mTelephonyMgr = (TelephonyManager) moreActivity.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId throws SecurityException when the phone-state permission is missing. The
		// exception is caught, so imei stays null and the log prints "null" through
		// String.valueOf.
		try {
			imei = mTelephonyMgr.getDeviceId();// 获取IMEI码
		} catch (SecurityException e) {
			e.printStackTrace();// 无读取手机状态权限时没有IMEI
		}
		Log.i("IMEI", String.valueOf(imei));
		Location location = CommUtil.getGPS(latitude, latitude, moreActivity);// 获取定位信息
		// With no fix, latitude and longitude keep their starting value of 0.0.
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		init();
	}

	/**
	 * 初始化变量
	 */
	private void init() {
		// Read from the shared preferences, and an empty string when absent.
		merId=sp.getString("merId", "");
		qianbaohz_layout=findViewById(R.id.qianbaohz_layout);
		jifen_layout=findViewById(R.id.jifen_layout);
		btn_back = (Button) findViewById(R.id.btn_back);	
		qianbaohz_layout.setOnClickListener(this);
		jifen_layout.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}
	
	public void onClick(View view) {
		// An exception from starting either screen is printed and swallowed.
		try {
			Intent i;
			switch (view.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.qianbaohz_layout: {
				 i = new Intent(moreActivity, MyToZhuanZhangActivity.class);
				 startActivity(i);
				break;
			}

			case R.id.jifen_layout: {
				i = new Intent(moreActivity, ScoreDetailsAcitivty.class);
				startActivity(i);
				break;
			}
			
			
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

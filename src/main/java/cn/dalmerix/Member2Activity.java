/*
 * Submits an SMS verification code for a pending transaction identified by the intent's merId,
 * transSeqId and credNo, after showing the amount, a masked card number, name and phone. A
 * countdown thread and the OkHttp callbacks reach the UI only through handler messages: 1 updates
 * the countdown, 2 reports a network failure, 3 shows the server's reply and closes on confirm. A
 * successful submit also sends a record request with the amount mapped to isHm and merType.
 * Tapping the finished countdown resends the SMS and restarts it.
 */
package cn.dalmerix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalmerix.util.Constants;
import cn.dalmerix.view.CustomDialog;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Member2Activity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private TextView timeText,textView1,textView2,textView3,textView4;
	private EditText editText;
	private Button textView5;
	private String merId,transSeqId,credNo;
	private ProgressDialog pDialog;
	private String content,showValue,smsCode;
	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member2);
		init();
	}

	private void init() {
		preferences = getSharedPreferences("mcpos",Activity.MODE_PRIVATE); 
		// setTime runs before the views are looked up; this works because its messages are handled
		// on the main thread only after onCreate returns, when timeText is set.
		setTime();
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		timeText = (TextView) findViewById(R.id.timeText);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (Button) findViewById(R.id.textView5);
		editText = (EditText) findViewById(R.id.editText);
		
		textView5.setOnClickListener(this);
		timeText.setOnClickListener(this);
		pDialog = new ProgressDialog(Member2Activity.this, android.R.style.Theme_DeviceDefault_Light_Panel);
		pDialog.setCanceledOnTouchOutside(false);
		pDialog.setMessage("加载中...");
		Intent intent = getIntent();
		showValue = intent.getStringExtra("showValue");
		textView1.setText(showValue);
		String bankNumber = intent.getStringExtra("bankNumber");
		// Keeps the first and last four characters, e.g. "6222021234567890" shows as "6222 ****
		// **** 7890"; bankNumber must be non-null with at least four characters or substring
		// throws.
		textView2.setText(bankNumber.substring(0, 4)+" **** **** "+bankNumber.substring(bankNumber.length()-1-3, bankNumber.length()));
		textView3.setText(intent.getStringExtra("userName"));
		textView4.setText(intent.getStringExtra("phoneNumber"));
		
		merId = intent.getStringExtra("merId");
		transSeqId = intent.getStringExtra("transSeqId");
		credNo = intent.getStringExtra("credNo");
	}
	
	/**
	 * Runs on the main thread; for message 1, obj holds the seconds left, and message 3 shows the
	 * parsed reply held in content.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int time = (Integer) msg.obj;
				// At zero the label becomes a clickable retry; while counting it stays
				// unclickable, so a resend can't be requested early.
				if (time == 0) {
					timeText.setText("重新获取");
					timeText.setClickable(true);
				} else {
					timeText.setText(time + "S");
					timeText.setClickable(false);
				}
			}
			if (msg.what == 2) {
				pDialog.cancel();
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					Member2Activity.this);
				customBuilder
					.setMessage("网络请求超时，请重试！")
					.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
				customBuilder.create().show();
			}
			if (msg.what == 3) {
				pDialog.cancel();
				CustomDialog.Builder customBuilder = new CustomDialog.Builder(
					Member2Activity.this);
				customBuilder
					.setMessage(content)
					.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
								// Confirming the reply dialog closes the screen whether or not the
								// submit succeeded.
								finish();
							}
						});
				customBuilder.create().show();
			}
		}
	};

	private void setTime() {
		new Thread(new Runnable() {
			public void run() {
				// Sends 61 ticks, 60 down to 0, one second apart; an interrupt stops the loop
				// early and leaves the label unclickable.
				for (int i = 60; i >= 0; i--) {
					try {
						Message msg = new Message();
						msg.obj = i;
						msg.what = 1;
						handler.sendMessage(msg);
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						break;
					}
				}
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.textView5:
			setOkHttpPost();
			break;
		case R.id.timeText:
			setOkHttpPost2();
			// A resend also restarts the countdown on a new thread.
			setTime();
			break;
		default:
			break;
		}
	}
	
	private void setOkHttpPost(){
		smsCode = editText.getText().toString().trim();
		// The trimmed code must be non-empty; otherwise only a toast is shown and no request is
		// made.
		if("".equals(smsCode)){
			Toast.makeText(this, "验证码为空！", Toast.LENGTH_SHORT).show();
		}else{
			pDialog.setMessage("请稍后...");
			pDialog.show();
			OkHttpClient client = new OkHttpClient();
			RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=gbk"),
				"smsCode="+smsCode+"&flag=781201&merId="+merId+"&transSeqId="
				+transSeqId+"&credNo="+credNo+"&appId="+Constants.appId);
			Request request = new Request.Builder().url("http://gateway.example/mobile/ss/doSmsSubmit.do")
				.post(body).build();
			client.newCall(request).enqueue(new Callback() {

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// onResponse runs on an OkHttp worker thread, so the reply text is parked in
					// content and shown through message 3 instead of touching views here.
					String result = response.body().string();
					Document doc = Jsoup.parse(result);
					// The reply is HTML; only the text of elements with class text-center is kept
					// and checked for the success word.
					content = doc.getElementsByClass("text-center").text();
					handler.sendEmptyMessage(3);
					if(content.contains("成功")){
						int isHm = 0;
						String merType = "";
						// Maps the amount string to the record fields, e.g. "99.00" gives isHm 1
						// and merType "no", "600.00" gives isHm 0 and "bd"; an unlisted amount
						// keeps isHm 0 and an empty merType.
						if("99.00".equals(showValue)){
							isHm = 1;
							merType = "no";
						}else if("88.00".equals(showValue)){
							isHm = 0;
							merType = "ab";
						}else if("200.00".equals(showValue)){
							isHm = 0;
							merType = "bc";
						}else if("288.00".equals(showValue)){
							isHm = 0;
							merType = "ac";
						}else if("400.00".equals(showValue)){
							isHm = 0;
							merType = "cd";
						}else if("600.00".equals(showValue)){
							isHm = 0;
							merType = "bd";
						}else if("688.00".equals(showValue)){
							isHm = 0;
							merType = "ad";
						}
						OkHttpClient client = new OkHttpClient();
						// The record request takes merId from the "mcpos" preferences, not from
						// the intent; its reply is only logged.
						String url = "http://api.paysite.example/tools/payapi.ashx?action=RechargeAmt&merId="+preferences.getString("merId", "")+
								"&transAmt="+showValue+"&transSeqId="+transSeqId+"&isHm="+isHm+"&merType="+merType;
						Log.i("tag", showValue+"保存数据url："+url);
						Request request = new Request.Builder().url(url).build();
						client.newCall(request).enqueue(new Callback() {
							
							@Override
							public void onResponse(Call call, Response response) throws IOException {
								Log.i("tag", showValue+"返回数据："+response.body().string());
							}
							
							@Override
							public void onFailure(Call call, IOException e) {
							}
						});
					}
				}
				
				@Override
				public void onFailure(Call call, IOException e) {
					handler.sendEmptyMessage(2);
				}
			});
		}
	}
	
	private void setOkHttpPost2(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Resend builds a JSON body with the same flag and ids as the submit but no code,
				// runs the call synchronously on its own thread and only logs the result.
				JSONObject json = new JSONObject();
				json.put("flag", "781201");
				json.put("merId", merId);
				json.put("transSeqId", transSeqId);
				json.put("credNo", credNo);
				Log.i("tag", json+"");
				OkHttpClient client = new OkHttpClient();
				RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=gbk"), json+"");
				Request request = new Request.Builder().url("http://gateway.example/mobile/ss/doPaySendSms.do")
					.post(body).build();
				try {
					Response response = client.newCall(request).execute();
					Log.i("tag", response.body().string());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}

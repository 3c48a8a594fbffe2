/*
 * Shows a payment confirmation screen filled from the launching Intent's extras, lets the user
 * request an SMS code, and sends that code with the transaction identifiers to a remote endpoint.
 * onCreate runs initView before initData, because initData writes into the views that initView
 * binds. A tap on the pay button reads the code, and a worker thread posts the form and parses the
 * HTML reply with Jsoup. The worker hands the outcome to the handler, which closes the progress
 * dialog and shows a message whose confirm button finishes the activity. The back button and the
 * hardware back key both go through an abandon-confirmation dialog.
 */
package cn.dalmerix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalmerix.util.Constants;
import cn.dalmerix.util.getSmscodeTimeUtil;
import cn.dalmerix.view.CustomDialog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 完成支付
 *
 */
public class DoPayActivity extends Activity implements View.OnClickListener {
	private EditText et_yzm;
	private TextView tv_count, tv_card, tv_name, tv_time, tv_cvv2_dopay,
			tv_idcard, tv_phonenum;
	private Button btn_dopay_back, get_yzm, btn_dopay;
	/**
	 * Written by pay() before onClick checks it, so an empty value means no code was typed and the
	 * pay button stays usable.
	 */
	private String smscode = "";
	private String url = "https://pay.example/mobile/ss/doSmsSubmit.do";

	private ProgressDialog dialog;
	/**
	 * Message codes the worker thread sends to handler to report the outcome of the pay request.
	 */
	private static final int REQUESR_OK = 0x21;
	private static final int REQUESR_FALIED = 0x22;

	/**
	 * Set on the worker thread before REQUESR_OK is sent, then read by handler on the UI side.
	 */
	private String message;
	private getSmscodeTimeUtil util;

	private String showvalue;// 转账金额
	private String bankname;// 银行名
	private String bankAcctId;// 银行卡号
	private String name;// 名字
	private String cvv2;
	private String expDate;
	private String legalCertNo;// 证件号
	private String bankMobile;// 预留手机号
	private String merId = "";
	private String credNo = "";

	private String transSeqId = "";
	/**
	 * Counter that setTime's task decrements once per scheduled tick.
	 */
	private int sendSmsTime=60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dopay_activity);
		initView();
		initData();

	}

	private void initData() {
		Intent i = getIntent();
		showvalue = i.getStringExtra("showvalue");
		bankname = i.getStringExtra("bankname");
		bankAcctId = i.getStringExtra("bankAcctId");
		name = i.getStringExtra("name");
		cvv2 = i.getStringExtra("cvv2");
		expDate = i.getStringExtra("expDate");
		legalCertNo = i.getStringExtra("legalCertNo");
		bankMobile = i.getStringExtra("bankMobile");
		merId = i.getStringExtra("merId");
		credNo = i.getStringExtra("credNo");
		transSeqId = i.getStringExtra("transSeqId");

		tv_count.setText("金额:  " + showvalue + " 元");
		// Shows only the last four digits, for example "6222001234567890" gives "7890"; the extra
		// must be present and at least four characters long, or substring throws.
		tv_card.setText("银行卡号:  " + bankname + "  尾号:  "
				+ bankAcctId.substring(bankAcctId.length() - 4));
		tv_name.setText("持卡人姓名:  " + name);
		tv_time.setText("有效期:  " + expDate);
		tv_cvv2_dopay.setText("CVV2:  " + cvv2);
		tv_idcard.setText("证件号:  " + legalCertNo);
		tv_phonenum.setText("银行预留手机号:  " + bankMobile);
	}

	private void initView() {
		et_yzm = (EditText) findViewById(R.id.et_yzm);

		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_card = (TextView) findViewById(R.id.tv_card);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_cvv2_dopay = (TextView) findViewById(R.id.tv_cvv2_dopay);
		tv_idcard = (TextView) findViewById(R.id.tv_idcard);
		tv_phonenum = (TextView) findViewById(R.id.tv_phonenum);

		btn_dopay_back = (Button) findViewById(R.id.btn_dopay_back);
		btn_dopay_back.setOnClickListener(this);
		get_yzm = (Button) findViewById(R.id.get_yzm);
		get_yzm.setOnClickListener(this);
		btn_dopay = (Button) findViewById(R.id.btn_dopay);
		btn_dopay.setOnClickListener(this);
		// The helper is built with the code button, 60000 and 1000, and is started as soon as the
		// screen opens; onClick starts it again after each code request.
		util= new getSmscodeTimeUtil(get_yzm, 60000, 1000);
		util.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_dopay_back:
			// Closes a progress dialog left from an earlier pay attempt before asking whether to
			// abandon.
			if (dialog != null) {
				dialog.dismiss();
			}
			back();
			break;
		case R.id.get_yzm:
			getSmsCode();
			util.start();
			break;
		case R.id.btn_dopay:
			pay();
			// pay() has already refreshed smscode from the input field, so this check sees the
			// current text.
			if ("".equals(smscode)) {
				break;// 未填验证码：只提示，不锁按钮
			}
			// Locks the button only when a non-empty code is being submitted.
			btn_dopay.setClickable(false);// 防止重复提交
			showProgerssDialog();
			break;

		default:
			break;
		}
	}

	
	public void setTime(){
		// Each call schedules one tick, one second later. For example, 60 becomes 59 and the
		// button reads "(59)秒后重新发送". The button is made clickable again only once the counter
		// reaches zero or below.
		TimerTask task=new TimerTask() {
			@Override
			public void run() {
				sendSmsTime--;
				get_yzm.setText("("+sendSmsTime+")秒后重新发送");
				Log.e("time====", sendSmsTime+"");
				if(sendSmsTime<=0){
				if(!get_yzm.isClickable()){
					get_yzm.setClickable(true);
				}
				}
			}
		};
		new Timer().schedule(task, 1000);
	}
	/**
	 * Asynchronous request sharing the identifiers used by pay(). The response is closed without
	 * being read, and a failure is ignored, so the screen shows nothing either way.
	 */
	private void getSmsCode() {
		FormBody body = new FormBody.Builder().add("flag", "781201").add("merId", merId)
				.add("transSeqId", transSeqId).add("credNo", credNo).add("appId", Constants.appId).build();
		Request request = new Request.Builder().url("https://pay.example/mobile/ss/doPaySendSms.do").post(body).build();
		new OkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onResponse(okhttp3.Call call, Response response) throws IOException {
				response.close();
			}

			@Override
			public void onFailure(okhttp3.Call call, IOException e) {
			}
		});
	}

	private void showProgerssDialog() {
		dialog = new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setProgressStyle(5);
		dialog.setMessage("支付中，请稍后...");
		dialog.show();
	}

	private void pay() {
		smscode = et_yzm.getText().toString().trim();
		// The text is trimmed first, so input of only spaces counts as empty and only triggers the
		// toast.
		if (smscode == null || smscode.equals("")) {
			Toast.makeText(this, "请填入验证码!", Toast.LENGTH_SHORT).show();
		} else {
			new Thread(new Runnable() {

				@Override
				public void run() {
					OkHttpClient client = new OkHttpClient();
					FormBody.Builder body = new FormBody.Builder();
					// The same fields as the SMS request, plus the typed smsCode.
					body = body.add("smsCode", smscode).add("flag", "781201")
							.add("merId", merId).add("transSeqId", transSeqId)
							.add("credNo", credNo).add("appId", Constants.appId);
					FormBody formbody = body.build();
					Request request = new Request.Builder().url(url)
							.post(formbody).build();
					try {
						// execute() blocks until the reply arrives, which is why this runs on its
						// own thread and not the UI thread.
						Response resp = client.newCall(request).execute();
						if (resp.isSuccessful()) {
							String str = resp.body().string();
							Log.e("str==", str);
							Document doc = Jsoup.parse(str);
							// Takes the text of p.text-center elements inside div.container as the
							// result message; if nothing matches, message becomes an empty string.
							Elements ele = doc.select("div.container");
							Elements payele = ele.select("p.text-center");
							message = payele.text();
							Log.e("msg==", message);
							handler.sendEmptyMessage(REQUESR_OK);
						} else {
							// A non-2xx reply is closed unread and reported with the generic
							// network-failure text.
							resp.close();
							handler.sendEmptyMessage(REQUESR_FALIED);
						}
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(REQUESR_FALIED);
					}
				}
			}).start();
		}
	}

	/**
	 * Created on the thread that builds the activity, so handleMessage runs there, where touching
	 * dialogs is allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REQUESR_OK:
				dialog.dismiss();
				showERRMsg(message);
				break;
			case REQUESR_FALIED:
				dialog.dismiss();
				showERRMsg("似乎是网络连接失败了哦!");
				break;
			}
		};
	};
	/**
	 * Has a single confirm button that finishes the activity, so every pay outcome ends this
	 * screen.
	 */
	private void showERRMsg(String msg) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage(msg);
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						DoPayActivity.this.finish();
						arg0.dismiss();
					}
				});

		builder.create().show();
	}

	/**
	 * Confirm finishes the activity; cancel only closes the dialog and leaves the transaction
	 * screen open.
	 */
	private void back() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("你确定要放弃本次交易？");
		builder.setPositiveButton("确认",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						DoPayActivity.this.finish();
						arg0.dismiss();
					}
				});
		builder.setNegativeButton("取消",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});

		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			// Returning true consumes the back key, so the activity closes only through the
			// confirm button of the dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

/*
 * Confirms a card payment with an SMS code: it takes merchant, transaction and card details from
 * the launching Intent, shows them with the card number masked, and lets the user request a code
 * and submit it. Both requests are posted asynchronously with OkHttp. Their callbacks run off the
 * main thread, so they pass results to the Handler as message 1 (text pulled from the HTML reply)
 * or message 0 (network failure), and the Handler updates the UI. A TimeCount countdown locks the
 * get-code button for 10 seconds, both when the screen opens and after each code request.
 */
package cn.dalmerix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalmerix.util.Constants;
import cn.dalmerix.view.CustomDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 短信确认支付activity
 */
public class SmsPayActivity extends Activity {
	private EditText et_smscode;

	private TextView tv_phone, tv_transSeqId, tv_bankAcctId, tv_money;
	private Button btn_sms_submit, btn_sms_back, btnGetSmsCode;
	/**
	 * Shared countdown, started in onCreate and restarted by the get-code button.
	 */
	private TimeCount time;
	/**
	 * Starts true, so the back key opens the same confirmation as the back button.
	 */
	private boolean flg = true;
	/**
	 * Shown by pay() and cancelled by the Handler on both the success and the failure message.
	 */
	protected ProgressDialog dialog;
	/**
	 * All but smsCode come from the Intent in onCreate and are read by both request builders;
	 * smsCode is reread on each submit click.
	 */
	private String merId, transSeqId, credNo, phone, smsCode;
	private String appId = Constants.appId;
	/**
	 * Sent unchanged as the "flag" form field in both requests.
	 */
	private String flag = "781201";
	/**
	 * Submit endpoint used by pay(); getSmsCode declares its own local url for the send endpoint.
	 */
	private String url = "https://pay.example/mobile/ss/doSmsSubmit.do";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_pay);
		dialog = new ProgressDialog(this,
				android.R.style.Theme_DeviceDefault_Light_Panel);
		// Outside touches don't dismiss the progress dialog, so it stays up until the Handler
		// cancels it.
		dialog.setCanceledOnTouchOutside(false);

		tv_phone = (TextView) this.findViewById(R.id.tv_phone_number);
		tv_transSeqId = (TextView) this.findViewById(R.id.tv_sms_transSeqId);
		tv_bankAcctId = (TextView) this.findViewById(R.id.tv_sms_bankAcctId);
		tv_money = (TextView) this.findViewById(R.id.tv_sms_money);

		et_smscode = (EditText) this.findViewById(R.id.et_smscode);
		btn_sms_submit = (Button) this.findViewById(R.id.btn_sms_submit);
		btn_sms_back = (Button) this.findViewById(R.id.btn_sms_back);
		btnGetSmsCode = (Button) this.findViewById(R.id.btn_getSmsCode);

		// 10000 ms total with 1000 ms ticks; onTick uses integer division, so 4500 ms left shows
		// "4秒".
		time = new TimeCount(10000, 1000);// 构造CountDownTimer对象
		// Started at once, so the get-code button is locked for the first 10 seconds after the
		// screen opens.
		time.start();
		btnGetSmsCode.setOnClickListener(new OnClickListener() {

			// 获取短信验证码
			@Override
			public void onClick(View v) {
				getSmsCode();// 获取短信请求
				// Restarting the timer locks the button again; the click can only arrive after
				// onFinish has made it clickable.
				time.start();
			}
		});

		btn_sms_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backCheck();
			}
		});

		btn_sms_submit.setOnClickListener(new OnClickListener() {
			// 发送验证码 提交付款信息
			@Override
			public void onClick(View v) {
				// The code is taken as typed at click time and sent without checks.
				smsCode = et_smscode.getText().toString();
				pay();
			}
		});
		Intent intent = getIntent();
		merId = intent.getStringExtra("merId");
		transSeqId = intent.getStringExtra("transSeqId");
		credNo = intent.getStringExtra("credNo");
		phone = intent.getStringExtra("bankMobile");
		String showMoney = intent.getStringExtra("money");
		String bankAcctId = intent.getStringExtra("bankAcctId"); // 卡号；
		// Masks the card number as first four digits, twelve asterisks, last four, e.g.
		// "1234567890123456" becomes "1234************3456"; the value needs at least four
		// characters or substring throws.
		StringBuffer sbf = new StringBuffer();
		sbf.append(bankAcctId.substring(0, 4));
		sbf.append("************");
		sbf.append(bankAcctId.substring(bankAcctId.length() - 4));

		tv_bankAcctId.setText(sbf.toString());
		tv_transSeqId.setText(transSeqId);
		tv_money.setText(showMoney);
		tv_phone.setText(phone);
	}

	/**
	 * 发送短信验证码请求
	 */
	private void getSmsCode() {
		OkHttpClient client = new OkHttpClient();
		String url = "https://pay.example/mobile/ss/doPaySendSms.do";
		FormBody body = new FormBody.Builder()
				.add("flag", flag).add("merId", merId)
				.add("transSeqId", transSeqId).add("credNo", credNo)
				.add("appId", appId).build();
		Request request = new Request.Builder().url(url).post(body).build();
		// Runs on an OkHttp background thread; a reply is only logged, so a successful send
		// changes nothing on screen, and only a failure reaches the Handler.
		client.newCall(request).enqueue(new okhttp3.Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				Log.e("result", result);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * 付款请求
	 */
	private void pay() {
		// The dialog is shown before the call, and the Handler's cancel is the only thing that
		// closes it.
		dialog.setMessage("付款中...");
		dialog.show();
		OkHttpClient client = new OkHttpClient();

		FormBody fb = new FormBody.Builder()
				.add("merId", merId)
				.add("smsCode", smsCode).add("flag", flag)
				.add("transSeqId", transSeqId).add("credNo", credNo)
				.add("appId", appId).build();

		Request request = new Request.Builder().url(url).post(fb).build();

		client.newCall(request).enqueue(new okhttp3.Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String result = response.body().string();
				// Joins the text of every element with class "text-center"; an empty result falls
				// back to a generic error message.
				Document document = Jsoup.parse(result);
				String center = document.getElementsByClass("text-center")
						.text();
				if ("".equals(center) || center == null) {
					center = "系统异常，请稍后重试！";
				}
				// Keeps the text after the full-width colon, e.g. "支付结果：成功" becomes "成功"; with no
				// colon indexOf gives -1, so the whole text is kept.
				center = center.substring(center.indexOf("：") + 1);
				Message msg = new Message();
				msg.obj = center;
				msg.what = 1;
				// The UI can't be touched from this callback thread, so the text is passed to the
				// Handler as message 1.
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				// 网络异常提示
				handler.sendEmptyMessage(0);
			}

		});
	}

	/**
	 * Inner class, so each tick can reach btnGetSmsCode directly; it is disabled on every tick and
	 * re-enabled when the countdown ends.
	 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btnGetSmsCode.setText("获取验证码");
			btnGetSmsCode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btnGetSmsCode.setClickable(false);
			btnGetSmsCode.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * "返回" only closes the dialog and stays on this screen; "确定" closes it and finishes the
	 * activity.
	 */
	private void backCheck() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this); // 确认框
		builder.setMessage("确定退出本次支付吗？");
		builder.setPositiveButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				return;
			}
		});
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create().show();
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * update views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the order number with the extracted result; confirming finishes the activity
			// whatever the result text says.
			case 1:// 短信支付
				dialog.cancel();
				String content = (String) msg.obj;

				CustomDialog.Builder builder = new CustomDialog.Builder(
						SmsPayActivity.this); // 确认框
				builder.setMessage("订单号：" + transSeqId + "\n" + content);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								finish();
							}
						});

				builder.create().show();

				break;
			// Network failure from either request; it cancels the progress dialog and shows a
			// toast.
			case 0:
				dialog.cancel();
				Toast.makeText(SmsPayActivity.this, "网络异常，请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the back key, so the default back handling doesn't finish the
		// activity on its own.
		case KeyEvent.KEYCODE_BACK:
			if (flg) {
				backCheck();
			} else {
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}

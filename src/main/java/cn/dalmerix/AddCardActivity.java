/*
 * Lets the logged-in merchant bind a settlement bank card. The holder name comes from the stored
 * "merName", the bank is picked from two parallel string-array resources, and the card number is
 * typed in. onClick validates the input and calls saveCard, which posts a form through OkHttp on a
 * background thread. The reply is turned into a message code (0 card exists, 1 saved, anything
 * else failure) that handler processes on the main thread, where it also closes the shared
 * progress dialog.
 */
package cn.dalmerix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalmerix.view.CustomDialog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 添加结算卡
 */
public class AddCardActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Display names for the bank picker, parallel to bankcode: the same index gives a name and its
	 * code, so both arrays must keep the same length and order.
	 */
	private String[] bankList;
	private String[] bankcode;
	/**
	 * Stays null until a bank is picked in the dialog, and onClick uses null to block submission.
	 */
	private String bankId;
	private TextView textCardName;
	private TextView textBankName;
	private EditText editCardNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_card);
		allActivity.add(this);
		bankList = getResources().getStringArray(R.array.bank_name18);
		bankcode = getResources().getStringArray(R.array.bank_code18);
		textCardName = (TextView) findViewById(R.id.auth_text_card_name);
		textBankName = (TextView) findViewById(R.id.auth_text_bank_name);
		editCardNo = (EditText) findViewById(R.id.auth_edit_card_no);
		textCardName.setText(sp.getString("merName", ""));
		findViewById(R.id.back).setOnClickListener(this);
		textBankName.setOnClickListener(this);
		findViewById(R.id.auth_btn_next).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.auth_text_bank_name:
			new AlertDialog.Builder(this).setTitle("请选择银行").setItems(bankList, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bankId = bankcode[which];
					textBankName.setText(bankList[which]);
				}
			}).create().show();
			break;
		case R.id.auth_btn_next:
			// Spaces are removed so a grouped number is counted by its digits only; 12 characters
			// or fewer is rejected, so 13 is the shortest accepted length.
			String cardNo = editCardNo.getText().toString().replace(" ", "");
			if (cardNo.length() <= 12) {
				showToast("请填写正确的银行卡号！");
			} else if (bankId == null) {
				showToast("请选择开户银行！");
			} else {
				saveCard(cardNo);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A Handler made without a Looper binds to the constructing thread, which is the main thread
	 * here because field initializers run when the activity is created.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the dialog shown by saveCard for every outcome, before the outcome is
			// handled.
			dialog.cancel();
			switch (msg.what) {
			case 0:
				new CustomDialog.Builder(AddCardActivity.this).setMessage("该卡已存在")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			case 1:
				// Result code 1 tells the opening screen that a card was added.
				setResult(1);
				finish();
				break;
			default:
				showToast("网络异常，请稍后重试");
				break;
			}
		}
	};

	private void saveCard(String cardNo) {
		dialog.setMessage("正在提交...");
		dialog.show();
		FormBody body = new FormBody.Builder()
				.add("merId", sp.getString("merId", ""))
				.add("bankAcctName", textCardName.getText().toString())
				.add("bankName", textBankName.getText().toString())
				.add("bankId", bankId)
				.add("bankAcctId", cardNo)
				.build();
		Request request = new Request.Builder().url("http://api.cardpay.example/tools/payapi.ashx?action=SaveBandCard").post(body).build();
		new OkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				String result = response.body().string();
				// The "already exists" marker is checked before "ok", so a reply containing both
				// maps to 0; any other body, including an empty one, becomes 2 and shows the
				// network toast.
				handler.sendEmptyMessage(result.contains("已经存在") ? 0 : result.contains("ok") ? 1 : 2);
			}

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				handler.sendEmptyMessage(2);
			}
		});
	}
}

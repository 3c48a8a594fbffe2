package cn.dalmerix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalmerix.util.CheckBankUtil;
import cn.dalmerix.util.Constants;
import cn.dalmerix.util.InputCheck;
import cn.dalmerix.view.CustomDialog;

import com.sensetime.bankcard.BankCard;
import com.sensetime.bankcard.BankCardActivity;
import com.sensetime.idcard.IDCard;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * 信用卡支付
 */
public class PayCardInfoActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	// 商户号
	private String merId;
	// 订单号
	private String transSeqId;
	private String credNo;

	private String gateId;

	private String money;
	// 正常支付为nor
	private String paySrc = "nor";
	// 系统类型
	private String sysId = "2000000400";
	// 应用ID
	private String appId = Constants.appId;
	// 开户银行id
	private String bankId;

	private ImageView scan_bankCard;
	private Button btn_submit;
	private TextView tv_bankAcctName, tv_legalCertNo,
			tv_showMoney;
	// 银行卡号、信用卡cvv2码、手机号、信用卡有效期
	private EditText et_bankAcctId, et_cvv2, et_bankMobile, et_expDate;
	private TextView textBankName;

	public static PayCardInfoActivity payActivity;

	private String[] bankList;
	private String[] bankcode;

	private String bankName;
	// 所在协议地址
	private String url = "";

	private String formBody = "";
	private Button btn_back;
	private CheckBox cb_remember;
	// 是否记住该卡 Y-记住, N-不记住
	private String remember = "Y";

	private BankCard bankCard;
	private IDCard idcard;

	protected ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_card_info);
		payActivity = this;

		dialog = new ProgressDialog(this,
				android.R.style.Theme_DeviceDefault_Light_Panel);
		dialog.setCanceledOnTouchOutside(false);

		init();
		// Must follow init(), which is where money is read from the launching intent.
		tv_showMoney.setText(money);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static handle only if it still points at this instance, so a newer instance
		// that has already replaced it is not wiped.
		if (payActivity == this) {
			payActivity = null;
		}
	}

	public void init() {
		textBankName = (TextView) findViewById(R.id.auth_text_bank_name);
		et_bankAcctId = (EditText) findViewById(R.id.et_bankAcctId);
		tv_bankAcctName = (TextView) findViewById(R.id.tv_bankAcctName);
		et_cvv2 = (EditText) findViewById(R.id.et_cvv2);
		et_expDate = (EditText) findViewById(R.id.et_expDate);

		tv_legalCertNo = (TextView) findViewById(R.id.tv_legalCertNo);

		et_bankMobile = (EditText) findViewById(R.id.et_bankMobile);
		cb_remember = (CheckBox) findViewById(R.id.cb_remember);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_back = (Button) findViewById(R.id.paycardinfo_back);
		tv_showMoney = (TextView) findViewById(R.id.tv_money);
		scan_bankCard = (ImageView) findViewById(R.id.text_scan);
		btn_submit.setOnClickListener(this);
		scan_bankCard.setOnClickListener(this);
		textBankName.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		tv_bankAcctName.setText(sp.getString("merName", ""));
		tv_legalCertNo.setText(sp.getString("certId", ""));
		et_bankAcctId.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 每输入4位卡号自动加空格
				if (count == 1) {
					// count == 1 means a single character was typed. The lengths include the
					// spaces already added: after four digits the length is 4 and a space makes it
					// 5, so the next group ends at 9, then 14, and so on. Deletions and
					// multi-character pastes are not spaced.
					int textLength = s.toString().length();
					if (textLength == 4 || textLength == 9 || textLength == 14
							|| textLength == 19 || textLength == 24
							|| textLength == 29 || textLength == 34) {
						// This setText re-enters onTextChanged with count equal to the whole new
						// length, which is more than 1 here, so no second space is added.
						et_bankAcctId.setText(s + " ");
						et_bankAcctId.setSelection(et_bankAcctId.getText()
								.toString().length());
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		Intent intent = getIntent();
		money = intent.getStringExtra("showValue");
		merId = intent.getStringExtra("merId");
		transSeqId = intent.getStringExtra("transSeqId");
		credNo = intent.getStringExtra("credNo");

		gateId = intent.getStringExtra("gateId");
		// Falls back to the full bank list when gateId is empty or has no id list. bankList and
		// bankcode must stay parallel: the same index gives a name and its code.
		if (gateId == null || "".equals(gateId) || // gateId为空，显示全部银行
				CheckBankUtil.getBankIdList(this, gateId) == null) {
			Log.e("gateId为空", "gateId为空");
			bankList = getResources().getStringArray(R.array.bank_name18);
			bankcode = getResources().getStringArray(R.array.bank_code18);

		} else {
			bankList = CheckBankUtil.getSupportBankList(this, gateId);
			bankcode = CheckBankUtil.getBankIdList(this, gateId);
		}

	}

	/**
	 * 显示银行dialog
	 */
	@SuppressLint({ "InlinedApi", "NewApi" })
	private void showBankDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		/* bankList是String[]字符串数组 */
		builder.setTitle("请选择银行");
		builder.setItems(bankList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which indexes both arrays, so they must have the same length and order.
				bankName = bankList[which];
				bankId = bankcode[which];
				textBankName.setText(bankName);
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.auth_text_bank_name:
			showBankDialog();
			break;
		case R.id.paycardinfo_back:
			finish();
			break;
		case R.id.text_scan:
			// 打开信用卡扫描页面
			Intent it = new Intent(this, BankCardActivity.class);
			it.putExtra("com.sensetime.card.backDrawable",
					R.drawable.scan_back);
			it.putExtra("com.sensetime.card.orientation", Configuration.ORIENTATION_PORTRAIT);

			// 设置扫描界面提示信息
			it.putExtra("com.sensetime.card.scanTips", "请将银行卡正面放入扫描框内");
			// 扫边偏移比例
			it.putExtra("com.sensetime.card.scanRectOffset", 0);
			// Request code 1 is the one onActivityResult checks before reading the scan result.
			startActivityForResult(it, 1);

			break;

		case R.id.btn_submit:
			String bankAcctId = et_bankAcctId.getText().toString()
					.replace(" ", "");
			String bankAcctName = tv_bankAcctName.getText().toString();
			String cvv2 = et_cvv2.getText().toString();
			String expDate = et_expDate.getText().toString();
			String legalCertNo = tv_legalCertNo.getText().toString();
			String bankMobile = et_bankMobile.getText().toString();
			String bankName = textBankName.getText().toString();

			if (bankAcctId == null || "".equals(bankAcctId)) {
				showToast("请填写信用卡号！");
			} else if (bankAcctId.length() <= 12) {
				showToast("卡号长度小于12位！");
			} else if (bankId == null || "".equals(bankId)) {
				showToast("请选择开户银行！");

			} else {
				boolean flag = InputCheck.checkIsNull(this, bankAcctName,
						legalCertNo, bankName, bankAcctId, cvv2, expDate,
						bankMobile);
				// Argument order must match the params indexes read in Pay.doInBackground: card
				// number, holder name, mobile, cvv2, expiry date, certificate number.
				if (flag)
					new Pay().execute(bankAcctId, bankAcctName, bankMobile,
							cvv2,expDate, 
							legalCertNo);
			}
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the scanner's result code. Only code 1 carries a card, and it is used only
		// for request code 1.
		switch (resultCode) {
		case 0:
			Toast.makeText(this, "扫描被取消", Toast.LENGTH_SHORT).show();
			break;
		case 1:
			if (requestCode == 1) {
				try {
					// 获取银行卡识别结果
					bankCard = data
							.getParcelableExtra("com.sensetime.card.scanResult");
				} catch (Exception e) {

				}
				if (bankCard != null) {// 判断返回结果是否为空
					// An empty bank name from the scanner is treated as an unsupported card.
					if (!bankCard.getBankName().equals("")) {
						Toast.makeText(this, "扫描成功", Toast.LENGTH_LONG).show();
						// 显示扫描的银行卡名称
						boolean flag = true;
						String bankName = bankCard.getBankName();
						// There is no break, so if several list names occur in the scanned name,
						// the last match in the list wins.
						for (int i = 0; i < bankList.length; i++) {
							if (bankName.contains(bankList[i])) {
								textBankName.setText(bankList[i]);
								bankId = bankcode[i];
								flag = false;
							}
						}
						// When nothing matches, bankId is cleared so submit will ask the user to
						// pick a bank by hand.
						if (flag) {
							textBankName.setText("请选择银行");
							bankId = "";
						}
						// 返回的支付卡号中间自动加空格
						String bankCardId = bankCard.getNumber().replaceAll(
								"\\d{4}(?!$)", "$0 ");
						et_bankAcctId.setText(bankCardId);// 显示银行卡号
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
						builder.setTitle("暂不支持此银行卡");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builder.create().show();
					}

				} else {
					Toast.makeText(this, "银行卡识别结果出现异常",
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		case 2:
			Toast.makeText(this, "摄像头不可用，或用户拒绝授权使用",
					Toast.LENGTH_SHORT).show();
			break;
		case 3:
			Toast.makeText(this,
					"算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误",
					Toast.LENGTH_SHORT).show();
			break;
		case 4:
			Toast.makeText(this, "API账户验证错误：请检查网络以及您的API ID和API Secret信息",
					Toast.LENGTH_SHORT).show();
			break;
		default:
			Toast.makeText(this, "未知结果", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	// 绑卡异步任务
	class Pay extends AsyncTask<String, Integer, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {
			dialog.setMessage("请稍候...");
			dialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> returnMap = new HashMap<String, String>();
			OkHttpClient client = new OkHttpClient();
			try {
				// Fields are joined by hand with no URL encoding. A null String field is appended
				// as the text "null".
				StringBuffer formBodyStringBuffer = new StringBuffer();// 请求参数
				formBodyStringBuffer.append("bankId=");
				formBodyStringBuffer.append(bankId);
				formBodyStringBuffer.append("&bankAcctId=");
				formBodyStringBuffer.append(params[0]);
				formBodyStringBuffer.append("&bankAcctName=");
				formBodyStringBuffer.append(params[1]);
				formBodyStringBuffer.append("&bankMobile=");
				formBodyStringBuffer.append(params[2]);
				formBodyStringBuffer.append("&cvv2=");
				formBodyStringBuffer.append(params[3]);
				formBodyStringBuffer.append("&expDate=");
				formBodyStringBuffer.append(params[4]);
				formBodyStringBuffer.append("&legalCertNo=");
				formBodyStringBuffer.append(params[5]);
				formBodyStringBuffer.append("&merId=");
				formBodyStringBuffer.append(merId);
				formBodyStringBuffer.append("&transSeqId=");
				formBodyStringBuffer.append(transSeqId);
				formBodyStringBuffer.append("&credNo=");
				formBodyStringBuffer.append(credNo);
				formBodyStringBuffer.append("&paySrc=");
				formBodyStringBuffer.append(paySrc);
				formBodyStringBuffer.append("&gateId=");
				formBodyStringBuffer.append(gateId);
				formBodyStringBuffer.append("&sysId=");
				formBodyStringBuffer.append(sysId);
				formBodyStringBuffer.append("&appId=");
				formBodyStringBuffer.append(appId);
				formBodyStringBuffer.append("&remember=");
				formBodyStringBuffer.append(remember);
				formBody = formBodyStringBuffer.toString();

				url = "https://pay-gateway.example/mobile/ss/doPayCardInfo.do";

				// OkHttp encodes the string body with the charset named in the media type, here
				// gb2312.
				Request request = new Request.Builder().url(url)
						.post(
								RequestBody
										.create(
												MediaType
														.parse("application/x-www-form-urlencoded;charset=gb2312"),
												formBody)).build();
				Response response = client.newCall(request).execute();
				String result = response.body().string();
				response.body().close();

				// 页面中有错误提示时表示失败
				Document dm = Jsoup.parse(result);
				String center = dm.getElementsByClass("text-center").text();
				Log.i("center", center);
				if (!"".equals(center) && center != null) {
					center = center.substring(center.indexOf("：") + 1);
					returnMap.put("center", center);
					returnMap.put("code", "fail");
				} else {
					returnMap.put("code", "success");
					Log.i("center为空", "success");
				}

			} catch (IOException e) {
				e.printStackTrace();
				returnMap.put("code", "fail");
				returnMap.put("center", "网络异常，请稍后重试");
			}
			return returnMap;

		}

		@Override
		protected void onPostExecute(HashMap<String, String> resultMap) {
			super.onPostExecute(resultMap);
			dialog.cancel();
			String code = resultMap.get("code");
			if (code == null) {
				return;
			}
			Log.i("resultMap", code);
			if (code.equals("success")) {
				String url = "https://card-api.example/tools/payapi.ashx?action=bandCard";
				OkHttpClient client = new OkHttpClient();
				FormBody body = new FormBody.Builder()
						.add("merId", merId)
						.add("bankAcctName", tv_bankAcctName.getText().toString())
						.add(
								"bankName",
								textBankName.getText().toString())
						.add("bankId", bankId)
						.add(
								"bankAcctId",
								et_bankAcctId.getText().toString()
										.replace(" ", "")).add(
								"bankMobile",
								et_bankMobile.getText().toString())
						.add(
								"legalCerNo",
								tv_legalCertNo.getText().toString())
						.add("cvv2", et_cvv2.getText().toString())
						.add("expDate", et_expDate.getText().toString())
						.build();
				Request request = new Request.Builder().url(url).post(body)
						.build();
				// The bind request runs asynchronously. Its result is only logged, and navigation
				// to the SMS screen does not wait for it.
				client.newCall(request).enqueue(new Callback() {

					@Override
					public void onResponse(Call arg0, Response response)
							throws IOException {

						String result = response.body().string();
						Log.e("result", result);
					}

					@Override
					public void onFailure(Call arg0, IOException arg1) {
					}
				});

				// Card fields are read again from the views rather than from the task parameters.
				// finish() removes this screen once SMS payment starts.
				Intent i = new Intent(PayCardInfoActivity.this,
						SmsPayActivity.class);
				i.putExtra("merId", merId);
				i.putExtra("transSeqId", transSeqId);
				i.putExtra("credNo", credNo);
				i.putExtra("money", money);
				i.putExtra("bankAcctId", et_bankAcctId.getText().toString()
						.replace(" ", ""));
				i.putExtra("bankAcctName", tv_bankAcctName.getText().toString());
				i.putExtra("bankMobile", et_bankMobile.getText().toString());
				i.putExtra("cvv2", et_cvv2.getText().toString());
				i.putExtra("expDate", et_expDate.getText().toString());
				i
						.putExtra("legalCertNo", tv_legalCertNo.getText()
								.toString());
				i.putExtra("gateId", gateId);
				i.putExtra("remember", remember);
				startActivity(i);
				finish();
			} else if (code.equals("fail")) {
				String center = resultMap.get("center");

				CustomDialog.Builder builder = new CustomDialog.Builder(
						PayCardInfoActivity.this);
				builder.setMessage(center);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				Log.i("resultMap-center", center);
			}
		}
	}

}

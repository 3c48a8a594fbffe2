/*
 * Lets the user bind a credit card to the merchant whose name and certificate number come from the
 * shared preferences `sp`. initView picks the supported bank names and their codes from the gate
 * id, or from resource arrays when there is no gate list. The user chooses a bank from a dialog or
 * scans the card with the BankCardActivity scanner, which fills the bank and the card number. On
 * confirm, setCard validates the fields and saveCardInfo posts them with OkHttp. The network
 * callback reports back through the handler, which shows dialogs on the UI thread and sets result
 * 1 on success.
 */
package cn.dalmerix;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import cn.dalmerix.util.InputCheck;
import cn.dalmerix.view.CustomDialog;

import com.sensetime.bankcard.BankCard;
import com.sensetime.bankcard.BankCardActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AddCreditCard extends BaseActivity implements View.OnClickListener {

	private Context context;

	private BankCard bankCard;                           //bankcard的功能功能对象
	private String  gateId;                              //通道id，从Intent获取
	/**
	 * bankList and bankcode are parallel arrays: index i in both refers to the same bank, and both
	 * the bank dialog and scan matching read them by the same index.
	 */
	private String[] bankList;								//支持的银行列表
	private String[] bankcode;								//支持银行列表中的银行代码

	private Button mBack;                                    //返回上级界面
	private TextView textBankAcctName; 						//持卡人姓名
	private TextView textLegalCertNo;						//持卡人身份证
	private ImageView textScan;									//扫描按钮
	private TextView textBankName;								//持卡人开户银行
	private EditText editBankAcctId;
	private EditText editCvv2;
	private EditText editExpDate;
	private EditText editBankMobile;
	private CheckBox cb_isDefault;								//设为默认
	private Button auth_btn_next;								//确认添加

	private String bankName;
	/**
	 * Set by the bank dialog or by a matching scan, and set to "" after a scan with no match;
	 * setCard refuses to submit while it is null or empty.
	 */
	private String bankId;
	private String bankMobile;									//银行预留手机号
	private String bankAcctId;									//银行卡号
	private String bankAcctName;								//持卡人姓名
	private String legalCertNo;									//持卡人身份证
	private String cvv2;
	private String expDate;
	//对话选择框
	private CustomDialog.Builder builder = new CustomDialog.Builder(this);
	private AddCreditCard addCreditCard ;

	/**
	 * Stays 0 unless the server confirms the add, so the calling activity only sees 1 on success.
	 */
	private int resultCode = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_credit_card);
		allActivity.add(this);
		context = this;

		initView();
	}
	private void setResultCode(){
		this.resultCode = 1;
		setResult(resultCode);
	}
	private void initView() {

		gateId = getIntent().getStringExtra("gateId");
		if(gateId != null && !"".equals(gateId)){
			// Gate-specific lists are used only when the bank id lookup returns non-null;
			// otherwise both arrays fall back to the same bank_name18/bank_code18 resources as a
			// missing gate id.
			if(CheckBankUtil.getBankIdList(this, gateId) != null){
				bankList = CheckBankUtil.getSupportBankList(this, gateId);
				bankcode = CheckBankUtil.getBankIdList(this, gateId);
			}else{
				Log.e("gateId为空","gateId为空");
				bankList = getResources().getStringArray(R.array.bank_name18);
				bankcode = getResources().getStringArray(R.array.bank_code18);
			}
		}else{
			Log.e("gateId为空","gateId为空");
			bankList = getResources().getStringArray(R.array.bank_name18);
			bankcode = getResources().getStringArray(R.array.bank_code18);
		}


		addCreditCard = this;
		mBack = (Button) findViewById(R.id.back);
		textBankAcctName = (TextView) findViewById(R.id.auth_text_bankacctname);
		textLegalCertNo = (TextView) findViewById(R.id.auth_text_legalCertNo);
		textScan = (ImageView) findViewById(R.id.auth_text_scan);
		textBankName = (TextView) findViewById(R.id.auth_text_bank_name);
		editBankAcctId = (EditText) findViewById(R.id.auth_edit_bankacctid);
		editCvv2 = (EditText) findViewById(R.id.auth_edit_card_cvv2);
		editExpDate = (EditText) findViewById(R.id.auth_edit_card_expDate);
		editBankMobile = (EditText) findViewById(R.id.auth_edit_card_bankMobile);
		editBankAcctId.addTextChangedListener(new TextWatcher() {
			// 对银行卡号添加空格进行格式调整
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// count == 1 means a single character was inserted, so deletions and pastes are
				// not reformatted. The lengths 4, 9, 14… are where a 4-digit group completes once
				// earlier spaces are counted: "1234" becomes "1234 ", and typing "5678" gives
				// length 9, which appends the next space. The setText call re-enters this method
				// with count equal to the whole new text, so it does not recurse.
				if(count == 1){
					int textLength = s.toString().length();
					if(textLength == 4 || textLength == 9 || textLength == 14 ||
							textLength == 19 || textLength == 24 || textLength == 29
							|| textLength == 34){
						editBankAcctId.setText(s+" ");
						// setText moves the cursor to the start, so it is put back at the end for
						// further typing.
						editBankAcctId.setSelection(editBankAcctId.getText().toString().length());
					}
				}
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}
			@Override
			public void afterTextChanged(Editable arg0) {

			}
		});
		auth_btn_next = (Button) findViewById(R.id.auth_btn_next);
		//添加点击事件
		mBack.setOnClickListener(this);
		textBankName.setOnClickListener(this);
		auth_btn_next.setOnClickListener(this);
		textScan.setOnClickListener(this);
		// The holder name and ID are taken from stored preferences rather than typed here; an
		// empty string is shown if they are absent.
		textBankAcctName.setText(sp.getString("merName",""));
		textLegalCertNo.setText(sp.getString("certId",""));
	}
	/**
	 * Reads every field and strips the display spaces from the card number. For example, "6222
	 * 0212 3456 7890" becomes 16 digits and passes the length check, while 12 or fewer digits are
	 * rejected. The remaining emptiness checks are left to InputCheck.checkIsNull, and the request
	 * is sent only when it returns true.
	 */
	private void setCard() {
		bankAcctName = textBankAcctName.getText().toString();
		legalCertNo = textLegalCertNo.getText().toString();
		bankName = textBankName.getText().toString();
		bankAcctId = editBankAcctId.getText().toString().replace(" ", "");
		cvv2 = editCvv2.getText().toString();
		expDate = editExpDate.getText().toString();
		bankMobile = editBankMobile.getText().toString();

		if(bankAcctId == null || "".equals(bankAcctId)){
			showToast("请填写信用卡号！");
		}else if(bankAcctId.length()<=12){
			showToast("卡号长度小于12位！");
		}else if(bankId == null || "".equals(bankId)){
			showToast("请选择开户银行！");
		}else{
			boolean flag = InputCheck.checkIsNull(AddCreditCard.this,bankAcctName,legalCertNo,bankName,bankAcctId,cvv2,expDate,bankMobile);
			if (flag) {
				saveCardInfo();
			}
		}
	}
	@Override
	public void onClick(View v){
		// Any exception from a click branch is printed and swallowed, so a failing action leaves
		// the screen open.
		try{
			switch (v.getId()) {
				case R.id.back://返回
					finish();
					break;
				case R.id.auth_text_bank_name://银行名字
					showBankDialog();
					break;
				case R.id.auth_text_scan://扫描
					// Request code 1 is what onActivityResult checks to recognise this scan's
					// result.
					Intent scan = new Intent(AddCreditCard.this, BankCardActivity.class);
					scan.putExtra("com.sensetime.card.backDrawable", R.drawable.scan_back); //取景框
					scan.putExtra("com.sensetime.card.orientation", Configuration.ORIENTATION_PORTRAIT);
					scan.putExtra("com.sensetime.card.scanRectOffset", 0);
					scan.putExtra("com.sensetime.card.scanTips", "请将银行卡正面放入扫描框内");
					AddCreditCard.this.startActivityForResult(scan, 1);
					break;
				case R.id.auth_btn_next://确认添加
					setCard();
					break;
				default:
					break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * Created during activity construction on the main thread, so messages 0, 1 and 2 posted from
	 * OkHttp's background callbacks are handled on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case 0://该卡已存在
					// The shared builder field is reused for each dialog; each message sets its
					// message and button again before create().
					builder.setMessage("该卡已存在");
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
						}
					});
					builder.create().show();
					break;
				case 1://添加成功
					// The result must be set before the dialog's finish() so the caller receives
					// 1.
					setResultCode();
					builder.setMessage("添加成功！");
					builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.dismiss();
							finish();
						}
					});
					builder.create().show();
					break;
				case 2:
					Toast.makeText(AddCreditCard.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	};
	/**
	 * 处理银行卡扫描的返回结果
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch reads the scanner's result code; only code 1 also checks the request code and
		// reads the card.
		switch (resultCode) {
			case 1:// 扫描成功
				if (requestCode == 1) {//确定是否是银行卡扫描结果
					try {
						bankCard = (BankCard) data.getParcelableExtra("com.sensetime.card.scanResult"); //获取扫描返回结果
					} catch (Exception e) {
					}

					if (bankCard == null) {
						Toast.makeText(AddCreditCard.this, "银行卡识别结果出现异常", Toast.LENGTH_LONG).show();
					} else {
						// A card with an empty bank name gets an unsupported-card dialog, and the
						// bank and card number fields are left unchanged.
						if(bankCard.getBankName().equals("")){
							android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AddCreditCard.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
							builder.setTitle("暂不支持此银行卡");
							builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}else{
							//扫描成功
							Toast.makeText(AddCreditCard.this, "扫描成功", Toast.LENGTH_LONG).show();
							//支持的银行列表中是否包含扫描出来的银行名字
							String bankName = bankCard.getBankName();
							Log.d("银行名字",bankName);
							//是否包含该银行的标志位
							boolean flag = true;
							// The scanned name is matched by substring against each supported
							// name. The loop does not break, so if several entries are contained
							// in the scanned name, the last one sets the displayed bank and
							// bankId.
							for (int i = 0; i < bankList.length; i++) {
								if(bankName.contains(bankList[i])){
									//支持列表中包含扫描到的BANKNAME
									textBankName.setText(bankList[i]);
									bankId = bankcode[i];
									flag = false;
								}
							}
							// No entry matched, so bankId is cleared and setCard will block
							// submission until a bank is picked manually.
							if(flag){
								//不包含该银行
								textBankName.setText("请选择银行");
								bankId = "";
							}
							if("平安银行".equals(bankName)){
								new CustomDialog.Builder(AddCreditCard.this).setMessage("如果您的银行卡是深圳发展银行，请手动更改所属银行！")
										.setPositiveButton("确定",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
												arg0.dismiss();
											}
										}).create().show();
									}
							// The regex adds a space after every 4-digit group except one ending
							// the string: "6222021234567890" becomes "6222 0212 3456 7890".
							// Because setText replaces the whole text, the watcher's count is not
							// 1 and adds nothing more.
							String bankCardId = bankCard.getNumber().replaceAll("\\d{4}(?!$)", "$0 ");
							editBankAcctId.setText(bankCardId);//将卡号的空格格式化
						}
					}
				}
				break;
			case 0:
				Toast.makeText(AddCreditCard.this, "扫描被取消", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(AddCreditCard.this, "摄像头不可用，或用户拒绝授权使用", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(AddCreditCard.this, "算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误", Toast.LENGTH_SHORT).show();
				break;
			case 4:
				Toast.makeText(AddCreditCard.this, "API账户验证错误：请检查网络以及您的API ID和API Secret信息", Toast.LENGTH_SHORT).show();
				break;
			default:
				Toast.makeText(AddCreditCard.this, "未知结果", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The selected index is used for both bankList and bankcode, which relies on the two arrays
	 * having the same order and length.
	 */
	@SuppressLint("NewApi")
	private void showBankDialog() {
		// 弹出框选择银行名字
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				AddCreditCard.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setTitle("请选择银行");
		builder.setItems(bankList, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String bankName = bankList[which];
				//根据银行名称获取银行id
				bankId = bankcode[which];
				Log.e("bankName",bankName);
				Log.e("bankId",bankId);
				// 显示选中的银行名称
				textBankName.setText(bankName);
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		//显示对话框
		builder.create().show();
	}



	/**
	 * Uses the fields filled by setCard, so it must run after that method. The merchant id
	 * defaults to "" when missing from the preferences. The reply is classified by substring:
	 * "已经存在" is tested first, so a body containing both it and "ok" is reported as an existing
	 * card. A body matching neither sends no message and the user sees nothing.
	 */
	private void saveCardInfo() {

		String merId = sp.getString("merId","");
		OkHttpClient client = new OkHttpClient();
		String url = "https://api.payment.example/tools/payapi.ashx?action=bandCard";
		FormBody body = new FormBody.Builder()
				.add("merId",merId)
				.add("bankAcctName",bankAcctName)
				.add("bankName", this.bankName)
				.add("bankId", this.bankId)
				.add("bankAcctId", this.bankAcctId)
				.add("bankMobile",this.bankMobile)
				.add("legalCerNo", this.legalCertNo)
				.add("cvv2", this.cvv2)
				.add("expDate", this.expDate)
				.build();//RequestBody

		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.build();
		client.newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				// The body is read on OkHttp's callback thread, which is why the outcome is passed
				// to the handler instead of touching views here.
				String result = response.body().string();
				Log.e("result",result);
				if(result.contains("已经存在")){
					handler.sendEmptyMessage(0);
				}else if(result.contains("ok")){
					handler.sendEmptyMessage(1);
				}

			}
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				// A transport failure only shows a retry toast; the entered fields stay so the
				// user can confirm again.
				handler.sendEmptyMessage(2);
			}
		});


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}
}

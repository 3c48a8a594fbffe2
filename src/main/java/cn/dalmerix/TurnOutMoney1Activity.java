/*
 * Sends a transfer to another user identified by mobile number. submit checks the mobile, then the
 * amount, then the password, and shows only the first problem it finds. When all pass, it starts
 * TurnOutTask with the merchant id, the mobile, the amount, the trimmed remark and the MD5 of the
 * password. The task posts these to the turn-out endpoint and maps the reply to respCode/respDesc:
 * 999 for the network marker, 998 for any exception. Success shows a dialog whose confirm button
 * closes the screen; failure only toasts respDesc and keeps the inputs.
 */
package cn.dalmerix;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.CommUtil;
import cn.dalmerix.util.Constants;
import cn.dalmerix.util.MD5Hash;
import cn.dalmerix.view.CustomDialog;

import java.util.HashMap;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 手机号转账
 */
public class TurnOutMoney1Activity extends BaseActivity implements View.OnClickListener {

	private EditText editMobile;	//收款人手机号
	private EditText editMoney;	//转账金额
	private EditText editRemark;	//备注
	private EditText editPwd;	//交易密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_turn_out_money1);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_turn_out_money_submit).setOnClickListener(this);
		editMobile = (EditText) findViewById(R.id.edit_turnout_money_mobile);
		editMoney = (EditText) findViewById(R.id.edit_turn_out_money);
		editRemark = (EditText) findViewById(R.id.edit_turn_out_remark);
		editPwd = (EditText) findViewById(R.id.edit_trading_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_turn_out_money_submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 校验输入并提交服务器
	 */
	private void submit() {
		// Each field is trimmed, so input made only of whitespace counts as empty.
		String mobile = editMobile.getText().toString().trim();
		String money = editMoney.getText().toString().trim();
		String pwd = editPwd.getText().toString().trim();
		// The mobile is checked only for emptiness; no format check is made here.
		if (mobile.equals("")) {
			showToast("请输入收款人手机号");
		} else if (money.equals("") || !CommUtil.isNumberCanWithDot(money)) {
			showToast("请输入正确的转账金额");
		} else if (pwd.equals("")) {
			showToast("请输入交易密码");
		} else {
			// The argument order must match the params indices read in doInBackground: 0 merId, 1
			// mobile, 2 amount, 3 remark, 4 password hash.
			new TurnOutTask().execute(sp.getString("merId", ""), mobile, money,
					editRemark.getText().toString().trim(), MD5Hash.getMD5ofStr(pwd));
		}
	}

	/**
	 * 异步任务转账
	 */
	class TurnOutTask extends AsyncTask<String, Integer, HashMap<String, String>> {
		@Override
		protected void onPreExecute() {
			dialog.setMessage("系统处理中...");
			dialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> returnMap = new HashMap<String, String>();
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[0]);
				map.put("inMobile", params[1]);
				map.put("transAmt", params[2]);
				map.put("ordRemark", params[3]);
				map.put("transPwd", params[4]);
				String responseStr = HttpRequest.getResponse(Constants.server_host + Constants.server_turnOut_url, map);
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "请检查网络是否正常");
				} else {
					// nextValue is cast to JSONObject, so a reply that is an array or a bare value
					// throws ClassCastException, which the catch reports as 998.
					JSONObject jsonObj = (JSONObject) new JSONTokener(responseStr).nextValue();
					returnMap.put("respCode", jsonObj.getString("respCode"));
					returnMap.put("respDesc", jsonObj.getString("respDesc"));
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
			dialog.cancel();
			if (!"000".equals(resultMap.get("respCode"))) {
				showToast(resultMap.get("respDesc"));
				return;
			}
			new CustomDialog.Builder(TurnOutMoney1Activity.this).setMessage("转账成功！")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The activity finishes only on success, and only after the user
							// confirms.
							finish();
						}
					}).create().show();
		}
	}
}

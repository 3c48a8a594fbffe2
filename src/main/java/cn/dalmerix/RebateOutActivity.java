/*
 * Shows the withdrawable commission balance cached under RATE_avlBal and, on submit, sends the
 * merchant id with an MD5 hash of the trade password to the rebate-out endpoint from a background
 * task. The task turns every outcome into a respCode/respDesc pair: 999 when HttpRequest returns
 * the 999999 marker, 998 for any exception, and otherwise the server's own codes. On 000 both the
 * shown balance and the cached balance become 0.00. Every outcome ends in a dialog that shows
 * respDesc.
 */
package cn.dalmerix;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.Constants;
import cn.dalmerix.util.MD5Hash;
import cn.dalmerix.view.CustomDialog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 佣金提现：RATE账户可用余额转入账户余额
 */
public class RebateOutActivity extends BaseActivity implements View.OnClickListener {

	private TextView textRebateAmt;	//可提现佣金
	private EditText editTransPwd;	//交易密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_rebate_out);
		((Button) findViewById(R.id.rebate_out_btn_back)).setOnClickListener(this);
		((Button) findViewById(R.id.rebate_out_btn_submit)).setOnClickListener(this);
		textRebateAmt = (TextView) findViewById(R.id.rebate_out_rebate_amt);
		// Falls back to 0.00 when no balance has been cached yet.
		textRebateAmt.setText(sp.getString("RATE_avlBal", "0.00"));
		editTransPwd = (EditText) findViewById(R.id.rebate_out_trans_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rebate_out_btn_back:
			finish();
			break;
		case R.id.rebate_out_btn_submit:
			String transPwd = editTransPwd.getText().toString().trim();
			// The text is trimmed first, so a password made only of spaces is rejected here too.
			if (transPwd.equals("")) {
				showToast("交易密码不能为空");
				return;
			}
			// The task is given the MD5 hash of the password, not the typed text; param 0 is merId
			// and param 1 is the hash, matching the reads in doInBackground.
			new RebateOutTask().execute(sp.getString("merId", ""), MD5Hash.getMD5ofStr(transPwd));
			break;
		}
	}

	/**
	 * 佣金提现
	 */
	class RebateOutTask extends AsyncTask<String, Integer, HashMap<String, String>> {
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
				map.put("transPwd", params[1]);
				String responseStr = HttpRequest.getResponse(Constants.server_host + Constants.server_rebateOut_url, map);
				// getResponse reports a network failure as the literal 999999 instead of a body,
				// so this check must come before JSON parsing.
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
					return returnMap;
				}
				JSONObject jsonObj = new JSONObject(responseStr);
				returnMap.put("respCode", jsonObj.getString("respCode"));
				returnMap.put("respDesc", jsonObj.getString("respDesc"));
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
			// The whole balance is withdrawn, so success zeroes both the label and the cached
			// value that onCreate reads next time.
			if ("000".equals(resultMap.get("respCode"))) {
				textRebateAmt.setText("0.00");
				sp.edit().putString("RATE_avlBal", "0.00").commit();
			}
			CustomDialog.Builder builder = new CustomDialog.Builder(RebateOutActivity.this);
			builder.setMessage(resultMap.get("respDesc"));
			builder.setPositiveButton("确认", null);
			builder.create().show();
		}
	}
}

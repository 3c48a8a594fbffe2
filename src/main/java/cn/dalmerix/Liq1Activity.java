/*
 * Withdrawal screen. It shows the available balance cached in sp under "PAY0_avlBal", queries the
 * settlement card on open, then validates the amount and trade password before submitting. Both
 * requests go through LiqTask, told apart by argument count (three for the card query, four for
 * the withdrawal) and by the URL echoed in its result map. onPostExecute opens LiqInfoActivity
 * after a successful withdrawal; otherwise it updates the card text and hasCard.
 */
package cn.dalmerix;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.CommUtil;
import cn.dalmerix.util.Constants;
import cn.dalmerix.util.MD5Hash;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提现：账户余额提到结算卡
 */
public class Liq1Activity extends BaseActivity implements View.OnClickListener {

	private TextView textCardInfo;	//结算卡
	private EditText editLiqAmt;	//提现金额
	private EditText editTransPwd;	//交易密码
	private String merId;
	/**
	 * Stays false until the card query returns a card, which blocks submission.
	 */
	private boolean hasCard = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_liq1);
		((Button) findViewById(R.id.liq1_btn_back)).setOnClickListener(this);
		((Button) findViewById(R.id.liq1_btn_submit)).setOnClickListener(this);
		textCardInfo = (TextView) findViewById(R.id.liq1_text_card_info);
		((TextView) findViewById(R.id.tv_allyue)).setText(sp.getString("PAY0_avlBal", "0.00"));
		editLiqAmt = (EditText) findViewById(R.id.liq1_edit_liq_amt);
		editTransPwd = (EditText) findViewById(R.id.liq1_edit_trans_pwd);
		merId = sp.getString("merId", "");
		new LiqTask().execute(Constants.server_queryLiqCard_url, merId, "J");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.liq1_btn_back:
			finish();
			break;
		case R.id.liq1_btn_submit:
			String liqAmt = editLiqAmt.getText().toString().trim();
			String transPwd = editTransPwd.getText().toString().trim();
			if (!hasCard) {
				showToast("请先添加结算卡");
			} else if (liqAmt.equals("")) {
				showToast("提现金额不能为空");
			} else if (!CommUtil.isNumberCanWithDot(liqAmt) || Double.parseDouble(liqAmt) <= 0) {
				showToast("请输入正确的提现金额");
			} else if (Double.parseDouble(liqAmt) > Double.parseDouble(sp.getString("PAY0_avlBal", "0")) + Constants.DEFAULT_DOUBLE_ERRORS) {
				showToast("提现金额不能大于可用余额");
			} else if (transPwd.equals("")) {
				showToast("交易密码不能为空");
			} else {
				// The password is passed as its MD5Hash digest, not as typed.
				new LiqTask().execute(Constants.server_liq_url, merId, liqAmt, MD5Hash.getMD5ofStr(transPwd));
			}
			break;
		}
	}

	/**
	 * 查询结算卡（参数：地址, merId, cardType）或提交提现（参数：地址, merId, liqAmt, transPwd）
	 */
	class LiqTask extends AsyncTask<String, Integer, HashMap<String, String>> {
		@Override
		protected void onPreExecute() {
			dialog.setMessage("加载中...");
			dialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> returnMap = new HashMap<String, String>();
			// Stored so onPostExecute can tell the withdrawal result from the card query.
			returnMap.put("url", params[0]);
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[1]);
				// Three arguments mean the card query with cardType "J"; otherwise the amount and
				// password hash follow.
				if (params.length == 3) {
					map.put("cardType", params[2]);
				} else {
					map.put("liqAmt", params[2]);
					map.put("transPwd", params[3]);
				}
				String responseStr = HttpRequest.getResponse(Constants.server_host + params[0], map);
				// A returned string equal to "999999" is treated as a network failure.
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
					return returnMap;
				}
				JSONObject jsonObj = new JSONObject(responseStr);
				returnMap.put("respCode", jsonObj.getString("respCode"));
				returnMap.put("respDesc", jsonObj.getString("respDesc"));
				JSONArray cards = jsonObj.optJSONArray("ordersInfo");
				for (int i = 0; cards != null && i < cards.length(); i++) {
					JSONObject card = cards.getJSONObject(i);
					// The first card is taken, then overwritten by each later card marked "Y". For
					// cards [A, B(Y), C(Y)] the text comes from C; it shows the bank name plus the
					// last four digits of the account.
					if (i == 0 || "Y".equals(card.getString("isDefault"))) {
						String acctId = card.getString("openAcctId");
						returnMap.put("cardInfo", card.getString("openBankName") + " 尾号" + acctId.substring(acctId.length() - 4));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception replaces a respCode already read, so a partly parsed reply reports
				// "998".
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
			} else if (Constants.server_liq_url.equals(resultMap.get("url"))) {
				startActivity(new Intent(Liq1Activity.this, LiqInfoActivity.class));
				finish();
			} else {
				// Reached only for a successful card query; cardInfo is absent when the reply
				// lists no cards.
				hasCard = resultMap.get("cardInfo") != null;
				textCardInfo.setText(hasCard ? resultMap.get("cardInfo") : "未绑定结算卡");
			}
		}
	}
}

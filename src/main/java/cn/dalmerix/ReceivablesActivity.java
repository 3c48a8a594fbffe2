/*
 * Checks the entered amount, then opens WebViewActivity on the receive-QR-code page with the
 * merchant id, the amount and the remark as query parameters. No request is sent from this screen;
 * the loaded page handles the rest.
 */
package cn.dalmerix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.dalmerix.util.CommUtil;
import cn.dalmerix.util.Constants;

/**
 * 二维码收款
 */
public class ReceivablesActivity extends BaseActivity implements View.OnClickListener {

	private EditText editMoney;	//收款金额
	private EditText editRemark;	//备注

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_receivables);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_receivables_money_submit).setOnClickListener(this);
		editMoney = (EditText) findViewById(R.id.edit_receivables_money);
		editRemark = (EditText) findViewById(R.id.edit_receivables_remark);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_receivables_money_submit:
			String money = editMoney.getText().toString().trim();
			// An empty amount, or any text that isNumberCanWithDot rejects, stops here with a
			// toast and opens no page.
			if (money.equals("") || !CommUtil.isNumberCanWithDot(money)) {
				showToast("请输入正确的收款金额");
				break;
			}
			Intent i = new Intent(this, WebViewActivity.class);
			// Only the remark goes through Uri.encode. The amount passed the numeric check above,
			// and merId comes from stored settings, so both are appended as they are.
			i.putExtra("url", Constants.server_host + Constants.server_doRecvQrCode_url + "?merId=" + sp.getString("merId", "")
					+ "&transAmt=" + money + "&ordRemark=" + Uri.encode(editRemark.getText().toString().trim()));
			i.putExtra("title", "二维码收款");
			startActivity(i);
			break;
		default:
			break;
		}
	}
}

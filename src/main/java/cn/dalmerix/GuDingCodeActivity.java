/*
 * Offers two images that each open WebViewActivity on the merchant's QR-code receive page, one
 * with liqType T0 and one with T1, plus a back button. onCreate registers the activity in
 * allActivity and initView wires the listeners and reads merId from the inherited sp field.
 */
package cn.dalmerix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.dalmerix.util.Constants;

/**
 * 固定二维码
 */
public class GuDingCodeActivity extends BaseActivity implements View.OnClickListener {

	private Button btnBack;
	private ImageView img_t1, img_t0;
	private String merId;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.acitivty_gudingcode);
		initView();
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btn_back);
		img_t0 = (ImageView) findViewById(R.id.img_t0);
		img_t1 = (ImageView) findViewById(R.id.img_t1);

		btnBack.setOnClickListener(this);
		img_t0.setOnClickListener(this);
		img_t1.setOnClickListener(this);

		// Read once during setup, so both image clicks use the merId stored when the screen
		// opened.
		merId = sp.getString("merId", "");// #商户号
	}

	@Override
	public void onClick(View v) {
		// Any exception while building or starting an intent is only printed, so the click then
		// does nothing.
		try {
			switch (v.getId()) {
			case R.id.btn_back:// #返回

				GuDingCodeActivity.this.finish();
				break;
			case R.id.img_t0:// #D0扫码
				Intent intentt0 = new Intent(GuDingCodeActivity.this, WebViewActivity.class);
				// The URL is host plus path plus query; with merId 1001 the query becomes
				// "?merId=1001&liqType=T0".
				url = Constants.server_host + Constants.server_doRecvQrCode_url + "?merId=" + merId + "&liqType=T0";
				intentt0.putExtra("url", url);
				intentt0.putExtra("title", "二维码收款D0");
				startActivity(intentt0);
				break;
			case R.id.img_t1:// #T1扫码
				Intent intentt1 = new Intent(GuDingCodeActivity.this, WebViewActivity.class);
				url = Constants.server_host + Constants.server_doRecvQrCode_url + "?merId=" + merId + "&liqType=T1";
				intentt1.putExtra("url", url);
				intentt1.putExtra("title", "二维码收款T1");
				startActivity(intentt1);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Shows the support hotline and opens the dialer prefilled with it; the layout() hook lets a
 * subclass swap the layout while keeping this behavior.
 */
package cn.dalmerix;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 客服
 */
public class KeFuActivity extends BaseActivity implements View.OnClickListener {

	private String phone = "020-00000000";	//客服热线

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		// Any layout returned by layout() must contain tv_phone_number, btn_back and img_bddh,
		// because they are looked up right after.
		setContentView(layout());
		((TextView) findViewById(R.id.tv_phone_number)).setText(phone);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.img_bddh).setOnClickListener(this);
	}

	protected int layout() {
		return R.layout.activity_kefu;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.img_bddh:// 拨号，只填入号码，不直接呼出
			// ACTION_DIAL only opens the dialer with the number filled in, so no call permission
			// is involved.
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			break;
		default:
			break;
		}
	}
}

package cn.dalmerix;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.dalmerix.view.CustomDialog;

/**
 * 扫一扫：请系统中的扫码应用扫描二维码
 */
public class ScanningActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_scanning);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.scanButton).setOnClickListener(this);
		scan();
	}

	private void scan() {
		try {
			// Request code 1 is the value onActivityResult checks to recognise this reply.
			startActivityForResult(new Intent("com.google.zxing.client.android.SCAN").putExtra("SCAN_MODE", "QR_CODE_MODE"), 1);
		} catch (ActivityNotFoundException e) {
			showToast("未安装扫码应用，无法扫一扫");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.scanButton:
			scan();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data can be null, so the extra is read only when an Intent came back; a null result then
		// exits at the check below.
		String result = data == null ? null : data.getStringExtra("SCAN_RESULT");
		if (requestCode != 1 || resultCode != RESULT_OK || result == null) {
			return;
		}
		if (result.startsWith("http://") || result.startsWith("https://")) {
			Intent i = new Intent(this, WebViewActivity.class);
			i.putExtra("url", result);
			i.putExtra("title", "扫一扫");
			startActivity(i);
		} else {
			new CustomDialog.Builder(this).setMessage(result).setPositiveButton("确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
		}
	}
}

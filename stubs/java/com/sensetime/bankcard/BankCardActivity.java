// Stand-in for the SenseTime SDK's bank card scanner screen. There is no camera here, so it
// finishes at once with result code 2, which the callers show as "camera unavailable".
package com.sensetime.bankcard;

import android.app.Activity;
import android.os.Bundle;

public class BankCardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(2);
		finish();
	}
}

/*
 * Shows the alert text of a JPush notification, read from the launching intent's extras under
 * JPushInterface.EXTRA_ALERT, in the push_main layout's TextView.
 */
package cn.dalmerix.push;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.dalmerix.R;

public class ShowContentActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_main);
		TextView tv = (TextView) findViewById(R.id.tv);

		Bundle bundle = getIntent().getExtras();
		String content  = bundle.getString(JPushInterface.EXTRA_ALERT);
		tv.setText(content);

	}

}

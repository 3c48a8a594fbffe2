/*
 * Shows the url intent extra in a JavaScript-enabled WebView under the title extra, and keeps
 * clicked links inside the view. Back, from either the title button or the device key, steps back
 * through page history and closes the screen only when there is no page left.
 */
package cn.dalmerix;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * 网页界面：显示标题并在本页打开链接
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.activity_web);
		init();
	}

	private void init() {
		findViewById(R.id.web_title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.web_title)).setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this WebView
				// instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回
		case R.id.web_title_back:
			// Routed through onBackPressed so the title button and the device key share the same
			// history logic.
			onBackPressed();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}

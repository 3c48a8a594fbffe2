/*
 * Shows four images, each opening WebViewActivity on a fixed page with its own title, plus a back
 * button that finishes the screen.
 */
package cn.dalmerix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * @info 赚钱指导
 */
public class MakeMoneyGuide extends BaseActivity implements View.OnClickListener {

	private ImageView iv_micang, iv_function, iv_howto, iv_skill;
	private Button btn_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_money_guide);

		// The five views are looked up after setContentView, since findViewById needs the inflated
		// layout.
		btn_back = (Button) findViewById(R.id.makemoney_back);
		iv_micang = (ImageView) findViewById(R.id.iv_micang);
		iv_function = (ImageView) findViewById(R.id.iv_function);
		iv_howto = (ImageView) findViewById(R.id.iv_howto);
		iv_skill = (ImageView) findViewById(R.id.iv_skill);

		iv_micang.setOnClickListener(this);
		iv_function.setOnClickListener(this);
		iv_howto.setOnClickListener(this);
		iv_skill.setOnClickListener(this);

		btn_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each image branch puts its page address under the "url" extra and its heading under
		// "title"; only the five ids registered in onCreate reach a case.
		switch (v.getId()) {
		case R.id.makemoney_back:
			// Back closes this screen instead of starting a new one, so the previous screen in the
			// back stack shows again.
			finish();
			break;
		case R.id.iv_micang:
			Intent i_micang = new Intent(this, WebViewActivity.class);
			String url_micang = "http://api.paysite.example/appweb/introduce0001.html";
			String title_micang = "何为云途卡包";
			i_micang.putExtra("url", url_micang);
			i_micang.putExtra("title", title_micang);
			startActivity(i_micang);
			break;
		case R.id.iv_function:
			Intent i_function = new Intent(this, WebViewActivity.class);
			String url_function = "http://api.paysite.example/appweb/function0001.html";
			String title_function = "云途卡包作用";
			i_function.putExtra("url", url_function);
			i_function.putExtra("title", title_function);
			startActivity(i_function);
			break;
		case R.id.iv_howto:
			Intent i_howto = new Intent(this, WebViewActivity.class);
			String url_howto = "http://api.paysite.example/appweb/makemoney0001.html";
			String title_howto = "云途卡包如何赚钱";
			i_howto.putExtra("url", url_howto);
			i_howto.putExtra("title", title_howto);
			startActivity(i_howto);
			break;
		case R.id.iv_skill:
			Intent i_skill = new Intent(this, WebViewActivity.class);
			String url_skill = "http://api.paysite.example/appweb/skill0001.html";
			String title_skill = "星河金服赚钱技巧";
			i_skill.putExtra("url", url_skill);
			i_skill.putExtra("title", title_skill);
			startActivity(i_skill);
			break;
		default:
			break;
		}

	}
}

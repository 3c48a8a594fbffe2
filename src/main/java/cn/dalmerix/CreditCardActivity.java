/*
 * Shows three image tiles that each open WebViewActivity on a fixed card-application web page,
 * plus a back button that closes the screen. onCreate adds the activity to the allActivity
 * collection from BaseActivity, inflates the layout and routes every click to the single onClick.
 * onClick picks the page by view id and passes its address and a display title as the "url" and
 * "title" extras.
 */
package cn.dalmerix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class CreditCardActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_back;
	private ImageView img_djsq,img_pfdjsq,img_sqdl;
	/**
	 * Holds only the most recent page address; each tile click overwrites it just before it is put
	 * into the intent.
	 */
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		allActivity.add(this);
		setContentView(R.layout.credit_card_activity);
		initView();
	}

	/**
	 * Must run after setContentView, since every findViewById here looks in the inflated
	 * credit_card_activity layout.
	 */
	private void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		img_djsq = (ImageView) findViewById(R.id.img_djsq);
		img_pfdjsq = (ImageView) findViewById(R.id.img_pfdjsq);
		img_sqdl = (ImageView) findViewById(R.id.img_sqdl);
		img_djsq.setOnClickListener(this);
		img_pfdjsq.setOnClickListener(this);
		img_sqdl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any exception raised while building or starting the web screen is printed and swallowed,
		// so the user simply stays on this screen.
		try {
			switch (v.getId()) {
			case R.id.btn_back:
				CreditCardActivity.this.finish();
				break;
			case R.id.img_djsq:
				Intent i= new Intent(CreditCardActivity.this,WebViewActivity.class);
				url = "https://creditcard.cmbc.com.cn/wsv2/?enstr=ZCiiTP%2flbbdwti3WheuW8KrnaBQnVosGaa9IfwMyZg61ru6Peghq9zKG%2bYSSy8YIjgO5%2bQgvrOFi4JeZaZlIM5IOvGP42YityiKkzcxVrOClCGd96rzVA2WbIKEWteSwEwQ2LwCebqDadzzKYJwHc5imssyEGswRyvCIAtQbqrAi2wL4pK6prR13FQkdyQxRg9i0bEwM9%2fMxCL32eRe5ii8Iglrkw4FYnHGIaDibZ%2b75mLzWclF4A7Xj9HICa96Y7ndpzy0tQ9AsdhxRBVEug1UufwOBbBdOh15DmupWkf%2ff0cJ0UaY%2bDa1q56jM4nw%2f1TaxP5toxxJzE9dEl1KjMg%3d%3d";
				i.putExtra("url", url);
				i.putExtra("title", "民生银行");
				startActivity(i);
				break;
			case R.id.img_pfdjsq:
				Intent ii= new Intent(CreditCardActivity.this,WebViewActivity.class);
				url = "https://ecentre.spdbccc.com.cn/creditcard/indexActivity.htm?data=P1801161653463298752";
				ii.putExtra("url", url);
				ii.putExtra("title", "浦发银行");
				startActivity(ii);
				break;
			case R.id.img_sqdl:
				Intent iii= new Intent(CreditCardActivity.this,WebViewActivity.class);
				url = "https://ecentre.spdbccc.com.cn/creditcard/zgdm2.htm?channel=1&openId=123&groupId=1211";
				iii.putExtra("url", url);
				iii.putExtra("title", "浦发代理人");
				startActivity(iii);
				break;
			default:

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

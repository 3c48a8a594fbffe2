/*
 * Transfer hub screen. It registers itself in allActivity, then maps a back button and four
 * tappable views either to finish() or to starting TurnOutMoney1Activity, ReceivablesActivity,
 * ScanningActivity or TransferRecordAcitivty.
 */
package cn.dalmerix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * 我的转账 转入转账
 */

public class MyToZhuanZhangActivity extends BaseActivity implements
		View.OnClickListener {

	private Button btn_back;
	private ImageView img_sjhzz;// 手机号转账
	private ImageView img_erweima;// 二维码
	private ImageView img_saoyisao;// 扫一扫

	private Button btn_zhuanzhangjl;// 转账记录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Puts this screen in the allActivity list inherited from BaseActivity before its layout
		// is set.
		allActivity.add(this);
		setContentView(R.layout.myto_zhuanzhang_layout);
		initView();
	}

	private void initView() {
		btn_back = (Button) this.findViewById(R.id.btn_back);
		img_sjhzz = (ImageView) this.findViewById(R.id.img_sjhzz);
		img_erweima = (ImageView) this.findViewById(R.id.img_erweima);
		img_saoyisao = (ImageView) this.findViewById(R.id.img_saoyisao);

		btn_zhuanzhangjl = (Button) this.findViewById(R.id.btn_zhuanzhangjl);

		btn_back.setOnClickListener(this);
		img_sjhzz.setOnClickListener(this);
		img_erweima.setOnClickListener(this);
		img_saoyisao.setOnClickListener(this);

		btn_zhuanzhangjl.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Any exception from a click is caught and only logged, so a failed launch leaves the user
		// on this screen with no message.
		try {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.img_sjhzz:
				// These intents carry no extras, so each target screen starts with nothing passed
				// from here.
				Intent intent4 = new Intent(this, TurnOutMoney1Activity.class);
				startActivity(intent4);
				break;
			case R.id.img_erweima:
				Intent intent3 = new Intent(this, ReceivablesActivity.class);
				startActivity(intent3);
				break;
			case R.id.img_saoyisao:
				Intent intent2 = new Intent(this, ScanningActivity.class);
				startActivity(intent2);
				break;
			case R.id.btn_zhuanzhangjl:// 转账记录
				Intent intent5 = new Intent(this, TransferRecordAcitivty.class);
				startActivity(intent5);
				break;

			default:
				break;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

/*
 * Shows the merchant's saved bank cards and lets the user add or remove them. init reads merId
 * from sp and calls getJsCardInfo, which posts it to the card-list endpoint. The OkHttp callback
 * runs off the UI thread, so it only fills listInfos and posts a code to handler; handler then
 * runs addCard or shows an error on the main thread. addCard rebuilds one row per card, and each
 * row's delete button asks for confirmation and calls deleteCard, whose success path reloads the
 * list. The progress dialog is shown before each request and cancelled in each of the four codes
 * handler acts on.
 */
package cn.dalmerix;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalmerix.util.CommUtil;
import cn.dalmerix.view.CustomDialog;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CardManagerActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Same object as this, kept so the anonymous listeners and dialog builders can pass the
	 * activity as their context.
	 */
	private CardManagerActivity cardManagerActivity;
	private LinearLayout card_items_layout;
	private View deleteView;
	private Button mBack;
	private ImageView mImgAddCad;
	private boolean flag = false;
	/**
	 * Cards from the last list response. It is replaced with a fresh empty list at the start of
	 * each load and read by addCard only after message 1 arrives.
	 */
	private List<JSCardInfo> listInfos;
	/**
	 * Merchant id sent with both the list and the delete requests; it is an empty string when sp
	 * holds no "merId".
	 */
	private String merId;
	private String[] liqCardIdArr = null;
	private String[] openBankNameArr = null;
	private String[] openAcctIdArr = null;
	private String[] openAcctNameArr = null;
	private String[] openBankIdArr = null;
	private String[] isDefaultArr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_manager);
		allActivity.add(this);
		// Must run after setContentView, since init looks up views in that layout.
		init();
	}

	// 初始化
	private void init() {
		cardManagerActivity = this;
		mBack = (Button) findViewById(R.id.back);
		card_items_layout = (LinearLayout) findViewById(R.id.card_items_layout);
		mImgAddCad = (ImageView) findViewById(R.id.img_add_card);
		mBack.setOnClickListener(this);
		mImgAddCad.setOnClickListener(this);
		merId = sp.getString("merId", "");
		getJsCardInfo();
	}

	/**
	 * Created on the main thread, so messages posted from the OkHttp callbacks are handled there,
	 * where views and dialogs may be touched. Codes: 0 is a network failure, 1 means the list is
	 * loaded, 2 means the delete succeeded, and 3 means the delete was rejected, with the server
	 * text in obj.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					Toast.makeText(CardManagerActivity.this, "网络异常，请稍后重试",
							Toast.LENGTH_SHORT).show();
					dialog.cancel();
					break;
				case 1:
					// 显示卡列表
					addCard();
					// 加载完毕
					dialog.cancel();
					break;
				case 2:
					dialog.cancel();
					CustomDialog.Builder builder = new CustomDialog.Builder(
							cardManagerActivity);
					builder.setMessage("删除成功！");
					// The list is reloaded only after the user acknowledges the success message,
					// so the removed card disappears at that point.
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							getJsCardInfo();
						}
					});
					builder.create().show();
					break;
				case 3:
					dialog.cancel();
					Toast.makeText(CardManagerActivity.this, (String) msg.obj,
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};

	// 数据加载
	private void getJsCardInfo() {
		// Shows the dialog, resets listInfos, then posts merId asynchronously; the method returns
		// before any response arrives.
		dialog.setMessage("数据加载中...");
		dialog.show();
		// Resetting before the request means a body of "]" leaves an empty list, and addCard then
		// draws no rows.
		listInfos = new ArrayList<JSCardInfo>();
		OkHttpClient client = new OkHttpClient();
		String url = "https://api.cardpay.example/tools/payapi.ashx?action=GetSaveBandCardList";
		FormBody body = new FormBody.Builder().add("merId", merId).build();
		Request request = new Request.Builder().url(url).post(body).build();
		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Call arg0, Response response)
					throws IOException {
				String result = response.body().string();
				// A body that is exactly "]" is not parsed, and any other body goes to fastjson as
				// a JSCardInfo array. Message 1 is sent in both cases.
				if (!"]".equals(result)) {
					listInfos = JSON.parseArray(result, JSCardInfo.class);
					Log.e("result", listInfos.toString());
				}
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				handler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent = null;
			switch (v.getId()) {
				case R.id.back:
					finish();
					break;
				case R.id.img_add_card:
					intent = new Intent(cardManagerActivity,
							AddCardActivity.class);
					// Request code 1000 is the one onActivityResult checks for.
					startActivityForResult(intent, 1000);
					break;
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when request 1000 comes back with result code 1; any other result leaves
		// the current rows in place.
		if (requestCode == 1000 && resultCode == 1) {
			/*
			 * 如果是从绑定银行卡跳过来的 请求获取最新银行卡列表
			 */
			dialog.dismiss();

			getJsCardInfo();
		}
	};

	// 显示卡列表
	private void addCard() {
		// Clearing first makes a reload replace the rows instead of appending to them.
		card_items_layout.removeAllViews();
		for (int i = 0; i < listInfos.size(); i++) {
			// 导入自定义的ITEM布局
			View view = View.inflate(this, R.layout.layout_addcard_item, null);
			final JSCardInfo infos = listInfos.get(i);
			// Captured per iteration, so the delete confirmation for this row removes this card
			// and not the last one the loop visited.
			final String id = listInfos.get(i).getId();
			// 得到删除按钮
			LinearLayout tv_card_delete = (LinearLayout) view
					.findViewById(R.id.tv_card_delete);
			// 得到分割后的卡号
			final String spacedBankAcctId = infos.getBankAcctId().replaceAll(
					"\\d{4}(?!$)", "$0 ");
			final TextView tv_cardNo = (TextView) view.findViewById(R.id.tv_cardNo);
			// 设置点击监听器
			tv_cardNo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Each tap toggles the selection. When selected, the row shows the full number
					// grouped in fours, e.g. "1234567812345678" becomes "1234 5678 1234 5678",
					// because the lookahead skips a group that ends the string. When unselected,
					// it goes back to the CommUtil.addBarToBankCardNo form.
					tv_cardNo.setSelected(!tv_cardNo.isSelected());
					if (tv_cardNo.isSelected()) {
						tv_cardNo.setText(spacedBankAcctId);
					} else {
						tv_cardNo.setText(CommUtil.addBarToBankCardNo(infos
								.getBankAcctId()));
					}
				}
			});

			TextView tv_card_name = (TextView) view
					.findViewById(R.id.tv_card_name);
			TextView tvCardDefault = (TextView) view
					.findViewById(R.id.tv_card_default);
			RelativeLayout card_name_layout = (RelativeLayout) view
					.findViewById(R.id.card_name_layout);
			// 设置账户名称
			tv_card_name.setText(infos.getBankAcctName());
			// 设置卡号
			tv_cardNo.setText(CommUtil.addBarToBankCardNo(infos.getBankAcctId()));
			// 根据银行卡的ID的来加载相应的背景图片
			if (infos.getBankId().equals("boc")) {
				// Picks the row background by bank id. An id not in this chain gets no
				// setBackgroundResource call, so the inflated layout keeps its own background.
				card_name_layout.setBackgroundResource(R.drawable.bg_zhongguo);
			} else if (infos.getBankId().equals("bankofbj")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_beijing);
			} else if (infos.getBankId().equals("cmb")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_zhaoshang);
			} else if (infos.getBankId().equals("icbc")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_gongshang);
			} else if (infos.getBankId().equals("ccb")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_jianshe);
			} else if (infos.getBankId().equals("ecitic")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_zhongxing);
			} else if (infos.getBankId().equals("abc")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_nongye);
			} else if (infos.getBankId().equals("cebbank")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_guangda);
			} else if (infos.getBankId().equals("cmbc")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_mingsheg);
			} else if (infos.getBankId().equals("psbc")) {
				card_name_layout
						.setBackgroundResource(R.drawable.bg_yzchuxu);
			} else if (infos.getBankId().equals("hxb")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_huaxia);
			} else if (infos.getBankId().equals("spdb")) {
				card_name_layout
						.setBackgroundResource(R.drawable.bg_pufa);
			} else if (infos.getBankId().equals("cib")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_xingye);
			} else if (infos.getBankId().equals("pingan")) {
				card_name_layout
						.setBackgroundResource(R.drawable.bg_pingan);
			} else if (infos.getBankId().equals("cgbchina")) {
				card_name_layout
						.setBackgroundResource(R.drawable.bg_guangfa);
			} else if (infos.getBankId().equals("bankofsh")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_shanghai);
			} else if (infos.getBankId().equals("bankcomm")) {
				card_name_layout
						.setBackgroundResource(R.drawable.bg_jiaotong);
			} else if (infos.getBankId().equals("sdbc")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_sdbc);
			} else if (infos.getBankId().equals("gzcb")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_gzcb);
			} else if (infos.getBankId().equals("hzbank")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_hzbank);
			} else if (infos.getBankId().equals("jsbchina")) {
				card_name_layout
						.setBackgroundResource(R.drawable.bg_jsbchina);
			} else if (infos.getBankId().equals("nbcb")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_nbcb);
			} else if (infos.getBankId().equals("wzcb")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_wzcb);
			} else if (infos.getBankId().equals("njcb")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_njcb);
			} else if (infos.getBankId().equals("srcb")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_srcb);
			} else if (infos.getBankId().equals("citibank")) {
				card_name_layout
						.setBackgroundResource(R.drawable.bg_citibank);
			} else if (infos.getBankId().equals("shanxinj")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_shanxinj);
			}
			// 设置删除监听
			tv_card_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The "否" button is wired as the positive button and only closes the dialog;
					// "是" is the negative button and starts the delete.
					CustomDialog.Builder builder = new CustomDialog.Builder(
							cardManagerActivity);
					builder.setMessage("您确定删除该银行卡吗？");
					builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
						// Stores the row and sends this row's id to deleteCard. The row is not
						// removed here; the whole list is rebuilt after message 2.
						public void onClick(DialogInterface dialog, int which) {
							deleteView = view;
							// 请求删除数据
							deleteCard(id);
							dialog.dismiss();
						}
					});
					builder.create().show();
				}
			});
			// Rows are appended in listInfos order.
			card_items_layout.addView(view);
		}
	}

	// 删除卡
	private void deleteCard(String id) {
		// Posts merId and the card id. Any body containing "ok" counts as success (message 2);
		// otherwise the raw body is passed as the message 3 text, and a transport failure sends 0.
		dialog.setMessage("正在删除此卡...");
		dialog.show();
		OkHttpClient client = new OkHttpClient();
		String url = "https://api.cardpay.example/tools/payapi.ashx?action=RemoveSaveBandCard";
		FormBody body = new FormBody.Builder().add("merId", merId)
				.add("id", id).build();
		Request request = new Request.Builder().url(url).post(body).build();
		client.newCall(request).enqueue(new Callback() {

			@Override
			public void onResponse(Call arg0, Response response)
					throws IOException {
				String result = response.body().string();
				if (result.contains("ok")) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendMessage(handler.obtainMessage(3, result));
				}
			}

			@Override
			public void onFailure(Call arg0, IOException arg1) {
				handler.sendEmptyMessage(0);
			}
		});
	}
}

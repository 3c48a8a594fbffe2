/*
 * Lists the merchant's bound bank cards, fetched from a remote payment API, and lets the user add
 * or delete them. refresh posts the merchant id from the sp preferences, parses the JSON reply
 * into listInfos on an OkHttp worker thread, then signals the main-thread handler with a message
 * code; code 1 rebuilds the card rows through addCard. Deleting goes through a confirmation
 * dialog, then deleteCard, then code 2, whose confirm button calls refresh again. Returning from
 * AddCreditCard with result code 1 also reloads. One ProgressDialog is shown before each request
 * and cancelled under each of the four message codes.
 */
package cn.dalmerix;

import android.app.ProgressDialog;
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

import cn.dalmerix.entity.CreditCardInfo;
import cn.dalmerix.util.CommUtil;
import cn.dalmerix.util.DBManagerUtil;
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

public class CreditCardManagerActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mBack;
	private ImageView mImgAddCad;
	/**
	 * Always this activity; used as the Context inside anonymous listeners, where a bare `this`
	 * would mean the listener.
	 */
	private CreditCardManagerActivity CCManager;
	private LinearLayout card_items_layout;
	private List<CreditCardInfo> listInfos;
	private DBManagerUtil DBUtil=new DBManagerUtil(this);
	/**
	 * Shared by refresh and deleteCard; each resets the message before showing it.
	 */
	protected ProgressDialog dialog;
	private String merId;
	private boolean flag=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_credit_card_manager);
		dialog = new ProgressDialog(this,
				android.R.style.Theme_DeviceDefault_Light_Panel);
		dialog.setCanceledOnTouchOutside(false);
		init();
	}

	private void init() {
		// Falls back to an empty string when no merId is stored, and that value is sent unchanged
		// in every request.
		merId = sp.getString("merId","");
		CCManager = this;
		mBack = (Button) findViewById(R.id.back);
		card_items_layout = (LinearLayout) findViewById(R.id.card_items_layout);
		mImgAddCad = (ImageView) findViewById(R.id.img_add_card);
		mBack.setOnClickListener(this);
		mImgAddCad.setOnClickListener(this);
		refresh();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.back:
				CreditCardManagerActivity.this.finish();
				break;
			case R.id.img_add_card:
				Intent intent = new Intent(CCManager, AddCreditCard.class);
				// Request code 1000 is what onActivityResult checks before reloading the list.
				startActivityForResult(intent, 1000);
				break;
			default:

				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void refresh(){
		dialog.setMessage("数据加载中...");
		dialog.show();
		// Reset before the call, so a reply of "]" leaves it empty and code 1 then clears every
		// row; a failed call sends code 0 instead, so the rows already shown stay.
		listInfos=new ArrayList<CreditCardInfo>();
		 String path = "https://api.paygate.example/tools/payapi.ashx?action=getbandCardlist";
		 OkHttpClient client = new OkHttpClient();
		  FormBody body = new FormBody.Builder()
					.add("merId", merId)
					.build();
			Request request = new Request.Builder()
				.url(path)
				.post(body)
				.build();
			// Callbacks run on an OkHttp worker thread, so no view is touched here; results reach
			// the UI only through handler messages.
			client.newCall(request).enqueue(new Callback() {
				
				@Override
				public void onResponse(Call arg0, Response response) throws IOException {
					String result=response.body().string();
					// A non-2xx status or an empty body counts as a network error and shows the
					// toast under code 0.
					if (!response.isSuccessful() || "".equals(result)) {
						handler.sendEmptyMessage(0);
						return;
					}
					// A reply of exactly "]" means no cards and skips parsing; any other text is
					// parsed as a JSON array of CreditCardInfo.
					if(!"]".equals(result)){
						listInfos=JSON.parseArray(result, CreditCardInfo.class);
					}
					handler.sendEmptyMessage(1);
				}
				
				@Override
				public void onFailure(Call arg0, IOException arg1) {
					handler.sendEmptyMessage(0);
				}
			});
	}
	 /**
	  * Built during field initialisation on the main thread, so handleMessage runs there: 0 is a
	  * network error, 1 a loaded list, 2 a successful delete, 3 a refused delete with the server
	  * text in msg.obj.
	  */
	 private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					Toast.makeText(CreditCardManagerActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT)
					.show();
					dialog.cancel();
					break;
				case 1:
					addCard();
					dialog.cancel();
					break;
				case 2:
					dialog.cancel();
					final CustomDialog.Builder builder1 = new CustomDialog.Builder(CreditCardManagerActivity.this);
					builder1.setMessage("删除成功！");
					builder1.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();	
							// The list reloads only after the user confirms the success dialog, so
							// the deleted row stays visible until then.
							refresh();
						}
					});
					builder1.create().show();
					break;
				case 3:
					dialog.cancel();
					Toast.makeText(CreditCardManagerActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
		
		/**
		 * Only request 1000 with result code 1 reloads; any other result, such as a cancelled add,
		 * is just logged.
		 */
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			Log.i("添加信用卡页的返回码", resultCode+"");
			if(requestCode ==1000 && resultCode ==1){
				refresh();
			}
		};
	private void addCard() {
		// Clears the rows from the previous load so repeated refreshes do not duplicate cards.
		card_items_layout.removeAllViews();
		for (int i = 0; i < listInfos.size(); i++) {
			View view = View.inflate(CCManager, R.layout.layout_addcard_item2,
					null);
            final CreditCardInfo infos=listInfos.get(i);
		    // Captured per row so that row's delete button removes its own card.
		    final String id=listInfos.get(i).getId();	
		    final LinearLayout tv_card_delete = (LinearLayout) view.findViewById(R.id.tv_card_delete);
			final TextView tv_cardNo = (TextView) view.findViewById(R.id.tv_cardNo);
			// insert a space after every group of four digits
			final String spacedCardNo=infos.getBankAcctId().replaceAll("\\d{4}(?!$)", "$0 ");
			TextView tv_card_name=(TextView) view.findViewById(R.id.tv_card_name);
			TextView tv_card_default=(TextView) view.findViewById(R.id.tv_card_default);
			RelativeLayout card_name_layout=(RelativeLayout) view.findViewById(R.id.card_name_layout);
			tv_card_name.setText(infos.getBankAcctName());
			// Starts in the form produced by CommUtil.addBarToBankCardNo; tapping the number
			// switches between that and the spaced form.
			tv_cardNo.setText(CommUtil.addBarToBankCardNo(infos.getBankAcctId()));
			tv_cardNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The selected state serves as the toggle flag: the first tap shows
					// spacedCardNo, for example 1234567812345678 as "1234 5678 1234 5678", with no
					// trailing space because the lookahead skips a group that ends the string; the
					// next tap restores the first form.
					tv_cardNo.setSelected(!tv_cardNo.isSelected());
					if(tv_cardNo.isSelected()){
						tv_cardNo.setText(spacedCardNo);
					}else{	
						tv_cardNo.setText(CommUtil.addBarToBankCardNo(infos.getBankAcctId()));
					}
				}
			});
			tv_card_default.setText(CommUtil.f_default(infos.getIsDefault()));
			// Background is chosen by comparing bankId against fixed bank codes; a code not listed
			// keeps the layout's own background.
			if (infos.getBankId().equals("boc")) {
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
				card_name_layout.setBackgroundResource(R.drawable.bg_yzchuxu);
			} else if (infos.getBankId().equals("hxb")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_huaxia);
			} else if (infos.getBankId().equals("spdb")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_pufa);
			} else if (infos.getBankId().equals("cib")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_xingye);
			} else if (infos.getBankId().equals("pingan")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_pingan);
			} else if (infos.getBankId().equals("cgbchina")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_guangfa);
			} else if (infos.getBankId().equals("bankofsh")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_shanghai);
			} else if (infos.getBankId().equals("bankcomm")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_jiaotong);
			}else if (infos.getBankId().equals("sdbc")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_sdbc);
			}else if (infos.getBankId().equals("gzcb")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_gzcb);
			}else if (infos.getBankId().equals("hzbank")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_hzbank);
			}else if (infos.getBankId().equals("jsbchina")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_jsbchina);
			}else if (infos.getBankId().equals("nbcb")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_nbcb);
			}else if (infos.getBankId().equals("wzcb")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_wzcb);
			}else if (infos.getBankId().equals("njcb")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_njcb);
			}else if (infos.getBankId().equals("srcb")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_srcb);
			}else if (infos.getBankId().equals("citibank")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_citibank);
			}else if (infos.getBankId().equals("shanxinj")) {
				card_name_layout.setBackgroundResource(R.drawable.bg_shanxinj);
			}
			// The default card ("Y") gets no delete control.
			if ("Y".equals(infos.getIsDefault())) {
				tv_card_delete.setVisibility(View.GONE);
			}
			tv_card_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					final CustomDialog.Builder builder1 = new CustomDialog.Builder(CCManager);
					builder1.setMessage("您确定删除该银行卡吗？");
					// Buttons are added only for non-default cards: the positive slot carries "否"
					// and only closes the dialog, while the negative slot carries "是" and deletes.
					if (!"Y".equals(infos.getIsDefault())) {
						builder1.setPositiveButton("否", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();	
							}
						});
						builder1.setNegativeButton("是", new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();	
								deleteCard(id);
							}
						});}
					builder1.create().show();
				}
			});
			// Rows are appended in the order the server returned the cards.
			card_items_layout.addView(view);
		}
	}
	/**
	 * Posts merId with the card id to the remove action; the outcome reaches the UI only through
	 * handler codes 2, 3 or 0.
	 */
	private void deleteCard(String id) {
		dialog.setMessage("正在删除此卡...");
		dialog.show();
		OkHttpClient client = new OkHttpClient();
		String path = "https://api.paygate.example/tools/payapi.ashx?action=removeBankCard";
		FormBody body = new FormBody.Builder()
				.add("merId", merId)
				.add("id", id)
				.build();
		Request request = new Request.Builder()
			.url(path)
			.post(body)
			.build();
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onResponse(Call arg0, Response response) throws IOException {
				String result=response.body().string();
				// A plain substring test, so any reply containing "ok" anywhere counts as success;
				// any other text is shown as a toast under code 3.
				if (result.contains("ok")) {
					handler.sendEmptyMessage(2);
				} else {
					handler.sendMessage(handler.obtainMessage(3, result));
				}
			}
			
			@Override
			public void onFailure(Call arg0, IOException arg1) {
				// A transport failure reuses code 0, the same network-error toast as refresh.
				handler.sendEmptyMessage(0);
			}
		});
	}

}

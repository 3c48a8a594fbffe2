/*
 * Runs a card payment step. It loads the given URL in a WebView and takes merId, transSeqId and
 * credNo from the query string of each finished page. Meanwhile a background task fetches the
 * merchant's bound cards into a spinner. Picking a spinner entry copies that card's fields into
 * this activity's fields. Submit then posts those fields, plus the three URL values, as a form to
 * the pay endpoint. An empty "text-center" element in the returned HTML leads on to
 * Member2Activity; otherwise its text is shown in a dialog, and an added card reloads the list.
 */
package cn.dalmerix;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalmerix.entity.CreditCardInfo;
import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.CheckBankUtil;
import cn.dalmerix.util.Constants;
import cn.dalmerix.view.CustomDialog;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class PayForHM extends BaseActivity implements View.OnClickListener {

	/**
	 * These card fields stay null until onItemSelected fires with a position inside
	 * CreditCardListInfos; next() puts them into the form body as they stand.
	 */
	private String showValue, bankAcctId, bankAcctName, expDate, cvv2,
			 legalCertNo, bankMobile, bankId,
			content;
	private TextView tv_sign, tv_title, tv_addCredit, tv_money;
	private Button btn_next, btn_back;
	private String loadurl;
	protected ProgressDialog dialog;
	/**
	 * merIdd comes from the launching intent and drives the card query. merId, transSeqId and
	 * credNo are set only by onPageFinished, and they gate the submit button.
	 */
	private String merIdd, merId, transSeqId, credNo;
	/**
	 * gateId is the filter passed to CheckBankUtil and the extra handed to AddCreditCard; all
	 * three values are also sent in the payment form.
	 */
	private String sysId = "2000000400", gateId = "reapalx", appId = Constants.appId;
	private Spinner spinner_credit_card;
	private List<String> creditCardList = new ArrayList<String>();
	/**
	 * Each doInBackground run replaces this with a new list. Spinner positions index into it, so
	 * its order must match creditCardList entry for entry.
	 */
	private List<CreditCardInfo> CreditCardListInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_for_hm);

		// This one dialog is shared by the query task, next() and the handler, which show or
		// cancel it in turn.
		dialog = new ProgressDialog(this,
				android.R.style.Theme_DeviceDefault_Light_Panel);
		dialog.setCanceledOnTouchOutside(false);// 点击进度框外部不可取消
		init();
	}

	private void init() {

		Intent intent = this.getIntent();
		loadurl = intent.getStringExtra("url");
		showValue = intent.getStringExtra("showValue");
		merIdd = intent.getStringExtra("merId");
		String title = intent.getStringExtra("title");

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(title);
		// The WebView is created in code and used only to follow the URL and read the query
		// parameters of each page that finishes loading.
		WebView weView = new WebView(this);
		Log.e("url", loadurl);

		weView.loadUrl(loadurl);
		weView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.e("返回的url", url);
				// 从跳转后的url参数中取商户号、交易流水号和凭证号
				Uri uri = Uri.parse(url);
				// Each finished page overwrites all three values, so the last page wins. A page
				// lacking a parameter sets that field back to null, which blocks submit again; a
				// non-hierarchical URI leaves the values unchanged.
				if (uri.isHierarchical()) {
					merId = uri.getQueryParameter("merId");
					transSeqId = uri.getQueryParameter("transSeqId");
					credNo = uri.getQueryParameter("credNo");
				}
			}
		});
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_addCredit = (TextView) findViewById(R.id.tv_addcredit);
		tv_addCredit.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_submit);
		btn_next.setOnClickListener(this);
		tv_money = (TextView) findViewById(R.id.tv_showvalue);
		spinner_credit_card = (Spinner) findViewById(R.id.spinner_credit_card);
		tv_money.setText(showValue);
		// 查询已绑定的银行卡信息
		QueryMerInfoTask1 queryMerInfoTask = new QueryMerInfoTask1();
		queryMerInfoTask.execute(merIdd);
	}

	class QueryMerInfoTask1 extends
			AsyncTask<String, Integer, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {
			dialog.setMessage("获取数据中...");
			dialog.show();

		}
 
		 
		@Override
		protected   HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> returnMap = new HashMap<String, String>();
			CreditCardListInfos = new ArrayList<CreditCardInfo>();
			try {
 
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[0]);
				String req_url = "https://api.example/tools/payapi.ashx?action=getbandCardlist";
				String returnStr = HttpRequest.getResponse(req_url, map);
				// A response of exactly "]" is treated as no cards, so parsing is skipped and the
				// list stays empty.
				if ("]".equals(returnStr))
					return returnMap;
				List<CreditCardInfo> parseList = JSON.parseArray(returnStr,CreditCardInfo.class);
				for (int i = 0; i < parseList.size(); i++) {
					// Only cards for which checkSupport returns false for gateId are kept. Parse
					// order is preserved, so spinner positions line up with the list.
					if (!CheckBankUtil.checkSupport(PayForHM.this, gateId,parseList.get(i).getBankId())) {
						CreditCardListInfos.add(parseList.get(i));
					}
				}
			} catch (Exception e) {
				// On any exception, code 0 cancels the dialog and shows the network toast.
				// onPostExecute still runs with whatever cards were added before the failure.
				handler.sendEmptyMessage(0);
			}
			return returnMap;
		}

 
		@Override
		protected void onPostExecute(HashMap<String, String> result) {// 更新UI
			dialog.cancel();

			creditCardList.clear();
			// 处理成结构集合，返回给spinner加载显示
			for (CreditCardInfo c : CreditCardListInfos) {
				// Every account number needs at least four characters here. For example,
				// "6225880112345678" is shown as the bank name followed by "5678".
				String cardLastFour = c.getBankAcctId().substring(
						c.getBankAcctId().length() - 4);
				creditCardList
						.add(c.getBankName() + " " + cardLastFour);

			}
			// With no cards, one placeholder entry is shown. Its position 0 is not below the empty
			// list's size, so onItemSelected copies nothing; next() recognises the placeholder by
			// its text.
			if (creditCardList.size() == 0) {
				creditCardList.add("请先添加信用卡");
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					PayForHM.this, android.R.layout.simple_spinner_item,
					creditCardList);
			// 为适配器设置下拉列表下拉时的菜单样式。
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// 将适配器添加到下拉列表上
			spinner_credit_card.setAdapter(adapter);
			// 响应菜单被选中
			spinner_credit_card
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int pos, long id) {
							// 获取选定的卡信息
							if (pos < CreditCardListInfos.size()) {
								bankId = CreditCardListInfos.get(pos)
										.getBankId().trim();// 银行Id
								bankAcctId = CreditCardListInfos.get(pos)
										.getBankAcctId().trim();// 绑定的银行卡号
								bankAcctName = CreditCardListInfos.get(pos)
										.getBankAcctName().trim();// 姓名
								expDate = CreditCardListInfos.get(pos)
										.getExpDate().trim();// 有效期
								cvv2 = CreditCardListInfos.get(pos).getCvv2()
										.trim();// 安全码
								legalCertNo = CreditCardListInfos.get(pos)
										.getLegalCertNo().trim();// 身份证号
								bankMobile = CreditCardListInfos.get(pos)
										.getBankMobile().trim();// 预留手机号
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							// Losing the selection reuses code 0, so the network error toast
							// appears.
							handler.sendEmptyMessage(0);
							 
						}
					});

			 
		}
	}

	// 添加银行卡，刷新数据
	private void reflash() {
		QueryMerInfoTask1 queryMerInfoTask = new QueryMerInfoTask1();
		queryMerInfoTask.execute(merIdd);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("添加卡到服务器的返回码", resultCode+"");
		// Only request code 1000, from the add-card screen, with result code 1 reloads the card
		// list.
		if (requestCode == 1000 && resultCode == 1) {
			reflash();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			// Submit waits until onPageFinished has delivered all three URL values, whatever card
			// is chosen.
			if (merId == null || transSeqId == null || credNo == null) {
				Toast.makeText(PayForHM.this, "稍等片刻，还有个数据没获取到...",
						Toast.LENGTH_SHORT).show();
				break;
			}
			next();
			break;
		case R.id.tv_addcredit:
			Intent intent = new Intent(PayForHM.this, AddCreditCard.class);
			intent.putExtra("gateId", gateId);
			startActivityForResult(intent, 1000);
			break;
		}
	}

	private void next() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		// getSelectedItem returns the displayed string, so a match with the placeholder means
		// there is no real card to pay with.
		if ("请先添加信用卡".equals(spinner_credit_card.getSelectedItem())) {
			builder.setMessage("请先添加信用卡");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			builder.create().show();
		} else {
	 
			dialog.setMessage("加载中...");
			dialog.show();
		 
			 final OkHttpClient client = new OkHttpClient();
	            // The body is built by concatenating the values in a fixed field order and
	            // declared as gb2312 form data; paySrc is always sms.
	            RequestBody body = RequestBody.create( MediaType.parse("application/x-www-form-urlencoded;charset=gb2312"),"bankId="+bankId+"&bankAcctId="+bankAcctId+"&bankAcctName="+bankAcctName+"&cvv2="+cvv2+"&expDate="+expDate+"&legalCertNo="+legalCertNo+"&bankMobile="+bankMobile+"&merId="+merId+"&transSeqId="+transSeqId+"&credNo="+credNo+"&paySrc=sms&gateId="+gateId+"&sysId="+sysId+"&appId="+appId);
	            final Request request = new Request.Builder()
	                    .url("https://pay.example/mobile/ss/doPayCardInfo.do")
	                    .post(body)
	                    .build();
	            // The callback runs on an OkHttp worker thread, so dialog and toast changes are
	            // sent through the handler. startActivity and finish are called directly from that
	            // thread.
	            client.newCall(request).enqueue(new Callback() {
					@Override
					public void onResponse(Call call, Response respone) throws IOException {
						String result=respone.body().string();
						if (!respone.isSuccessful()) {
							handler.sendEmptyMessage(0);
							return;
						}
						Document doc=Jsoup.parse(result);
						// text() joins the text of all matching elements. An empty result means
						// the page showed no message and is taken as success.
						content=doc.getElementsByClass("text-center").text();
						 if ("".equals(content)) {
								// Code 2 only cancels the progress dialog before the card and
								// transaction values are passed to Member2Activity.
								handler.sendEmptyMessage(2);
								Intent intent = new Intent();
								intent.putExtra("showValue", showValue);
								intent.putExtra("bankNumber", bankAcctId);
								intent.putExtra("userName", bankAcctName);
								intent.putExtra("phoneNumber", bankMobile);
								intent.putExtra("merId", merId);// 进第二步时
								intent.putExtra("transSeqId", transSeqId);
								intent.putExtra("credNo", credNo);
								intent.setClass(PayForHM.this,
										Member2Activity.class);
								startActivity(intent);
								finish();
							} else {
								// Code 1 carries the page's message text so the handler can show
								// it in a dialog on the UI thread.
								Message msg = new Message();
								msg.obj = content;
								msg.what = 1;
								handler.sendMessage(msg);
							}
						
					}
					
					@Override
					public void onFailure(Call call, IOException e) {
						handler.sendEmptyMessage(0);
						
					}
				});
			 
		}
	}

	/**
	 * Created without a Looper argument while the activity is built on the main thread, so
	 * handleMessage runs there. Code 0 gives the network toast, 1 shows the message dialog, and 2
	 * only cancels the progress dialog.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialog.cancel();
				Toast.makeText(PayForHM.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				dialog.cancel();
				String content = (String) msg.obj;
				CustomDialog.Builder builder = new CustomDialog.Builder(
						PayForHM.this);
				builder.setMessage(content);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.create().show();
				break;
			case 2:
				dialog.cancel();
				break;
			}
		}

	};
}

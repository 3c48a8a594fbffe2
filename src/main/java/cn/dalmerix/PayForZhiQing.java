/*
 * Runs the card-payment screen for an order passed in through the launching Intent. It loads the
 * merchant's credit cards and settlement cards from the backend, shows them in two spinners, and
 * posts the chosen card details to the payment gateway. At creation, and again after an add-card
 * screen returns result 1, gateId decides which of two AsyncTasks runs. Both tasks read the credit
 * cards and query the settlement cards, and after a successful query they call initThread with the
 * first settlement card id. Spinner listeners copy the selected card into fields that next() joins
 * into its form. Background work reports through the handler, where 0 shows a network error and
 * closes the screen, 1 hides the progress dialog and 3 shows a server message.
 */
package cn.dalmerix;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dalmerix.entity.Cardinfos;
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
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Acts as its own click listener for the back button, the submit button and the two add-card
 * links, and onClick dispatches on the view id.
 */
public class PayForZhiQing extends BaseActivity implements View.OnClickListener {
	/**
	 * One progress dialog serves both card loading and payment; it is shown in onPreExecute and
	 * next(), and closed through handler messages 0, 1 and 3 or directly when totalNum is 0.
	 */
	protected ProgressDialog dialog;

	private Button btn_back;
	private Button btn_next;

	private Spinner spinner_credit_card;// 信用卡spinner
	private Spinner spinner_jscard;// 结算卡spinner

	private List<JSCardInfo> JSCardListInfos;// 结算卡信息

	/**
	 * Order values read from the Intent in init; they are shown, put into the payment form and
	 * forwarded to SmsPayActivity.
	 */
	private String showValue;
	private String credNo;
	private String gateId;
	private String transSeqId;
	private String merId;

	/**
	 * Filled by the credit-card spinner listener from the chosen CreditCardInfo and read only by
	 * next() when it builds the payment form.
	 */
	private String bankId;// 信用卡_银行代码
	private String bankAcctId;// 信用卡_卡号
	private String bankAcctName;// 信用卡_卡主姓名
	private String expDate;// 信用卡_有效期
	private String cvv2;// 信用卡_安全码
	private String legalCertNo;// 信用卡_身份证
	private String bankMobile;// 信用卡_预留手机号
	private String remember = "Y";// 信用卡是否绑定到支付网关(默认是Y)

	/**
	 * Set either by the settlement spinner listener in QueryMerInfoTask1 or from the default card
	 * in QueryMerInfoTask2.onPostExecute.
	 */
	private String jsBankId;// 结算卡_银行代码
	private String jsBankAcctId;// 结算卡_卡号
	private String jsBankAcctName;// 结算卡_姓名

	private String sysId = "2000000400";// 系统标识
	private String appId = Constants.appId;// 应用ID
	private String paySrc = "nor";// 支付来源(默认nor：正常交易来源)

	/**
	 * Spinner labels; when no card is available each list holds a single placeholder string, which
	 * next() compares against to block payment.
	 */
	private List<String> creditCardList = new ArrayList<String>();
	private List<String> JSCardList = new ArrayList<String>();

	private TextView tv_money;
	private TextView tv_sign;
	private TextView tv_choose;

	private TextView tv_addCredit;
	private TextView tv_addJSCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_for_zhiqing);

		// Created before init so the task started there can show it in onPreExecute; touches
		// outside can't dismiss it, so only code closes it.
		dialog = new ProgressDialog(this,
				android.R.style.Theme_DeviceDefault_Light_Panel);
		dialog.setCanceledOnTouchOutside(false);

		init();
	}

	/**
	 * Reassigned by each query task's background thread and read by the spinner listeners; index i
	 * matches spinner position i because the labels are built from this list in the same order.
	 */
	private List<CreditCardInfo> CreditCardListInfos;// 信用卡信息
	/**
	 * Settlement cards from the backend liqCard query; QueryMerInfoTask2 reads isDefault here to
	 * pick the card shown, and both tasks take liqCardId from element 0.
	 */
	private List<Cardinfos> listInfos = new ArrayList<Cardinfos>();// 结算卡集合
	/**
	 * Must be set before initThread runs, because that method puts it into its request form.
	 */
	private String liqCardId;// 结算卡id

	private void init() {
		tv_choose = (TextView) findViewById(R.id.tv_choose);
		tv_sign = (TextView) findViewById(R.id.tv_sign);

		tv_addCredit = (TextView) findViewById(R.id.tv_addcredit);
		tv_addCredit.setOnClickListener(this);
		tv_addJSCard = (TextView) findViewById(R.id.tv_addjscard);
		tv_addJSCard.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_next = (Button) findViewById(R.id.btn_submit);
		btn_next.setOnClickListener(this);
		tv_money = (TextView) findViewById(R.id.tv_money);
		spinner_credit_card = (Spinner) findViewById(R.id.spinner_credit_card);

		spinner_jscard = (Spinner) findViewById(R.id.spinner_jscard);

		Intent intent = getIntent();
		showValue = intent.getStringExtra("showValue");
		credNo = intent.getStringExtra("credNo");
		gateId = intent.getStringExtra("gateId");
		transSeqId = intent.getStringExtra("transSeqId");
		merId = intent.getStringExtra("merId");
		tv_money.setText(showValue);

		// For gate eposhlbapj the settlement card is fixed: the spinner is disabled, its add link
		// hidden, and QueryMerInfoTask2 fills it with the backend's default card; other gates use
		// QueryMerInfoTask1 with a selectable list. Both get merId and card type J.
		if ("eposhlbapj".equals(gateId)) {
			tv_sign.setVisibility(View.VISIBLE);
			spinner_jscard.setEnabled(false);
			tv_choose.setText("*该通道不支持更改结算卡");
			tv_addJSCard.setVisibility(View.INVISIBLE);
			QueryMerInfoTask2 q2 = new QueryMerInfoTask2();
			q2.execute(merId, "J");
		} else {
			QueryMerInfoTask1 q1 = new QueryMerInfoTask1();
			q1.execute(merId, "J");
		}
	}

	/**
	 * Repeats init's gate choice so that a returning add-card screen reloads both spinners with
	 * the same kind of task used at start.
	 */
	private void reflash() {
		if ("eposhlbapj".equals(gateId)) {
			QueryMerInfoTask2 q2 = new QueryMerInfoTask2();
			q2.execute(merId, "J");
		} else {
			QueryMerInfoTask1 q1 = new QueryMerInfoTask1();
			q1.execute(merId, "J");
		}
	}

	/**
	 * Loads cards for gates other than eposhlbapj. doInBackground returns a map with respCode,
	 * respDesc and, for code 000, totalNum; onPostExecute turns that map and the card lists into
	 * spinner contents.
	 */
	class QueryMerInfoTask1 extends AsyncTask<String, Integer, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {
			dialog.setMessage("获取数据中...");
			dialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			// Handed to onPostExecute; codes 999 and 998 are set locally for a 999999 reply or for
			// any exception during the settlement query.
			HashMap<String, String> returnMap = new HashMap<String, String>();

			// 查询所有信用卡
			CreditCardListInfos = new ArrayList<CreditCardInfo>();
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[0]);
				String url = "https://api.card-service.example/tools/payapi.ashx?action=getbandCardlist";
				String responseStr = HttpRequest.getResponse(url, map);
				// A reply of exactly ] is taken as no cards and leaves the list empty without
				// parsing.
				if (!"]".equals(responseStr)) {
					CreditCardListInfos = JSON.parseArray(responseStr, CreditCardInfo.class);
					// Removes each card for which CheckBankUtil.checkSupport returns true for this
					// gateId. After a removal i becomes -1, so the loop's i++ restarts the scan at
					// index 0. With cards A, B, C where only B matches, B is removed and then A
					// and C are checked again.
					for (int i = 0; i < CreditCardListInfos.size(); i++) {
						boolean check = CheckBankUtil.checkSupport(PayForZhiQing.this, gateId,
								CreditCardListInfos.get(i).getBankId());
						if (check) {
							CreditCardListInfos.remove(i);
							i = -1;
						}
					}
				}
			} catch (Exception e) {
				// A failure here posts message 0, whose dialog finishes the activity, yet the
				// settlement query below still runs.
				handler.sendEmptyMessage(0);
			}

			// 获取结算卡
			JSCardListInfos = new ArrayList<JSCardInfo>();
			// The selectable settlement spinner is filled from this endpoint; any failure is
			// ignored and leaves the list empty, so the spinner shows its placeholder.
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[0]);
				String url = "https://api.card-service.example/tools/payapi.ashx?action=GetSaveBandCardList";
				String responseStr = HttpRequest.getResponse(url, map);
				if (!"]".equals(responseStr)) {
					JSCardListInfos = JSON.parseArray(responseStr, JSCardInfo.class);
				}
			} catch (Exception e) {
			}

			// 发送查询结算卡请求至后台系统
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// 合作商户号入参
				map.put("merId", params[0]);
				// 结算卡类型入参(J->结算卡)
				map.put("cardType", params[1]);

				// This backend query supplies the liqCardId used by initThread and the respCode
				// that onPostExecute checks.
				String requestUrl = Constants.server_host + Constants.server_queryLiqCard_url;
				String responseStr = HttpRequest.getResponse(requestUrl, map);
				// 返回"999999"表示网络异常
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
					return returnMap;
				} else {
					JSONTokener jsonParser = new JSONTokener(responseStr);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					String respCode = jsonObj.getString("respCode");
					String respDesc = jsonObj.getString("respDesc");

					returnMap.put("respCode", respCode);
					returnMap.put("respDesc", respDesc);

					// 返回处理结果标识码为"000"表示返回数据成功
					if (respCode.equals("000")) {
						// A totalNum that is not numeric throws here and is caught below, which
						// turns the result into code 998.
						int totalNum = Integer.parseInt(jsonObj.getString("totalNum"));
						returnMap.put("totalNum", jsonObj.getString("totalNum"));
						// 获取对应的结算卡信息入参(totalnum=0表示没有查到对应的结算卡)
						if (totalNum > 0) {
							JSONArray tempArray = jsonObj.getJSONArray("ordersInfo");
							listInfos = new ArrayList<Cardinfos>();
							for (int i = 0; i < tempArray.length(); i++) {
								JSONObject tempObj = tempArray.getJSONObject(i);
								Cardinfos infos = new Cardinfos(tempObj.getString("openAcctId"),
										tempObj.getString("openAcctName"), tempObj.getString("isDefault"),
										tempObj.getString("openBankId"), tempObj.getString("openBankName"),
										tempObj.getString("liqCardId"));
								listInfos.add(infos);
							}

							// Only the first card's liqCardId is used. initThread enqueues its
							// request and returns at once, so the progress dialog stays open until
							// that callback sends 1 or 0.
							if (listInfos.size() >= 1) {
								liqCardId = listInfos.get(0).getLiqCardId();
								initThread();
							}
							return returnMap;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");
			}
			return returnMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> resultMap) {
			// A code other than 000 goes to handler message 3, which closes progress and shows
			// respDesc; totalNum 0 closes progress here because initThread was never called. The
			// spinners are rebuilt in every case.
			if (!"000".equals(resultMap.get("respCode"))) {
				handler.sendMessage(handler.obtainMessage(3, resultMap.get("respDesc")));
			} else if ("0".equals(resultMap.get("totalNum"))) {
				dialog.cancel();
			}
			creditCardList.clear();
			for (CreditCardInfo c : CreditCardListInfos) {
				// The label is the bank name, a space and the last four characters of the account
				// id; for an id ending 5678 at bank X the label is "X 5678".
				String cardLastFour = c.getBankAcctId().substring(c.getBankAcctId().length() - 4);
				creditCardList.add(c.getBankName() + " " + cardLastFour);
			}

			// Placeholder entry; next() matches this exact text to refuse payment.
			if (creditCardList.size() == 0) {
				creditCardList.add("请先添加信用卡");
			}

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(PayForZhiQing.this,
					android.R.layout.simple_spinner_item, creditCardList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_credit_card.setAdapter(adapter);
			spinner_credit_card.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

					// Positions past the end of the list, such as the placeholder at 0 when the
					// list is empty, leave the earlier card fields unchanged.
					if (pos < CreditCardListInfos.size()) {

						bankId = CreditCardListInfos.get(pos).getBankId().trim();
						bankAcctId = CreditCardListInfos.get(pos).getBankAcctId().trim();
						bankAcctName = CreditCardListInfos.get(pos).getBankAcctName().trim();
						expDate = CreditCardListInfos.get(pos).getExpDate().trim();
						cvv2 = CreditCardListInfos.get(pos).getCvv2().trim();
						legalCertNo = CreditCardListInfos.get(pos).getLegalCertNo().trim();
						bankMobile = CreditCardListInfos.get(pos).getBankMobile().trim();

					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});

			// 结算卡
			JSCardList.clear();
			// The settlement spinner lists JSCardListInfos from GetSaveBandCardList, not listInfos
			// from the backend query.
			for (JSCardInfo c : JSCardListInfos) {
				String cardLastFour = c.getBankAcctId().substring(c.getBankAcctId().length() - 4);
				JSCardList.add(c.getBankName() + " " + cardLastFour);
			}

			if (JSCardList.size() == 0) {
				JSCardList.add("请先添加结算卡");
			}

			ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(PayForZhiQing.this,
					android.R.layout.simple_spinner_item, JSCardList);
			adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_jscard.setAdapter(adapter2);

			spinner_jscard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

					if (pos < JSCardListInfos.size()) {
						jsBankId = JSCardListInfos.get(pos).getBankId().trim();
						jsBankAcctId = JSCardListInfos.get(pos).getBankAcctId().trim();
						jsBankAcctName = JSCardListInfos.get(pos).getBankAcctName().trim();
						Log.e("jsBankId", jsBankId);
						Log.e("jsBankAcctId", jsBankAcctId);
						Log.e("jsBankAcctName", jsBankAcctName);
					}

				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		}
	}

	/**
	 * Loads cards for gate eposhlbapj, where the settlement card is fixed to the backend's
	 * default; unlike QueryMerInfoTask1 it does not call GetSaveBandCardList.
	 */
	class QueryMerInfoTask2 extends AsyncTask<String, Integer, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {
			dialog.setMessage("获取数据中...");
			dialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> returnMap = new HashMap<String, String>();

			// 查询所有信用卡
			CreditCardListInfos = new ArrayList<CreditCardInfo>();
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("merId", params[0]);
				String url = "https://api.card-service.example/tools/payapi.ashx?action=getbandCardlist";
				String responseStr = HttpRequest.getResponse(url, map);
				if (!"]".equals(responseStr)) {
					CreditCardListInfos = JSON.parseArray(responseStr, CreditCardInfo.class);
					for (int i = 0; i < CreditCardListInfos.size(); i++) {
						boolean check = CheckBankUtil.checkSupport(PayForZhiQing.this, gateId,
								CreditCardListInfos.get(i).getBankId());
						if (check) {
							CreditCardListInfos.remove(i);
							i = -1;
						}
					}
				}
			} catch (Exception e) {
				handler.sendEmptyMessage(0);
			}

			// 发送查询结算卡请求至后台系统
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				// 合作商户号入参
				map.put("merId", params[0]);
				// 结算卡类型入参(J->结算卡)
				map.put("cardType", params[1]);

				String requestUrl = Constants.server_host + Constants.server_queryLiqCard_url;
				String responseStr = HttpRequest.getResponse(requestUrl, map);
				// 返回"999999"表示网络异常
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
					return returnMap;
				} else {
					JSONTokener jsonParser = new JSONTokener(responseStr);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();
					String respCode = jsonObj.getString("respCode");
					String respDesc = jsonObj.getString("respDesc");

					returnMap.put("respCode", respCode);
					returnMap.put("respDesc", respDesc);

					// 返回处理结果标识码为"000"表示返回数据成功
					if (respCode.equals("000")) {
						int totalNum = Integer.parseInt(jsonObj.getString("totalNum"));
						returnMap.put("totalNum", jsonObj.getString("totalNum"));
						// 获取对应的结算卡信息入参(totalnum=0表示没有查到对应的结算卡)
						if (totalNum > 0) {
							JSONArray tempArray = jsonObj.getJSONArray("ordersInfo");
							listInfos = new ArrayList<Cardinfos>();
							System.out.println(listInfos.size());
							for (int i = 0; i < tempArray.length(); i++) {
								JSONObject tempObj = tempArray.getJSONObject(i);
								Cardinfos infos = new Cardinfos(tempObj.getString("openAcctId"),
										tempObj.getString("openAcctName"), tempObj.getString("isDefault"),
										tempObj.getString("openBankId"), tempObj.getString("openBankName"),
										tempObj.getString("liqCardId"));
								listInfos.add(infos);
							}

							// As in QueryMerInfoTask1, initThread sends the first card's
							// liqCardId, and its callback later closes the progress dialog.
							if (listInfos.size() >= 1) {
								liqCardId = listInfos.get(0).getLiqCardId();
								initThread();
							}
							return returnMap;

						} else {

							return returnMap;
						}
					} else {

						return returnMap;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");
			}
			return returnMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> resultMap) {
			String respCode = resultMap.get("respCode");
			String respDesc = resultMap.get("respDesc");

			// Any code other than 000 shows respDesc in a dialog whose confirm button closes this
			// screen.
			if (!"000".equals(respCode)) {
				CustomDialog.Builder builder = new CustomDialog.Builder(PayForZhiQing.this);
				builder.setMessage(respDesc);
				builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.create().show();
			} else {
				try {
					String bankname = "";
					if ("0".equals(resultMap.get("totalNum"))) {
						dialog.cancel();
					}
					// The list starts as the placeholder. Each card flagged isDefault Y then
					// replaces it with that card's label, so with several defaults the last one
					// wins. With none, the placeholder stays and next() blocks payment.
					JSCardList.clear();
					JSCardList.add("请先添加结算卡");
					spinner_jscard.setAdapter(new ArrayAdapter<String>(PayForZhiQing.this,
							android.R.layout.simple_spinner_item, JSCardList));
					for (Cardinfos card : listInfos) {
						if ("Y".equals(card.getIsDefault())) {
							// The settlement fields are taken straight from the default card
							// because the disabled spinner gets no selection listener.
							jsBankId = card.getOpenBankId();
							jsBankAcctId = card.getOpenAcctId();
							jsBankAcctName = card.getOpenAcctName();
							bankname = card.getOpenBankName();
							// 结算卡
							JSCardList.clear();
							String cardLastFour = jsBankAcctId.substring(jsBankAcctId.length() - 4);
							JSCardList.add(bankname + " " + cardLastFour);

							if (JSCardList.size() == 0) {
								JSCardList.add("请先添加结算卡");
							}

							ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(PayForZhiQing.this,
									android.R.layout.simple_spinner_item, JSCardList);
							adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinner_jscard.setAdapter(adapter1);
							Log.e("jsBankId", jsBankId);
							Log.e("jsBankAcctId", jsBankAcctId);
							Log.e("jsBankAcctName", jsBankAcctName);
						}
					}

					creditCardList.clear();
					for (CreditCardInfo c : CreditCardListInfos) {
						String cardLastFour = c.getBankAcctId().substring(c.getBankAcctId().length() - 4);
						creditCardList.add(c.getBankName() + " " + cardLastFour);
					}

					if (creditCardList.size() == 0) {
						creditCardList.add("请先添加信用卡");
					}

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(PayForZhiQing.this,
							android.R.layout.simple_spinner_item, creditCardList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinner_credit_card.setAdapter(adapter);
					spinner_credit_card.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

							// Unlike QueryMerInfoTask1, these values are stored as received,
							// without trim().
							if (pos < CreditCardListInfos.size()) {
								bankId = CreditCardListInfos.get(pos).getBankId();
								bankAcctId = CreditCardListInfos.get(pos).getBankAcctId();
								bankAcctName = CreditCardListInfos.get(pos).getBankAcctName();
								expDate = CreditCardListInfos.get(pos).getExpDate();
								cvv2 = CreditCardListInfos.get(pos).getCvv2();
								legalCertNo = CreditCardListInfos.get(pos).getLegalCertNo();
								bankMobile = CreditCardListInfos.get(pos).getBankMobile();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Built on the main thread while the activity is constructed, so messages sent from AsyncTask
	 * background work and from OkHttp callback threads are handled on the UI thread, where dialogs
	 * can be shown.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Network failure: shows an error whose confirm button also finishes the screen.
			case 0:
				dialog.cancel();
				new CustomDialog.Builder(PayForZhiQing.this).setMessage("网络异常，请稍后重试")
						.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						}).create().show();
				break;
			// A background call finished normally, so only the progress dialog is hidden.
			case 1:
				dialog.cancel();
				break;
			// msg.obj carries the text to show: respDesc from a query or the text-center content
			// of a payment reply.
			case 3:
				dialog.cancel();
				String str = (String) msg.obj;
				CustomDialog.Builder builder = new CustomDialog.Builder(PayForZhiQing.this);
				builder.setMessage(str);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("添加卡到服务器的返回码", String.valueOf(resultCode));
		// Both add-card screens are started with request code 1000; only result code 1 triggers a
		// reload, and any other result keeps the current lists.
		if (requestCode == 1000 && resultCode == 1)
			reflash();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_submit:
			next();
			break;
		// gateId is forwarded to AddCreditCard; the settlement-card screen below is started
		// without extras.
		case R.id.tv_addcredit:
			Intent intent = new Intent(PayForZhiQing.this, AddCreditCard.class);
			intent.putExtra("gateId", gateId);
			startActivityForResult(intent, 1000);
			break;
		case R.id.tv_addjscard:
			Intent intent1 = new Intent(PayForZhiQing.this, AddCardActivity.class);
			startActivityForResult(intent1, 1000);
			break;
		default:
			break;
		}
	}

	/**
	 * Posts the first settlement card id with this order's transSeqId and credNo, with bindCardId
	 * and transCardId fixed to N, to hlbPayOk.do. The reply body is read and dropped; success maps
	 * to handler message 1 and failure to message 0.
	 */
	private void initThread() {
		OkHttpClient client = new OkHttpClient();
		RequestBody requestBody = new FormBody.Builder().add("bindCardId", "N").add("liqCardId", liqCardId)
				.add("transCardId", "N").add("transSeqId", transSeqId).add("credNo", credNo).build();
		Log.e("liqCardId", liqCardId);
		Log.e("transSeqId", transSeqId);
		Log.e("credNo", credNo);
		Request request = new Request.Builder().url("https://pay-gateway.example/mobile/ss/hlbPayOk.do").post(requestBody)
				.build();
		Call call = client.newCall(request);
		call.enqueue(new okhttp3.Callback() {

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				response.body().string();
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onFailure(Call call, IOException e) {
				handler.sendEmptyMessage(0);
			}
		});
	}

	/**
	 * Blocks payment while either spinner shows its placeholder. Otherwise it sends the selected
	 * card fields and order values to doPayCardInfo.do and picks the next screen from the HTML
	 * reply.
	 */
	private void next() {
		final CustomDialog.Builder builder = new CustomDialog.Builder(PayForZhiQing.this);
		if ("请先添加信用卡".equals(spinner_credit_card.getSelectedItem())) {
			builder.setMessage("请先添加信用卡");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else if ("请先添加结算卡".equals(spinner_jscard.getSelectedItem())) {
			builder.setMessage("请先添加结算卡");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			dialog.setMessage("支付中...");
			dialog.show();
			OkHttpClient client = new OkHttpClient();
			String url = "https://pay-gateway.example/mobile/ss/doPayCardInfo.do";
			// Each value is inserted as-is between its key= and the next &, in this fixed order.
			String formBody = "bankId=" + bankId + "&bankAcctId=" + bankAcctId + "&bankAcctName=" + bankAcctName
					+ "&bankMobile=" + bankMobile + "&cvv2=" + cvv2 + "&expDate=" + expDate + "&legalCertNo="
					+ legalCertNo + "&merId=" + merId + "&transSeqId=" + transSeqId + "&credNo=" + credNo
					+ "&paySrc=" + paySrc + "&gateId=" + gateId + "&sysId=" + sysId + "&appId=" + appId + "&remember="
					+ remember + "&jsBankId=" + jsBankId + "&jsBankAcctId=" + jsBankAcctId + "&jsBankAcctName="
					+ jsBankAcctName;

			// OkHttp encodes the string with the charset named in the media type, here gb2312.
			RequestBody requestBody = RequestBody.create(
					MediaType.parse("application/x-www-form-urlencoded;charset=gb2312"), formBody);
			Request request = new Request.Builder().url(url).post(requestBody).build();
			Call call = client.newCall(request);
			call.enqueue(new okhttp3.Callback() {

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// Progress is hidden before the body is read, so it closes even if the parsing
					// below throws.
					handler.sendEmptyMessage(1);
					final String result = response.body().string();
					// The reply is HTML; text inside elements of class text-center is treated as a
					// message to show the user.
					Document doc = Jsoup.parse(result);
					String center = doc.getElementsByClass("text-center").text();

					Log.e("result", result);
					// Empty text means the card data was accepted: the order ids, amount, card id
					// and phone go to SmsPayActivity, and this screen finishes.
					if (center == null || "".equals(center)) {
						Log.i("center为空", "success");
						Intent intent = new Intent(PayForZhiQing.this, SmsPayActivity.class);
						intent.putExtra("merId", merId);
						intent.putExtra("transSeqId", transSeqId);
						intent.putExtra("credNo", credNo);
						intent.putExtra("money", showValue);
						intent.putExtra("bankAcctId", bankAcctId);
						intent.putExtra("bankMobile", bankMobile);
						startActivity(intent);
						finish();

					} else {
						Message msg = new Message();
						msg.obj = center;
						msg.what = 3;
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(Call call, IOException e) {
					// A transport failure shows the network error dialog, which finishes the
					// screen.
					handler.sendEmptyMessage(0);
				}
			});
		}
	}
}

/*
 * Lets a merchant choose a payment gate for the amount passed in the "showValue" extra, then opens
 * an order and sends the user to the matching payment screen. Each onResume runs
 * QueryMerFeeInfoTask, which loads the saved card list into cards and the merchant's gates. Each
 * gate becomes a D+0 row, a T+1 row, or both, and the handler appends these rows to itemArr on the
 * main thread. Tapping a row checks the limits, then NorRecvTask creates the order, stores
 * transSeqId and credNo, and asks for a QR code. Based on that result the activity opens a
 * WebView, PayForZhiQing, the card dialog, or first calls fristGate. Choosing a card runs Pay,
 * which posts the card form and opens SmsPayActivity when it succeeds.
 */
package cn.dalmerix;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.dalmerix.entity.CreditCardInfo;
import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.util.CheckBankUtil;
import cn.dalmerix.util.CommUtil;
import cn.dalmerix.util.Constants;
import cn.dalmerix.view.CustomDialog;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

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

public class SelectGateActivity extends BaseActivity {

	private ListView lv_gatelist;
	private TextView value;
	private Button select_gate_back;
	/**
	 * Rows that back the gate list adapter. onResume clears them and the REFRESH message refills
	 * them, both on the main thread.
	 */
	private ArrayList<HashMap<String, String>> itemArr = new ArrayList<HashMap<String, String>>();
	private SimpleAdapter adapter;
	/**
	 * A row tap sets these, and QueryMerFeeInfoTask's onPostExecute also overwrites gateId and
	 * liqType with the first row's values.
	 */
	public String gateId, gateName, liqType;
	private SharedPreferences sp;
	private static final int REFRESH = 17;
	/**
	 * One progress dialog is shared by all three tasks. Each task shows it in onPreExecute and
	 * cancels it in onPostExecute.
	 */
	protected ProgressDialog dialog;
	private double longitude;
	private double latitude;
	private String showValue = ""; // 支付金额
	private String ordRemark = "货款";
	private String receivablesi = "1";
	private String url = "";
	/**
	 * money is parsed from showValue inside QueryMerFeeInfoTask, so the row tap's limit checks
	 * compare against 0 until that task has parsed a gate.
	 */
	private double money, maxMoney;// 价格
	private String merId = "";// 商户ID
	/**
	 * transSeqId and credNo come from the create-order response. They are reused in the pay URLs
	 * and in the extras of every payment screen.
	 */
	private String transSeqId = "";// 流水号
	private String credNo = "";// 扣款号

	private static final int REQUEST_OK = 18;
	private static final int NOCARD = 19;
	private static final int HADCARD = 20;
	/**
	 * Set to ZHIQING just before the gate-name route in NorRecvTask.onPostExecute.
	 */
	private int flag;
	private static final int ZHIQING = 21;
	/**
	 * Replaced on every card-list fetch. showBankAcctIdDialog builds its rows in this same order,
	 * so a tapped position indexes this list directly.
	 */
	private List<CreditCardInfo> cards = new ArrayList<CreditCardInfo>();
	private CreditCardInfo payCardInfo = null;
	/**
	 * Rows of the card dialog, rebuilt each time the dialog is shown.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/**
	 * Created while the activity is constructed on the main thread, so messages from worker
	 * threads are handled here, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH:
				// msg.obj is the rows list from QueryMerFeeInfoTask. It is appended, not swapped,
				// because onResume has already cleared itemArr.
				itemArr.addAll((ArrayList<HashMap<String, String>>) msg.obj);// 在主线程改列表
				adapter.notifyDataSetChanged();
				break;
			// Codes 1 to 3 come from fristGate. 1 means the page showed the new-card notice, 2
			// means continue to card selection, and 3 means the request failed with an
			// IOException.
			case 1:
				Toast.makeText(getApplication(),
						"此通道暂不支持新卡交易,请换通道绑卡交易！", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				showBankAcctIdDialog();
				break;
			case 3:
				Toast.makeText(getApplication(), "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectgate);

		dialog = new ProgressDialog(this,
				android.R.style.Theme_DeviceDefault_Light_Panel);
		dialog.setCanceledOnTouchOutside(false);

		Intent getmoney = getIntent();
		// The amount string, shown here, sent as transAmt, and parsed into money by
		// QueryMerFeeInfoTask.
		showValue = getmoney.getStringExtra("showValue");
		value = (TextView) findViewById(R.id.tv_value);
		value.setText("￥ " + showValue + "元");

		lv_gatelist = (ListView) findViewById(R.id.lv_gatelist);

		select_gate_back = (Button) findViewById(R.id.select_gate_back);

		select_gate_back.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				finish();
			}
		});

		// The keys map to row views. liqType holds the label "D+0" or "T+1", and feeRateT0 holds
		// the T0 or T1 rate with "%" added. sign holds the over-limit note, or is empty.
		adapter = new SimpleAdapter(SelectGateActivity.this, itemArr,
				R.layout.item_select_gate,
				new String[] { "gateName", "liqType", "maxAmt", "feeRateT0",
						"isCash", "sign" }, new int[] {
						R.id.tv_gatename, R.id.tv_t0, R.id.tv_edu, R.id.tv_feilv,
						R.id.tv_t0_msg, R.id.tv_overMax });
		lv_gatelist.setAdapter(adapter);

		lv_gatelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View arg1,
					int pos, long arg3) {
				ListView lv = (ListView) parent;

				// The server is sent liqTypei ("T0"/"T1"), not the display label in liqType.
				HashMap<String, Object> gateRow = (HashMap<String, Object>) lv
						.getItemAtPosition(pos);
				gateId = gateRow.get("gateId").toString();
				gateName = gateRow.get("gateName").toString();
				liqType = gateRow.get("liqTypei").toString();
				Log.i("点击的通道是：", gateId);

				// This local shadows the maxMoney field. Example: with money 600 and maxAmt "500",
				// 600 > 500 and the over-limit toast is shown.
				final double maxMoney = Double.parseDouble(gateRow.get("maxAmt")
						.toString());
				if (money > maxMoney) {
					Toast.makeText(getApplication(), "超过限额！",
							Toast.LENGTH_SHORT).show();
				} else if (gateId.equals("epospaf") && money < 500) {
					Toast.makeText(getApplication(),
							"最低消费金额500元", Toast.LENGTH_SHORT)
							.show();
				} else if (gateId.equals("eposys") && money < 10) {
					Toast.makeText(getApplication(),
							"最低消费金额10元", Toast.LENGTH_SHORT).show();
				} else {
					NorRecvTask norRecvTask = new NorRecvTask();
					// The order must match NorRecvTask's params indices: 0 amount, 1 remark, 2
					// liqType, 3 card type "X", 4 receivablesi, 5 and 6 longitude and latitude as
					// text, 7 gateId.
					norRecvTask.execute(new String[] {

					showValue, ordRemark, liqType, "X", receivablesi,
							longitude + "", latitude + "", gateId });

				}
			}

		});

		// The "mcpos" preferences supply merId, loginId and sessionId, and receive the sms_recv_*
		// order values saved after an order is created.
		sp = getSharedPreferences("mcpos", MODE_PRIVATE);

		merId = sp.getString("merId", "");

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before the query because REFRESH appends; without this, each return to the
		// screen would duplicate the rows.
		itemArr.clear();
		QueryMerFeeInfoTask queryMerFeeInfoTask = new QueryMerFeeInfoTask();
		queryMerFeeInfoTask.execute(new String[] { merId });
		// Redraws the now-empty list at once while the query task runs.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Loads the dopay page for the current order on a plain thread and reads the text of elements
	 * with class text-center. Only an exact match with the notice sends message 1; any other text
	 * sends 2, which opens the card dialog. UI work is left to the handler. The url field is
	 * written here from the worker thread.
	 */
	private void fristGate() {

		new Thread(new Runnable() {

			public void run() {
				try {
					// 创建okhttpClient对象
					OkHttpClient client = new OkHttpClient();
					url = Constants.server_host + Constants.server_dopay_url
							+ "?merId=" + merId + "&transSeqId=" + transSeqId
							+ "&credNo=" + credNo + "&paySrc=" + "nor";

					Request request = new Request.Builder()
							.url(url)
							.build();
					Response response = client.newCall(request).execute();
					// The whole body is read as a string before Jsoup parses it. text() joins the
					// text of all matching elements.
					String body = response.body().string();
					Document document = Jsoup.parse(body);
					String txt = document.getElementsByClass("text-center").text();
					String unsupportedNotice = "提示：此通道暂不支持新卡交易,请换通道绑卡交易";
					if (unsupportedNotice.equals(txt)) {
						handler.sendEmptyMessage(1);
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();

	}

	/**
	 * Starts PayForZhiQing with the amount, gate and order ids from NorRecvTask. No further result
	 * is read back here.
	 */
	private void gateNameZhiQing() {

		Intent i = new Intent(SelectGateActivity.this, PayForZhiQing.class);
		i.putExtra("showValue", showValue);
		i.putExtra("gateId", gateId);
		i.putExtra("transSeqId", transSeqId);
		i.putExtra("credNo", credNo);
		i.putExtra("merId", merId);

		Log.i("Main界面传递的url", url);
		Log.d("gateId", gateId);
		startActivity(i);

	}

	/**
	 * Shows a dialog listing each saved card as its bank name plus the last four digits of the
	 * account. A "+" button opens PayCardInfoActivity for a new card instead. Tapping a usable
	 * card starts Pay with that card's details and the current order ids.
	 */
	private void showBankAcctIdDialog() {
		final Dialog dialog = new Dialog(this, R.style.Dialog);
		// 弹出一个银行卡对话框
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.gate_select_list_dialog, null);
		TextView titleText = (TextView) contentView
				.findViewById(R.id.tv_dialog_title);
		titleText.setText("请选择银行卡");
		ListView bankCard = (ListView) contentView
				.findViewById(R.id.lv_dialog_list);
		dialog.setContentView(contentView);
		dialog.setCancelable(true);
		dialog.show();

		list.clear();

		for (CreditCardInfo info : cards) {
			HashMap<String, String> map = new HashMap<String, String>();
			// substring from length-4 to length keeps the last four characters. For example, an
			// account ending in 1234 gives "(1234)".
			String bankno = "("
					+ info.getBankAcctId().substring(
							info.getBankAcctId().length() - 4,
							info.getBankAcctId().length()) + ")";
			// Going by the code, a true result from checkSupport replaces the label with one
			// marked "不支持该卡". The click handler then refuses that row by looking for "不支持" in its
			// text.
			if (CheckBankUtil.checkSupport(this, gateId, info.getBankId())) {
				bankno = "("
						+ info.getBankAcctId().substring(
								info.getBankAcctId().length() - 4,
								info.getBankAcctId().length()) + ") 不支持该卡";
			}
			map.put("bankname", info.getBankName() + bankno);
			list.add(map);
		}
		// A single "无" placeholder row is added when there are no cards. The click handler
		// recognises it by that text and asks the user to add a card.
		if (list.isEmpty()) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("bankname", "无");
			list.add(map);
		}

		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.gate_dialog_list_item, new String[] { "bankname" },
				new int[] { R.id.tv_bankname });
		bankCard.setAdapter(adapter);

		bankCard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View arg1, int pos,
					long arg3) {
				ListView lv1 = (ListView) parent;
				HashMap<String, String> cardRow = (HashMap<String, String>) lv1
						.getItemAtPosition(pos);
				if (cardRow.get("bankname").equals("无")) {
					Toast.makeText(getApplicationContext(), "请先添加银行卡",
							Toast.LENGTH_SHORT).show();
				} else if (cardRow.get("bankname").contains("不支持")) {
					Toast.makeText(SelectGateActivity.this, "当前通道不支持该银行，请换卡支付",
							Toast.LENGTH_SHORT).show();
				} else {
					// 获取点击的银行卡信息
					payCardInfo = cards.get(pos);

					Log.d("info", payCardInfo.toString());

					String bankId = payCardInfo.getBankId();

					String bankAcctId = payCardInfo.getBankAcctId();// 银行卡
					String bankAcctName = payCardInfo.getBankAcctName();// 持卡人
					String cvv2 = payCardInfo.getCvv2();
					String expDate = payCardInfo.getExpDate();
					String legalCertNo = payCardInfo.getLegalCertNo();
					String bankMobile = payCardInfo.getBankMobile();

					String sysId = "2000000400";
					String appId = Constants.appId;
					String paySrc = "nor"; // 通道标志

					Pay pay = new Pay();
					// The order must match Pay's params indices 0 to 12. Pay reads gateId from the
					// field, not from these params.
					pay.execute(new String[] { bankAcctId, bankAcctName,
							bankMobile, cvv2, expDate, legalCertNo, bankId,
							merId, transSeqId, credNo, sysId, appId, paySrc });

					// The dialog closes right away. Pay's own progress dialog and result dialogs
					// report the outcome.
					dialog.dismiss(); // 不管成功与否，统一销毁填写资料的对话框

				}
			}
		});

		// Sends the same order ids to PayCardInfoActivity so a new card can pay for this order.
		Button btn_y = (Button) contentView.findViewById(R.id.btn_dialog_y);
		btn_y.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent i = new Intent(SelectGateActivity.this,
						PayCardInfoActivity.class);
				i.putExtra("showValue", showValue);
				i.putExtra("gateId", gateId);
				i.putExtra("transSeqId", transSeqId);
				i.putExtra("credNo", credNo);
				i.putExtra("merId", merId);

				Log.i("Main界面传递的url", url);
				Log.d("gateId", gateId);
				startActivity(i);

				dialog.dismiss();
			}
		});

		/**
		 * 设置对话框的宽高
		 */
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// The width is the screen width minus 100 px. The height wraps for three rows or fewer,
		// and is fixed at 800 px otherwise so longer lists scroll inside the dialog.
		params.width = d.getWidth() - 100; // 宽度为屏幕宽度减100

		if (list.size() <= 3) {
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		} else {
			params.height = 800;
		}
		dialog.getWindow().setAttributes(params);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The activity finishes, and the key is still passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Runs two server calls in sequence: it creates the order, then asks for its QR code. The
	 * second call runs only after the first returns "000".
	 */
	class NorRecvTask extends AsyncTask<String, Integer, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {
			dialog.setMessage("请稍后...");
			dialog.show();
		}

		@SuppressWarnings("unused")
		@Override
		protected HashMap<String, String> doInBackground(String... params) {
			HashMap<String, String> returnMap = new HashMap<String, String>();

			// merId is read again from preferences and shadows the activity field inside this
			// method.
			String merId = sp.getString("merId", "");
			String loginId = sp.getString("loginId", "");
			String sessionId = sp.getString("sessionId", "");

			String requestUrl = "";
			String responseStr = "";

			try {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("merId", merId);
				paramsMap.put("loginId", loginId);
				// A time-based credNo is sent. The server returns the credNo that is used from
				// then on.
				paramsMap.put("credNo", CommUtil.getTime());
				paramsMap.put("sessionId", sessionId);
				paramsMap.put("transAmt", params[0]);
				paramsMap.put("ordRemark", params[1]);
				paramsMap.put("liqType", params[2]);
				paramsMap.put("cardType", params[3]);
				paramsMap.put("receivablesi", params[4]);
				paramsMap.put("longitude", params[5]);
				paramsMap.put("latitude", params[6]);
				paramsMap.put("gateId", params[7]);
				paramsMap.put("clientModel", Build.MODEL);

				requestUrl = Constants.server_host + Constants.server_createpay_url;
				responseStr = HttpRequest
						.getResponse(requestUrl, paramsMap);
				// "999999" from HttpRequest is treated as a network failure and mapped to code
				// "999". Any parse error below lands in the catch as "998".
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
					return returnMap;
				}

				Log.e("responseStr", responseStr);

				JSONTokener jsonParser = new JSONTokener(responseStr);
				JSONObject jsonObj = (JSONObject) jsonParser.nextValue();

				String respCode = jsonObj.getString("respCode");
				String respDesc = jsonObj.getString("respDesc");

				returnMap.put("respCode", respCode);
				returnMap.put("respDesc", respDesc);

				// Any code other than "000" returns at once with the server's own message, so the
				// QR request is never made.
				if (!respCode.equals("000")) {
					return returnMap;
				}

				String transSeqId = jsonObj.getString("transSeqId");
				String credNo = jsonObj.getString("credNo");
				String transAmt = jsonObj.getString("transAmt");
				String transFee = jsonObj.getString("transFee");

				returnMap.put("transSeqId", transSeqId);
				returnMap.put("credNo", credNo);
				returnMap.put("transAmt", transAmt);
				returnMap.put("transFee", transFee);

				// The fields are set from the worker thread here, and onPostExecute sets them
				// again from the result map.
				SelectGateActivity.this.transSeqId = jsonObj
						.getString("transSeqId");
				SelectGateActivity.this.credNo = jsonObj.getString("credNo");

			} catch (Exception e) {
				e.printStackTrace();
				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");
				return returnMap;
			}
			// The QR response's respCode and respDesc overwrite those of the create-order step.
			// The final outcome therefore reflects the QR call, and codeUrl is present only when
			// that call returns "000".
			try {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("merId", merId);
				paramsMap.put("transSeqId", transSeqId);
				paramsMap.put("credNo", credNo);

				requestUrl = Constants.server_host + Constants.server_doQrCode_url;
				responseStr = HttpRequest
						.getResponse(requestUrl, paramsMap);
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "请检查网络是否正常");
				} else {
					JSONTokener jsonParser = new JSONTokener(responseStr);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();

					String respCode = jsonObj.getString("respCode");
					String respDesc = jsonObj.getString("respDesc");

					returnMap.put("respCode", respCode);
					returnMap.put("respDesc", respDesc);
					if (respCode.equals("000")) {
						String qrCodeUrl = jsonObj.getString("qrCodeUrl");
						String codeUrl = jsonObj.getString("codeUrl");
						returnMap.put("qrCodeUrl", qrCodeUrl);
						returnMap.put("codeUrl", codeUrl);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// A failure here replaces the code with "998" even though the order was created,
				// so onPostExecute shows a toast and does not route.
				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");

			}
			return returnMap;// 返回HashMap元素
		}

		@Override
		protected void onPostExecute(HashMap<String, String> resultMap) {

			dialog.cancel();

			String respCode = resultMap.get("respCode");
			String respDesc = resultMap.get("respDesc");

			// On success the order is saved under sms_recv_* keys, and the fields are refreshed
			// before routing.
			if ("000".equals(respCode)) {
				try {
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("sms_recv_transSeqId",
							resultMap.get("transSeqId"));
					edit.putString("sms_recv_credNo",
							resultMap.get("credNo"));
					edit.putString("sms_recv_transAmt",
							resultMap.get("transAmt"));
					edit.putString("sms_recv_transFee",
							resultMap.get("transFee"));
					edit.commit();
				} catch (Exception e) {
					e.printStackTrace();
				}

				merId = sp.getString("merId", "");
				transSeqId = resultMap.get("transSeqId");
				credNo = resultMap.get("credNo");

				String codeUrl = resultMap.get("codeUrl");

				try {
					Intent i = null;
					// With no codeUrl, routing goes by gate. A gate name containing 直清 opens
					// PayForZhiQing, gateId "hnpay" first runs fristGate, and any other gate opens
					// the card dialog.
					if (TextUtils.isEmpty(codeUrl)) {
						if (gateName.contains("直清")) {
							flag = ZHIQING;
							gateNameZhiQing();
							return;
						} else {
							if ("hnpay".equals(gateId)) {
								Log.e("判断通道是hnpay", "000000000000000000");
								fristGate();
								return;
							} else {
								showBankAcctIdDialog();

							}
						}
					} else {
						// The match uses contains, so any gateId with one of these substrings
						// takes the QR-image page (model=images). All other gates load the dopay
						// page.
						if (gateId.contains("alipay")
								|| gateId.contains("ryfpaywx")
								|| gateId.contains("swiftwx")
								|| gateId.contains("weixin")
								|| gateId.contains("eciticwx")) {
							url = Constants.server_host
									+ Constants.server_doQrCode_url + "?merId="
									+ merId + "&transSeqId=" + transSeqId
									+ "&credNo=" + credNo + "&model=images";
							i = new Intent(SelectGateActivity.this,
									WebViewActivity.class);
						} else {
							url = Constants.server_host
									+ Constants.server_dopay_url + "?merId="
									+ merId + "&transSeqId=" + transSeqId
									+ "&credNo=" + credNo + "&paySrc=" + "nor";
							i = new Intent(SelectGateActivity.this,
									WebViewActivity.class);
						}
						i.putExtra("showValue", showValue);
						i.putExtra("codeurl", codeUrl);
						i.putExtra("gateId", gateId);
						// The extra key is spelled "falg". The receiving activity must read that
						// exact key.
						i.putExtra("falg", "3");
						i.putExtra("title", gateName);
						i.putExtra("url", url);
						i.putExtra("transSeqId", transSeqId);
						i.putExtra("credNo", credNo);
						i.putExtra("merId", merId);

						Log.i("Main界面传递的url", url);
						Log.d("gateId", gateId);
						startActivity(i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(SelectGateActivity.this, respDesc,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * 新卡支付
	 */
	class Pay extends AsyncTask<String, Integer, HashMap<String, String>> {
		/**
		 * Posts the chosen card's details for the current order to a fixed endpoint, then reads
		 * any message in elements with class text-center. An empty message counts as success and
		 * leads to SMS confirmation. Otherwise the message is shown in a dialog.
		 */
		@Override
		protected void onPreExecute() {
			dialog.setMessage("请稍候...");
			dialog.show();
		}

		@Override
		protected HashMap<String, String> doInBackground(String... params) {

			HashMap<String, String> returnMap = new HashMap<String, String>();
			// The order ids are copied into the result so onPostExecute can forward them to
			// SmsPayActivity.
			returnMap.put("transSeqId", params[8]);
			returnMap.put("credNo", params[9]);

			try {
				OkHttpClient client = new OkHttpClient();
				String formBody = "bankId=" + params[6] + "&bankAcctId="
						+ params[0] + "&bankAcctName=" + params[1]
						+ "&bankMobile=" + params[2] + "&cvv2=" + params[3]
						+ "&expDate=" + params[4] + "&legalCertNo="
						+ params[5] + "&merId=" + params[7] + "&transSeqId="
						+ params[8] + "&credNo=" + params[9] + "&paySrc="
						+ params[12] + "&gateId=" + gateId + "&sysId="
						+ params[10] + "&appId=" + params[11] + "&remember="
						+ "Y";
				String url = "https://pay-host.example/mobile/ss/doPayCardInfo.do";
				// OkHttp encodes the string body with the charset named in the media type, here
				// gb2312.
				Request request = new Request.Builder()
						.url(url)
						.post(RequestBody.create(MediaType
								.parse("application/x-www-form-urlencoded;charset=gb2312"),
								formBody)).build();

				Response response = client.newCall(request).execute();
				Log.i("response ========>>>", response.toString());
				String result = response.body().string();
				Log.i("返回结果=========", result);
				// Closed after the body has been read into result.
				response.body().close();

				String center = Jsoup.parse(result)
						.getElementsByClass("text-center").text();
				Log.i("center", center);

				if ("".equals(center) || center == null) {
					returnMap.put("code", "success");
				} else {
					// Keeps the text after the first full-width colon. For example, "提示：xyz"
					// becomes "xyz". If there is no colon, indexOf returns -1 and substring(0)
					// keeps the whole text.
					center = center.substring(center.indexOf("：") + 1);
					returnMap.put("code", "fail");
					returnMap.put("center", center);
				}
			} catch (IOException e) {
				// Only an IOException is caught here, and it yields the code "Exception".
				e.printStackTrace();
				returnMap.put("code", "Exception");
			}

			return returnMap;
		}

		@Override

		protected void onPostExecute(HashMap<String, String> resultMap) {
			super.onPostExecute(resultMap);
			dialog.cancel();

			String code = resultMap.get("code");
			Log.i("resultMap", code);

			if ("success".equals(code)) {
				Intent i1 = new Intent(SelectGateActivity.this,
						SmsPayActivity.class);
				i1.putExtra("merId", sp.getString("merId", ""));
				i1.putExtra("transSeqId", resultMap.get("transSeqId"));
				i1.putExtra("credNo", resultMap.get("credNo"));
				i1.putExtra("money", showValue);
				// payCardInfo was set in the card dialog just before this task started.
				i1.putExtra("bankAcctId", payCardInfo.getBankAcctId());
				i1.putExtra("bankMobile", payCardInfo.getBankMobile());

				startActivity(i1);
			} else if ("fail".equals(code)) {
				String center = resultMap.get("center");
				CustomDialog.Builder builder = new CustomDialog.Builder(
						SelectGateActivity.this);
				builder.setMessage(center);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
				Log.i("resultMap-center", center);
			} else if ("Exception".equals(code)) {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						SelectGateActivity.this);
				builder.setMessage("系统异常，请检查网络是否通畅，并稍后再试");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
	}

	/**
	 * Fetches the saved cards first, then the merchant's gates and fees. It appends display rows
	 * through the handler and reports the fee query's response code.
	 */
	class QueryMerFeeInfoTask extends
			AsyncTask<String, Integer, HashMap<String, String>> {

		@Override
		protected void onPreExecute() {

			dialog.setMessage("获取通道中...");
			dialog.show();
		}

		@SuppressWarnings("unused")
		@Override
		protected HashMap<String, String> doInBackground(String... params) {

			HashMap<String, String> returnMap = new HashMap<String, String>();

			String requestUrl = "";
			String responseStr = "";
			ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

			try {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("merId", params[0]);
				requestUrl = "https://api-host.example/tools/payapi.ashx?action=getbandCardlist";
				responseStr = HttpRequest.getResponse(requestUrl, paramsMap);
				cards = new ArrayList<CreditCardInfo>();
				// A response of exactly "]" is treated as no cards. Anything else is parsed by
				// fastjson into CreditCardInfo objects.
				if(!"]".equals(responseStr)){
					cards = JSON.parseArray(responseStr, CreditCardInfo.class);
				}
			} catch (Exception e1) {
				// If the card list fails, the task stops with "998" and the fee query is never
				// made, so the list stays empty.
				e1.printStackTrace();
				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");
				return returnMap;
			}

			try {
				HashMap<String, String> paramsMap = new HashMap<String, String>();
				paramsMap.put("merId", params[0]);

				requestUrl = Constants.server_host
						+ Constants.server_queryMerFeeInfo_url;
				responseStr = HttpRequest.getResponse(requestUrl, paramsMap);
				if ("999999".equals(responseStr)) {
					returnMap.put("respCode", "999");
					returnMap.put("respDesc", "网络异常");
				} else {

					JSONTokener jsonParser = new JSONTokener(responseStr);
					JSONObject jsonObj = (JSONObject) jsonParser.nextValue();

					String respCode = jsonObj.getString("respCode");
					String respDesc = jsonObj.getString("respDesc");

					// recordSum counts the gates in the response, not the rows shown.
					int recordSum = 0;
					if (respCode.equals("000")) {

						int totalNum = Integer.parseInt(jsonObj
								.getString("totalNum"));
						if (totalNum > 0) {

							JSONArray tempArray = jsonObj
									.getJSONArray("merFeeInfo");

							// Each gate yields a D+0 row and a T+1 row with the same id, name and
							// maxAmt but different rates. Each row is kept only if its status is
							// "Y". For example, t0Stat "Y" with t1Stat "N" gives only the D+0 row.
							for (int i = 0; i < tempArray.length(); i++) {
								JSONObject tempObj = tempArray
										.getJSONObject(i);
								recordSum = tempArray.length();
								HashMap<String, String> dataMap1 = new HashMap<String, String>();

								// t0
								dataMap1.put("gateId",
										tempObj.getString("gateId"));
								dataMap1.put("liqType", "D+0");
								dataMap1.put("liqTypei", "T0");
								dataMap1.put("t0Stat",
										tempObj.getString("t0Stat"));
								dataMap1.put("gateName",
										tempObj.getString("gateName"));
								dataMap1.put("feeRateT0", tempObj
										.getString("feeRateT0") + "%");
								dataMap1.put("maxAmt",
										tempObj.getString("maxAmt"));
								if(dataMap1.get("gateName").contains("直清")){
									dataMap1.put("isCash", "无需提现");
									
								}else{
									dataMap1.put("isCash", "需提现");
								}
								// Also sets the money field that the row-tap limit checks read.
								money = Double
										.parseDouble(showValue);
								Log.d("intMoney", money + "");
								Log.d("MaxMoney", dataMap1.get("maxAmt"));
								// Example: with maxAmt 20000 and money 30000, 20000 < 30000, so
								// the row carries the over-limit note.
								if (Double.parseDouble(dataMap1
										.get("maxAmt")) < money) {
									dataMap1.put("sign", "超过限额，请选择其他通道");

								} else {
									dataMap1.put("sign", "");
								}

								// t1
								HashMap<String, String> dataMap2 = new HashMap<String, String>();
								dataMap2.put("gateId",
										tempObj.getString("gateId"));
								dataMap2.put("liqType", "T+1");
								dataMap2.put("liqTypei", "T1");
								// The T+1 row stores t1Stat under the key "t0Stat", so both row
								// kinds share one key.
								dataMap2.put("t0Stat",
										tempObj.getString("t1Stat"));
								dataMap2.put("gateName",
										tempObj.getString("gateName"));
								dataMap2.put("feeRateT0", tempObj
										.getString("feeRateT1") + "%");
								dataMap2.put("maxAmt",
										tempObj.getString("maxAmt"));
								
								
								if(dataMap2.get("gateName").contains("直清")){
									dataMap2.put("isCash", "无需提现");
								}else{
									dataMap2.put("isCash", "需提现");
								}

								String t0Stat = tempObj.getString("t0Stat");
								String t1Stat = tempObj.getString("t1Stat");
								if ("Y".equals(t0Stat)) {
									rows.add(dataMap1);
								}
								if ("Y".equals(t1Stat)) {
									rows.add(dataMap2);
								}

							}
							// After a removal, i is set to -1 so the loop's i++ restarts the scan
							// at 0. This way consecutive "zlnfc" rows are all removed.
							for (int i = 0; i < rows.size(); i++) {
								HashMap<String, String> dataMap = rows
										.get(i);
								String gateId = dataMap.get("gateId");
								String s = dataMap.get("gateName");

								if (gateId != null && gateId.equals("zlnfc")) {
									rows.remove(i);
									i = -1;
								}
							}
						}
					}
					// Sent for any parsed response, not just "000". In those other cases rows is
					// empty, so the list stays blank.
					handler.sendMessage(handler.obtainMessage(REFRESH, rows));
					returnMap.put("respCode", respCode);
					returnMap.put("respDesc", respDesc);
					returnMap.put("recordSum", String.valueOf(recordSum));
				}
			} catch (Exception e) {
				e.printStackTrace();
				returnMap.put("respCode", "998");
				returnMap.put("respDesc", "系统异常");

			}

			return returnMap;// 返回HashMap元素

		}

		@Override
		protected void onPostExecute(HashMap<String, String> resultMap) {
			super.onPostExecute(resultMap);
			dialog.cancel();

			String respCode = resultMap.get("respCode");
			String respDesc = resultMap.get("respDesc");

			// "008" opens the login screen.
			if ("008".equals(respCode)) {
				Intent intent = new Intent(SelectGateActivity.this,
						LoginActivity.class);
				startActivity(intent);
			} else if ("000".equals(respCode)) {
				try {
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("gateId", resultMap.get("gateId"));
					edit.putString("gateName",
							resultMap.get("gateName"));
					edit.commit();

					// The REFRESH message was queued on the main looper before the task delivered
					// its result, so itemArr is already filled here. With no rows, get(0) throws
					// and the catch only logs it.
					HashMap<String, String> dataMap = itemArr.get(0);

					gateId = dataMap.get("gateId").toString();
					liqType = dataMap.get("liqTypei").toString();

				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				showToast(respDesc);
			}
		}

	}

}

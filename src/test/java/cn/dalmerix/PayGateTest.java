/*
 * Drives the payment-gate screens under Robolectric against the stub server. Each test logs a
 * merchant in with the CollectMoneyTest helpers, then opens SelectGateActivity,
 * PayCardInfoActivity or PayForZhiQing and checks list rows, toasts, dialogs and the next started
 * intent. The static helpers here bind cards and create orders directly over HTTP, so a screen
 * opens against known server data. Screens load asynchronously, so results are polled with
 * TestLooper.waitFor. The order of calls matters: log in first, bind cards before opening a
 * screen, and read the server state afterwards to confirm what the screen sent.
 */
package cn.dalmerix;

import static cn.dalmerix.CollectMoneyTest.click;
import static cn.dalmerix.CollectMoneyTest.dialog;
import static cn.dalmerix.CollectMoneyTest.login;
import static cn.dalmerix.CollectMoneyTest.message;
import static cn.dalmerix.CollectMoneyTest.order;
import static cn.dalmerix.CollectMoneyTest.state;
import static cn.dalmerix.CollectMoneyTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.stub.StubServer;
import cn.dalmerix.util.Constants;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sensetime.bankcard.BankCard;
import com.sensetime.bankcard.BankCardActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Payment channels, the card dialog, new-card payment and 直清 payment. */
@RunWith(StubRunner.class)
public class PayGateTest {

	/**
	 * ensureStarted comes before reset, so the first test starts the server and every test then
	 * begins from reset data instead of the cards and orders an earlier test left behind.
	 */
	@Before
	public void setUp() {
		StubServer.ensureStarted();
		StubServer.reset();
	}

	/** Binds a credit card for the logged-in merchant through the card service. */
	static void bindCard(String bankId, String bankName, String acctId, String certNo) {
		// The parameters carry the holder, bank, card number, mobile, CVV2, expiry and certificate
		// number as one bind request.
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("bankAcctName", "张三");
		p.put("bankName", bankName);
		p.put("bankId", bankId);
		p.put("bankAcctId", acctId);
		p.put("bankMobile", "13800000001");
		p.put("cvv2", "123");
		p.put("expDate", "0930");
		p.put("legalCerNo", certNo);
		// Asserting "ok" here makes a refused bind fail the test at this point, rather than later
		// as a confusing row in a card list.
		assertEquals("ok", HttpRequest.getResponse("http://card-api.example/tools/payapi.ashx?action=bandCard", p));
	}

	/**
	 * Creates a 600.00 T0 order for the given gate through the app's own create-pay URL and
	 * returns the parsed reply. Callers read transSeqId and credNo from it to fill the extras a
	 * pay screen expects, and they log in before calling.
	 */
	static JSONObject createOrder(String gateId) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("transAmt", "600.00");
		p.put("liqType", "T0");
		p.put("gateId", gateId);
		return JSON.parseObject(HttpRequest.getResponse(Constants.server_host + Constants.server_createpay_url, p));
	}

	static Intent started(Activity a) {
		// A lambda can capture only effectively final locals, so a one-element array carries the
		// intent out of the poll. getNextStartedActivity consumes the intent it returns, so the
		// found intent must be kept rather than fetched a second time.
		Intent[] next = new Intent[1];
		TestLooper.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	static void toast(String text) {
		// Writing text.equals(...) keeps the poll free of a null dereference while no toast has
		// been shown yet.
		TestLooper.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** SelectGateActivity for that amount once its 8 rows are in. */
	static ListView gates(String amount) {
		// The amount travels as the "showValue" extra, and each gate row's limit and minimum
		// checks are made against it.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectGateActivity.class).putExtra("showValue", amount);
		SelectGateActivity a = Robolectric.buildActivity(SelectGateActivity.class, i).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.lv_gatelist);
		// The poll waits for both conditions, eight rows and the latest dialog no longer showing,
		// so taps land only after loading has finished.
		TestLooper.waitFor(() -> lv.getAdapter().getCount() == 8 && !ShadowDialog.getLatestDialog().isShowing());
		return lv;
	}

	static void tap(ListView lv, int pos) {
		// Builds the row view from the adapter and passes pos as both position and id. It works
		// for the gate list and the card-dialog list alike.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	static Activity of(ListView lv) {
		// The list's context is its hosting activity, whose shadow records the activities the
		// list's clicks start.
		return (Activity) lv.getContext();
	}

	@Test
	public void channelsListRowsAndStopTapsOverLimitsOrUnderMinimums() {
		login("13800000001");
		// At 4000.00, row 0 combines name, settlement type, rate, limit and the withdrawal flag,
		// with an empty sign. Row 5 is marked as over its limit.
		ListView lv = gates("4000.00");
		Map<?, ?> row = (Map<?, ?>) lv.getAdapter().getItem(0);
		assertEquals("快捷支付A D+0 0.60% 20000 需提现 ", row.get("gateName") + " " + row.get("liqType") + " "
				+ row.get("feeRateT0") + " " + row.get("maxAmt") + " " + row.get("isCash") + " " + row.get("sign"));
		assertEquals("T+1 0.50%", ((Map<?, ?>) lv.getAdapter().getItem(1)).get("liqType") + " " + ((Map<?, ?>) lv.getAdapter().getItem(1)).get("feeRateT0"));
		assertEquals("直清通道 无需提现", ((Map<?, ?>) lv.getAdapter().getItem(3)).get("gateName") + " " + ((Map<?, ?>) lv.getAdapter().getItem(3)).get("isCash"));
		assertEquals("超过限额，请选择其他通道", ((Map<?, ?>) lv.getAdapter().getItem(5)).get("sign"));
		tap(lv, 5);
		// The refusal arrives as a toast straight away, so no polling is needed.
		assertEquals("超过限额！", ShadowToast.getTextOfLatestToast());

		// At 5.00 the amount is below row 0's minimum of 500 and row 2's minimum of 10, so both
		// taps stop with a toast and start nothing.
		lv = gates("5.00");
		tap(lv, 0);
		assertEquals("最低消费金额500元", ShadowToast.getTextOfLatestToast());
		tap(lv, 2);
		assertEquals("最低消费金额10元", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(of(lv)).getNextStartedActivity());
		// The server still holds 4 orders, which shows that the refused taps created none.
		assertEquals(4, state().getJSONArray("orders").size());

		// Once the server state is reset, opening the gate list again must start some other
		// activity. The test waits for that start on the application's shadow, because it has no
		// reference to the activity.
		StubServer.reset();
		Robolectric.buildActivity(SelectGateActivity.class, new Intent().putExtra("showValue", "5.00")).setup();
		TestLooper.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}

	@Test
	public void gatesCreateTheOrderAndOpenTheirPage() {
		login("13800000001");
		ListView lv = gates("600.00");
		tap(lv, 5);
		Intent web = started(of(lv));
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		// The QR URL must embed the same transSeqId that the intent passes on, which ties the page
		// to the order just created.
		assertTrue(web.getStringExtra("url").contains("mobile/doQrCode.do?merId=M0000000000001&transSeqId=" + web.getStringExtra("transSeqId")));
		assertTrue(web.getStringExtra("url").endsWith("&model=images"));
		assertEquals("支付宝扫码", web.getStringExtra("title"));
		tap(lv, 7);
		web = started(of(lv));
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").contains("mobile/dopay.do?"));
		assertEquals("网银支付", web.getStringExtra("title"));
		tap(lv, 3);
		Intent zq = started(of(lv));
		assertEquals(PayForZhiQing.class.getName(), zq.getComponent().getClassName());
		JSONObject order = order(zq.getStringExtra("transSeqId"));
		// The fee 3.48 equals 0.58% of 600.00, so the server priced the order for the eposhlbapj
		// gate.
		assertEquals("eposhlbapj 600.00 3.48", order.getString("gateId") + " " + order.getString("transAmt") + " " + order.getString("transFee"));
	}

	static ListView cardDialog() {
		// Polls until the latest dialog holds the card list view, then looks that view up again on
		// the same dialog.
		TestLooper.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list) != null);
		return (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_dialog_list);
	}

	@Test
	public void cardDialogPaysWithABoundCardOrAddsANewOne() {
		login("13800000001");
		bindCard("cgbchina", "广发银行", "6214830000005566", "440101199001011234");
		bindCard("abc", "农业银行", "6228480000007788", "110101198001010000");
		ListView lv = gates("600.00");
		tap(lv, 0);
		ListView cards = cardDialog();
		assertEquals("招商银行(3344)", ((Map<?, ?>) cards.getAdapter().getItem(0)).get("bankname"));
		assertEquals("广发银行(5566) 不支持该卡", ((Map<?, ?>) cards.getAdapter().getItem(1)).get("bankname"));
		tap(cards, 1);
		assertEquals("当前通道不支持该银行，请换卡支付", ShadowToast.getTextOfLatestToast());
		tap(cards, 2);
		// The certificate mismatch is reported in a dialog, not a toast, and no activity starts.
		assertEquals("持卡人身份证号与商户实名信息不符", message(dialog()));

		tap(lv, 0);
		cards = cardDialog();
		tap(cards, 0);
		Intent sms = started(of(lv));
		assertEquals(SmsPayActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("6225880011223344 13800000001 600.00", sms.getStringExtra("bankAcctId") + " " + sms.getStringExtra("bankMobile") + " " + sms.getStringExtra("money"));
		// The order on the server records the chosen card as acctMp. This proves the tap updated
		// the order before the SMS page opened.
		assertEquals("6225880011223344", order(sms.getStringExtra("transSeqId")).getString("acctMp"));

		tap(lv, 4);
		cardDialog();
		// The dialog's confirm button opens the new-card form. The form receives the gate id of
		// row 4, which is hnpay.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_y).performClick();
		Intent add = started(of(lv));
		assertEquals(PayCardInfoActivity.class.getName(), add.getComponent().getClassName());
		assertEquals("hnpay", add.getStringExtra("gateId"));
	}

	@Test
	public void merchantWithoutCardsGetsNoneOrTheHnpayRefusal() {
		login("13800000002");
		ListView lv = gates("600.00");
		tap(lv, 4);
		toast("此通道暂不支持新卡交易,请换通道绑卡交易！");
		tap(lv, 0);
		ListView cards = cardDialog();
		assertEquals("无", ((Map<?, ?>) cards.getAdapter().getItem(0)).get("bankname"));
		tap(cards, 0);
		assertEquals("请先添加银行卡", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newCardIsCheckedPaidAndSaved() {
		login("13800000001");
		JSONObject order = createOrder("epospaf");
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PayCardInfoActivity.class).putExtra("showValue", "600.00")
				.putExtra("merId", "M0000000000001").putExtra("transSeqId", order.getString("transSeqId"))
				.putExtra("credNo", order.getString("credNo")).putExtra("gateId", "epospaf");
		PayCardInfoActivity a = Robolectric.buildActivity(PayCardInfoActivity.class, i).setup().get();
		assertEquals("张三 440101199001011234", text(a, R.id.tv_bankAcctName) + " " + text(a, R.id.tv_legalCertNo));
		click(a, R.id.btn_submit);
		assertEquals("请填写信用卡号！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_bankAcctId)).setText("622588001122");
		click(a, R.id.btn_submit);
		assertEquals("卡号长度小于12位！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_bankAcctId)).setText("6225880011229999");
		click(a, R.id.btn_submit);
		assertEquals("请选择开户银行！", ShadowToast.getTextOfLatestToast());

		click(a, R.id.text_scan);
		Intent scan = shadowOf(a).getNextStartedActivity();
		assertEquals(BankCardActivity.class.getName(), scan.getComponent().getClassName());
		// Result code 2 from the scanner yields the camera toast. Result code 1 with a scanResult
		// extra fills in the bank name and the card number, the number split into groups of four.
		shadowOf(a).receiveResult(scan, 2, null);
		assertEquals("摄像头不可用，或用户拒绝授权使用", ShadowToast.getTextOfLatestToast());
		shadowOf(a).receiveResult(scan, 1, new Intent().putExtra("com.sensetime.card.scanResult", new BankCard("6225880011229999", "招商银行信用卡")));
		assertEquals("招商银行 6225 8800 1122 9999", text(a, R.id.auth_text_bank_name) + " " + text(a, R.id.et_bankAcctId));
		((EditText) a.findViewById(R.id.et_cvv2)).setText("12");
		((EditText) a.findViewById(R.id.et_expDate)).setText("0930");
		((EditText) a.findViewById(R.id.et_bankMobile)).setText("13800000001");
		click(a, R.id.btn_submit);
		assertEquals("CVV2应该为3位！", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.et_cvv2)).setText("456");
		click(a, R.id.btn_submit);
		Intent sms = started(a);
		assertEquals(SmsPayActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("6225880011229999", sms.getStringExtra("bankAcctId"));
		// The new card is saved asynchronously after the SMS page starts, so the test polls the
		// server's creditCards list.
		TestLooper.waitFor(() -> state().getJSONArray("creditCards").toJSONString().contains("6225880011229999"));

		// With certId in the prefs overwritten after login, the same kind of submit ends in the
		// mismatch dialog and starts nothing.
		CollectMoneyTest.login("13800000001").edit().putString("certId", "110101198001010000").commit();
		a = Robolectric.buildActivity(PayCardInfoActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.et_bankAcctId)).setText("6228480000007788");
		click(a, R.id.auth_text_bank_name);
		// Tapping the bank field opens an item list as an AlertDialog. Choosing item 1 writes that
		// bank's name into the field.
		AlertDialog banks = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(banks).clickOnItem(1);
		assertEquals("农业银行", text(a, R.id.auth_text_bank_name));
		((EditText) a.findViewById(R.id.et_cvv2)).setText("456");
		((EditText) a.findViewById(R.id.et_expDate)).setText("0930");
		((EditText) a.findViewById(R.id.et_bankMobile)).setText("13800000001");
		click(a, R.id.btn_submit);
		assertEquals("持卡人身份证号与商户实名信息不符", message(dialog()));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/**
	 * Builds PayForZhiQing with the same extras as the new-card form. merId must belong to the
	 * logged-in merchant.
	 */
	static PayForZhiQing zhiQing(String gateId, JSONObject order, String merId) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PayForZhiQing.class).putExtra("showValue", "600.00")
				.putExtra("merId", merId).putExtra("transSeqId", order.getString("transSeqId"))
				.putExtra("credNo", order.getString("credNo")).putExtra("gateId", gateId);
		return Robolectric.buildActivity(PayForZhiQing.class, i).setup().get();
	}

	@Test
	public void zhiQingUsesTheDefaultSettlementCardAndPays() {
		login("13800000001");
		bindCard("cgbchina", "广发银行", "6214830000005566", "440101199001011234");
		JSONObject order = createOrder("eposhlbapj");
		PayForZhiQing a = zhiQing("eposhlbapj", order, "M0000000000001");
		Spinner credit = (Spinner) a.findViewById(R.id.spinner_credit_card);
		Spinner js = (Spinner) a.findViewById(R.id.spinner_jscard);
		TestLooper.waitFor(() -> js.getAdapter() != null && credit.getAdapter() != null);
		assertEquals(1, credit.getAdapter().getCount());
		assertEquals("招商银行 3344", credit.getAdapter().getItem(0));
		assertEquals("工商银行 4455", js.getAdapter().getItem(0));
		assertFalse(js.isEnabled());
		assertEquals("*该通道不支持更改结算卡", text(a, R.id.tv_choose));
		// The screen sets the order's liqCardId to 1 by itself. The test waits for that before
		// submitting, so the order is complete when the SMS page opens.
		TestLooper.waitFor(() -> "1".equals(order(order.getString("transSeqId")).getString("liqCardId")));
		click(a, R.id.btn_submit);
		Intent sms = started(a);
		assertEquals(SmsPayActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("6225880011223344", order(order.getString("transSeqId")).getString("acctMp"));
	}

	@Test
	public void zhiQingAsksForCardsAndReloadsAfterAdding() {
		login("13800000002");
		JSONObject order = createOrder("eposys");
		PayForZhiQing a = zhiQing("eposys", order, "M0000000000002");
		Spinner credit = (Spinner) a.findViewById(R.id.spinner_credit_card);
		TestLooper.waitFor(() -> credit.getAdapter() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no settlement card: the spinner closes
		assertEquals("请先添加信用卡", credit.getSelectedItem());
		click(a, R.id.btn_submit);
		assertEquals("请先添加信用卡", message(dialog()));
		click(a, R.id.tv_addjscard);
		// tv_addjscard opens AddCardActivity and tv_addcredit opens AddCreditCard. The first
		// intent is read and dropped, so the second read returns the credit screen's intent.
		assertEquals(AddCardActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, R.id.tv_addcredit);
		Intent add = shadowOf(a).getNextStartedActivity();
		assertEquals(AddCreditCard.class.getName(), add.getComponent().getClassName());
		bindCard("cmb", "招商银行", "6225880000009911", "440101199102021234");
		// The card is bound before the result is delivered, so the reload that result code 1
		// triggers finds it.
		shadowOf(a).receiveResult(add, 1, null);
		TestLooper.waitFor(() -> "招商银行 9911".equals(credit.getAdapter().getItem(0)));
		assertEquals("请先添加结算卡", ((Spinner) a.findViewById(R.id.spinner_jscard)).getSelectedItem());
		click(a, R.id.btn_submit);
		assertEquals("请先添加结算卡", message(dialog()));
	}
}

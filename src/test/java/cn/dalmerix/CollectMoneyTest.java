/*
 * Drives the collect-money screens under Robolectric against the local StubServer. Each test
 * starts from a freshly reset stub. Where a merchant session is needed it logs in through
 * TestLogin, then clicks views and waits on the looper or on the order data the stub records. The
 * static helpers are shared by the tests. order re-reads the stub state on every call, so a wait
 * on it sees writes made by the app's background requests. SEQ and CRED identify the one seeded
 * order that both the SMS test and the card payment test pay.
 */
package cn.dalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.stub.StubServer;
import cn.dalmerix.util.Constants;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Collect money: keypad, payment records, SMS confirmation and DoPayActivity. */
@RunWith(StubRunner.class)
public class CollectMoneyTest {

	/** The seeded pending order of M0000000000001 that already carries its card. */
	static final String SEQ = "202612101602450003", CRED = "100003";

	@Before
	public void setUp() {
		// The server is started before it is reset. The reset puts seeded data back, so counters
		// such as an order's smsCount start over and a wait for the value 1 can only be satisfied
		// by this test's own request.
		StubServer.ensureStarted();
		StubServer.reset();
	}

	/** Logs the merchant in; the prefs also get the certId that the home tab stores. */
	static SharedPreferences login(String loginId) {
		TestLogin.login(loginId);
		// commit() writes synchronously, so the value is already stored when an activity built on
		// the next line reads the "mcpos" preferences.
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("mcpos", Context.MODE_PRIVATE);
		sp.edit().putString("certId", "440101199001011234").commit();
		return sp;
	}

	/**
	 * Clicks happen in argument order, so a keypad sequence reads like typed keys. An id missing
	 * from the layout makes findViewById return null and the click throws.
	 */
	static void click(Activity a, int... ids) {
		for (int id : ids) {
			a.findViewById(id).performClick();
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Presses and releases the hardware back key; says whether the activity then finishes. */
	static boolean pressBack(Activity a) {
		// Both halves of the key press are sent because Activity's default back handling acts on
		// the release of a tracked press. A screen that intercepts back to show a dialog therefore
		// leaves isFinishing() false.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return a.isFinishing();
	}

	static Dialog dialog() {
		// The wait requires the app's R.id.message view, so dialogs built from another layout,
		// such as a progress spinner shown while a request runs, are passed over.
		TestLooper.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		return ShadowDialog.getLatestDialog();
	}

	static String message(Dialog d) {
		return ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	/** A copy of the stand-in's state (it lives outside the sandbox, so it is read as text). */
	static JSONObject state() {
		// The result is reparsed on each call. It is a snapshot, and edits to it never reach the
		// server.
		return JSON.parseObject(StubServer.state().toString());
	}

	static JSONObject order(String seq) {
		// This is a linear search by transSeqId. get() throws NoSuchElementException when no order
		// matches, so a missing seeded order fails the test at once.
		return state().getJSONArray("orders").stream().map(o -> (JSONObject) o)
				.filter(o -> seq.equals(o.getString("transSeqId"))).findFirst().get();
	}

	@Test
	public void keypadEditsAndChecksTheAmount() {
		// The returned preferences let the test switch isAuthentication later without rebuilding
		// the activity.
		SharedPreferences sp = login("13800000001");
		CollectMoneyActivity a = Robolectric.buildActivity(CollectMoneyActivity.class).setup().get();
		EditText ed = (EditText) a.findViewById(R.id.ed_number);
		// Trace: 1, 2, then the double-zero key adds "00", then the point, then 5, giving
		// "1200.5". The amount button mirrors the field with a currency prefix.
		click(a, R.id.button_one, R.id.button_two, R.id.button_twozero, R.id.button_dian, R.id.button_five);
		assertEquals("1200.5", ed.getText().toString());
		assertEquals("￥ 1200.5", text(a, R.id.btn_money));
		// The 6 becomes the second decimal. The 7 would be a third decimal, so it is refused with
		// the two-decimals toast and the field stays at 1200.56.
		click(a, R.id.button_six, R.id.button_seven);
		assertEquals("1200.56", ed.getText().toString());
		assertEquals("您输入的价格保留两位小数！", ShadowToast.getTextOfLatestToast());
		click(a, R.id.main_delect); // the cut third decimal is gone from the keypad's buffer too
		assertEquals("1200.5", ed.getText().toString());
		// AC clears the field, then 3, 4, 8, 9, 0, 00, 00, 1 build "3489000001". That is ten
		// characters, the longest amount allowed.
		click(a, R.id.main_ac, R.id.button_three, R.id.button_four, R.id.button_eight, R.id.button_nine, R.id.button_zero,
				R.id.button_twozero, R.id.button_twozero, R.id.button_one);
		assertEquals("3489000001", ed.getText().toString());
		// An eleventh character is refused: the length toast shows and the field keeps its ten
		// characters.
		click(a, R.id.button_one);
		assertEquals("金额不可大于10位！", ShadowToast.getTextOfLatestToast());
		assertEquals("3489000001", ed.getText().toString());
		// A point typed into an empty field gets a leading zero.
		click(a, R.id.main_ac, R.id.button_dian);
		assertEquals("0.", ed.getText().toString());

		// Each pair holds a field value and the toast the submit button must show for it. The
		// assert passes the value as its message, so a failure names the case. "12000" is five
		// digits ending in three zeros.
		String[][] stops = { { "", "请输入收款金额！" }, { "0", "输入金额不能为0！" }, { "00", "输入金额不能为0！" },
				{ "1..", "收款金额不是标准的金额格式！" }, { "12000", "上万金额末三位不允许全部为0！" } };
		for (String[] stop : stops) {
			ed.setText(stop[0]);
			click(a, R.id.main_t1_skan);
			assertEquals(stop[0], stop[1], ShadowToast.getTextOfLatestToast());
		}
		// 12.5 passes every amount check, so only the authentication flag can stop it. "I" and an
		// empty value each give their own toast and start no screen.
		ed.setText("12.5");
		sp.edit().putString("isAuthentication", "I").commit();
		click(a, R.id.main_t1_skan);
		assertEquals("实名认证审核中，请在审核通过后使用本功能！", ShadowToast.getTextOfLatestToast());
		sp.edit().putString("isAuthentication", "").commit();
		click(a, R.id.main_t1_skan);
		assertEquals("请先进行实名认证！", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(a).getNextStartedActivity() == null);

		// With "S" the amount goes on to gate selection, padded to two decimals: 12.5 becomes
		// "12.50".
		sp.edit().putString("isAuthentication", "S").commit();
		click(a, R.id.main_t1_skan);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectGateActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("12.50", next.getStringExtra("showValue"));
		click(a, R.id.btn_shoukuanjl);
		assertEquals(PayListActivity1.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void payListPagesTheMerchantsOrdersNewestFirst() {
		login("13800000001");
		// Twenty-two orders of 10.00 are created through the app's own HttpRequest. Together with
		// the merchant's three seeded orders that makes the 25 rows counted below.
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("transAmt", "10.00");
		p.put("gateId", "epospaf");
		for (int i = 0; i < 22; i++) {
			HttpRequest.getResponse(Constants.server_host + Constants.server_createpay_url, p);
		}
		PayListActivity1 a = Robolectric.buildActivity(PayListActivity1.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.pay_list_data_list);
		// The list wraps its adapter to host the load-more footer. Counting the wrapped adapter
		// counts only data rows.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The first page holds 20 rows. The footer click appends the remaining 5.
		TestLooper.waitFor(() -> rows.getCount() == 20);
		View more = list.findViewById(R.id.xlistview_footer_content);
		more.performClick();
		TestLooper.waitFor(() -> rows.getCount() == 25);
		assertEquals(View.GONE, more.getVisibility()); // the last page: nothing more to load
		// Twenty-five distinct ids prove no row was repeated across the two pages.
		HashSet<Object> seqs = new HashSet<Object>();
		for (int i = 0; i < rows.getCount(); i++) {
			seqs.add(((HashMap<?, ?>) rows.getItem(i)).get("transSeqId"));
		}
		assertEquals(25, seqs.size());
		// Newest first: the 22 new orders fill rows 0 to 21, so the seeded pending order sits at
		// row 22 and a paid seeded order at row 24.
		HashMap<?, ?> seeded = (HashMap<?, ?>) rows.getItem(22);
		assertEquals("订单号：202612101602450003", seeded.get("transSeqId"));
		assertEquals("￥1200.00", seeded.get("transAmt"));
		assertEquals("20261210 16:02", seeded.get("createDate"));
		assertEquals("未支付", seeded.get("stat"));
		assertEquals("支付成功", ((HashMap<?, ?>) rows.getItem(24)).get("stat"));
		// Dragging down from 100 to 600 pulls to refresh. Only page 1 is fetched again, so the
		// count drops back to 20 and the footer reappears.
		MainScreenTest.drag(list, 100, 600); // refresh: page 1 again
		TestLooper.waitFor(() -> rows.getCount() == 20 && more.getVisibility() == View.VISIBLE);

		// With the stub reset under an existing session, opening the list must end in some other
		// screen being started. Only the start itself is checked.
		StubServer.reset();
		Robolectric.buildActivity(PayListActivity1.class).setup();
		TestLooper.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
	}

	static Intent smsIntent() {
		// These are the extras SmsPayActivity reads for the seeded order. The assertions below
		// compare the screen against them.
		return new Intent(RuntimeEnvironment.getApplication(), SmsPayActivity.class).putExtra("merId", "M0000000000001")
				.putExtra("transSeqId", SEQ).putExtra("credNo", CRED).putExtra("money", "1200.00")
				.putExtra("bankAcctId", "6225880000001234").putExtra("bankMobile", "13800000001");
	}

	@Test
	public void smsPayResendsConfirmsAndAsksBeforeLeaving() {
		SmsPayActivity a = Robolectric.buildActivity(SmsPayActivity.class, smsIntent()).setup().get();
		// The card number keeps its first four and last four digits, and the eight digits in
		// between are masked.
		assertEquals("6225************1234", text(a, R.id.tv_sms_bankAcctId));
		assertEquals(SEQ, text(a, R.id.tv_sms_transSeqId));
		assertEquals("1200.00", text(a, R.id.tv_sms_money));
		assertEquals("13800000001", text(a, R.id.tv_phone_number));
		// Main-looper time is moved on 11 seconds so that any countdown on the code button has run
		// out before its label is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertEquals("获取验证码", text(a, R.id.btn_getSmsCode));
		click(a, R.id.btn_getSmsCode);
		// smsCount rises only when the request reaches the stub, so the wait keeps the assertion
		// from racing the background call. The button then shows a countdown ending in 秒.
		TestLooper.waitFor(() -> order(SEQ).getIntValue("smsCount") == 1);
		assertTrue(text(a, R.id.btn_getSmsCode).endsWith("秒"));

		((EditText) a.findViewById(R.id.et_smscode)).setText("123456");
		// Stub payments fail until setPaymentsSucceed(true), so the result dialog reports a failed
		// charge. Its positive button closes the page.
		click(a, R.id.btn_sms_submit);
		assertEquals("订单号：" + SEQ + "\n支付失败，银行未扣款", message(dialog()));
		dialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(a.isFinishing());

		// A fresh activity is needed because the first one finished. After success the stub stores
		// the success text on the order and updates the first account's available balance.
		StubServer.setPaymentsSucceed(true);
		a = Robolectric.buildActivity(SmsPayActivity.class, smsIntent()).setup().get();
		((EditText) a.findViewById(R.id.et_smscode)).setText("123456");
		click(a, R.id.btn_sms_submit);
		assertEquals("订单号：" + SEQ + "\n支付成功", message(dialog()));
		assertEquals("支付成功", order(SEQ).getString("failRemark"));
		JSONObject pay0 = state().getJSONArray("accounts").getJSONObject(0);
		assertEquals("2393.04", pay0.getString("avlBal"));

		assertFalse(pressBack(a)); // the back key asks first
		assertEquals("确定退出本次支付吗？", message(ShadowDialog.getLatestDialog()));
		// The on-screen back button asks the same question. Here the negative button is the one
		// that leaves.
		click(a, R.id.btn_sms_back);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("确定退出本次支付吗？", message(ask));
		ask.findViewById(R.id.negativeButton).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void smsPayNetworkFailureShowsToast() {
		// The failure surfaces from the background request, hence the wait for the toast rather
		// than an immediate check.
		TestLooper.withoutNetwork(() -> {
			SmsPayActivity a = Robolectric.buildActivity(SmsPayActivity.class, smsIntent()).setup().get();
			click(a, R.id.btn_sms_submit);
			TestLooper.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		});
	}

	@Test
	public void doPaySendsCodeRefusesEmptyAndShowsGatewayText() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DoPayActivity.class).putExtra("showvalue", "1200.00")
				.putExtra("bankname", "招商银行").putExtra("bankAcctId", "6225880000001234").putExtra("name", "张三")
				.putExtra("cvv2", "123").putExtra("expDate", "1230").putExtra("legalCertNo", "440101199001011234")
				.putExtra("bankMobile", "13800000001").putExtra("merId", "M0000000000001").putExtra("credNo", CRED)
				.putExtra("transSeqId", SEQ);
		DoPayActivity a = Robolectric.buildActivity(DoPayActivity.class, i).setup().get();
		// Both labels are built from the extras: the amount, and the bank name with the card's
		// last four digits.
		assertEquals("金额:  1200.00 元", text(a, R.id.tv_count));
		assertEquals("银行卡号:  招商银行  尾号:  1234", text(a, R.id.tv_card));
		click(a, R.id.get_yzm);
		TestLooper.waitFor(() -> order(SEQ).getIntValue("smsCount") == 1);
		// Submitting with an empty code is refused locally. The checks after it show that no
		// progress dialog stays open and the button is clickable again, so the user can retry.
		click(a, R.id.btn_dopay);
		assertEquals("请填入验证码!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog); // no spinner left open
		assertTrue(a.findViewById(R.id.btn_dopay).isClickable());
		assertFalse(pressBack(a));
		assertEquals("你确定要放弃本次交易？", message(ShadowDialog.getLatestDialog()));

		// This is a new instance with the same intent. With a code entered, the stub declines the
		// payment and the page stays open, unlike the SMS page.
		a = Robolectric.buildActivity(DoPayActivity.class, i).setup().get();
		((EditText) a.findViewById(R.id.et_yzm)).setText("123456");
		click(a, R.id.btn_dopay);
		TestLooper.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		assertEquals("提示：支付失败，银行未扣款", message(ShadowDialog.getLatestDialog()));
		assertFalse(a.isFinishing());

		// On this page the positive button of the leave question finishes the activity, the
		// reverse of the SMS page.
		click(a, R.id.btn_dopay_back);
		assertEquals("你确定要放弃本次交易？", message(ShadowDialog.getLatestDialog()));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(a.isFinishing());
	}
}

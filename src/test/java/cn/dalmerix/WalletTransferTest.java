/*
 * Tests the wallet, transfer, receive-code and link screens against StubServer, with merchant
 * M0000000000001 logged in through the "mcpos" preferences before each test. Most checks click a
 * view and compare the started intent, often a WebViewActivity with its url and title. Transfer
 * checks read balances from the server state with acct. They then render the record list as each
 * merchant with records, which changes the login as it goes.
 */
package cn.dalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalmerix.stub.StubServer;
import cn.dalmerix.util.Constants;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(StubRunner.class)
public class WalletTransferTest {

	/**
	 * Base URL of the receive-code page for the logged-in merchant; the tests append transAmt,
	 * ordRemark or liqType.
	 */
	private static final String QR = Constants.server_host + Constants.server_doRecvQrCode_url + "?merId=M0000000000001";

	@Before
	public void setUp() {
		StubServer.ensureStarted();
		StubServer.reset();
		login("M0000000000001");
	}

	private static void login(String merId) {
		// commit() writes at once, so the merId is stored before the next activity is built and
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("mcpos", Context.MODE_PRIVATE).edit().putString("merId", merId).commit();
	}

	private static <T extends Activity> T start(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Clicks the view and returns the activity it started. */
	private static Intent click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void assertWeb(Intent intent, String url, String title) {
		assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("url"));
		assertEquals(title, intent.getStringExtra("title"));
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static void submitShows(Activity activity, String toast) {
		activity.findViewById(R.id.btn_turn_out_money_submit).performClick();
		// Waits rather than asserting at once, since some refusals come back from the server after
		// a round trip.
		TestLooper.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Returns the avlBal of the first PAY0 account of that merchant as the server holds it, such
	 * as "1200.00", or null when there is none.
	 */
	private static Object acct(String merId) {
		for (Object o : (List<?>) StubServer.state().get("accounts")) {
			Map<?, ?> a = (Map<?, ?>) o;
			if (merId.equals(a.get("merId")) && "PAY0".equals(a.get("acctType"))) {
				return a.get("avlBal");
			}
		}
		return null;
	}

	/** The texts of the transfer record rows the merchant sees. */
	private static String records(String merId) {
		// Logs in as merId and leaves that login in place for the rest of the test.
		login(merId);
		TransferRecordAcitivty activity = start(TransferRecordAcitivty.class);
		ListView list = (ListView) activity.findViewById(R.id.turn_Into_out_list);
		TestLooper.waitFor(() -> list.getAdapter() != null);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built from getView with no view to reuse, and each becomes one line of
			// "amount info".
			TextView amt = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_transamt);
			TextView info = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.list_item_mer_info);
			rows.append(amt.getText()).append(' ').append(info.getText()).append('\n');
		}
		return rows.toString();
	}

	@Test
	public void moreOpensWalletAndScores() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		MoreActivity activity = start(MoreActivity.class);
		assertEquals(MyToZhuanZhangActivity.class.getName(), click(activity, R.id.qianbaohz_layout).getComponent().getClassName());
		assertEquals(ScoreDetailsAcitivty.class.getName(), click(activity, R.id.jifen_layout).getComponent().getClassName());
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void walletEntriesOpenTheirScreens() {
		MyToZhuanZhangActivity activity = start(MyToZhuanZhangActivity.class);
		assertEquals(TurnOutMoney1Activity.class.getName(), click(activity, R.id.img_sjhzz).getComponent().getClassName());
		assertEquals(ReceivablesActivity.class.getName(), click(activity, R.id.img_erweima).getComponent().getClassName());
		assertEquals(ScanningActivity.class.getName(), click(activity, R.id.img_saoyisao).getComponent().getClassName());
		assertEquals(TransferRecordAcitivty.class.getName(), click(activity, R.id.btn_zhuanzhangjl).getComponent().getClassName());
	}

	@Test
	public void turnOutRefusesBadInput() {
		TurnOutMoney1Activity activity = start(TurnOutMoney1Activity.class);
		// Checks come in this order: payee mobile, amount, password given, password correct, payee
		// exists, then balance.
		submitShows(activity, "请输入收款人手机号");
		type(activity, R.id.edit_turnout_money_mobile, "13800000002");
		submitShows(activity, "请输入正确的转账金额");
		type(activity, R.id.edit_turn_out_money, "10");
		submitShows(activity, "请输入交易密码");
		type(activity, R.id.edit_trading_pwd, "654321");
		submitShows(activity, "交易密码错误");
		type(activity, R.id.edit_trading_pwd, "123456");
		type(activity, R.id.edit_turnout_money_mobile, "13900000000");
		submitShows(activity, "收款人不存在");
		type(activity, R.id.edit_turnout_money_mobile, "13800000002");
		// 1200.01 is one cent over the balance of 1200.00, so it is refused.
		type(activity, R.id.edit_turn_out_money, "1200.01");
		submitShows(activity, "余额不足");
		// No failed attempt moved money: both balances are still at their starting values.
		assertEquals("1200.00", acct("M0000000000001"));
		assertEquals("50.00", acct("M0000000000002"));
	}

	@Test
	public void turnOutMovesMoneyAndBothSidesSeeIt() {
		TurnOutMoney1Activity activity = start(TurnOutMoney1Activity.class);
		type(activity, R.id.edit_turnout_money_mobile, "13800000002");
		type(activity, R.id.edit_turn_out_money, "100");
		type(activity, R.id.edit_turn_out_remark, "午餐");
		type(activity, R.id.edit_trading_pwd, "123456");
		activity.findViewById(R.id.btn_turn_out_money_submit).performClick();
		// Waits until the newest dialog is a CustomDialog, which carries the result message.
		TestLooper.waitFor(() -> ShadowDialog.getLatestDialog() instanceof cn.dalmerix.view.CustomDialog);
		assertEquals("转账成功！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertTrue(activity.isFinishing());
		// 1200.00 - 100.00 = 1100.00 for the payer and 50.00 + 100.00 = 150.00 for the payee.
		assertEquals("1100.00", acct("M0000000000001"));
		assertEquals("150.00", acct("M0000000000002"));
		// The 20.00 还款 rows are not made by this test, so they come from the server's starting
		// data and are listed after the new transfer.
		assertEquals("-100.00 转给 李四 13800000002 午餐\n+20.00 来自 李四 13800000002 还款\n", records("M0000000000001"));
		assertEquals("+100.00 来自 张三 13800000001 午餐\n-20.00 转给 张三 13800000001 还款\n", records("M0000000000002"));
	}

	@Test
	public void receivablesOpensTheCodePage() {
		ReceivablesActivity activity = start(ReceivablesActivity.class);
		// An empty amount starts nothing and gives a toast instead.
		assertEquals(null, click(activity, R.id.btn_receivables_money_submit));
		assertEquals("请输入正确的收款金额", ShadowToast.getTextOfLatestToast());
		type(activity, R.id.edit_receivables_money, "88.5");
		type(activity, R.id.edit_receivables_remark, "货款");
		// The amount goes into the URL as typed (88.5), and the remark is URL-encoded as UTF-8.
		assertWeb(click(activity, R.id.btn_receivables_money_submit), QR + "&transAmt=88.5&ordRemark=%E8%B4%A7%E6%AC%BE", "二维码收款");
	}

	@Test
	public void scanningWithAndWithoutScanner() {
		// With checkActivities on, Robolectric refuses intents that no activity resolves, so
		// ScanningActivity finds no scanner and shows the toast; it is switched off again for the
		// rest of the test.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		start(ScanningActivity.class);
		assertEquals("未安装扫码应用，无法扫一扫", ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

		ScanningActivity activity = start(ScanningActivity.class);
		Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Cleared so that later getNextStartedActivity calls see only what the scan results start.
		shadowOf(activity).clearNextStartedActivities();
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://pay.example/q?id=7"));
		assertWeb(shadowOf(activity).getNextStartedActivity(), "https://pay.example/q?id=7", "扫一扫");
		// A result that is not a URL starts nothing and is shown in a dialog.
		shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "门店编号 0451"));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		assertEquals("门店编号 0451", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void fixedCodesOpenD0AndT1() {
		GuDingCodeActivity activity = start(GuDingCodeActivity.class);
		// The D0 title goes with liqType=T0.
		assertWeb(click(activity, R.id.img_t0), QR + "&liqType=T0", "二维码收款D0");
		assertWeb(click(activity, R.id.img_t1), QR + "&liqType=T1", "二维码收款T1");
	}

	@Test
	public void cardOffersAndMoneyGuideOpenTheirPages() {
		CreditCardActivity cards = start(CreditCardActivity.class);
		assertWeb(click(cards, R.id.img_pfdjsq), "https://ecentre.spdbccc.com.cn/creditcard/indexActivity.htm?data=P1801161653463298752", "浦发银行");
		assertWeb(click(cards, R.id.img_sqdl), "https://ecentre.spdbccc.com.cn/creditcard/zgdm2.htm?channel=1&openId=123&groupId=1211", "浦发代理人");
		// Only the title is checked for this entry.
		assertEquals("民生银行", click(cards, R.id.img_djsq).getStringExtra("title"));
		MakeMoneyGuide guide = start(MakeMoneyGuide.class);
		String web = "http://api.paysite.example/appweb/";
		assertWeb(click(guide, R.id.iv_micang), web + "introduce0001.html", "何为云途卡包");
		assertWeb(click(guide, R.id.iv_function), web + "function0001.html", "云途卡包作用");
		assertWeb(click(guide, R.id.iv_howto), web + "makemoney0001.html", "云途卡包如何赚钱");
		assertWeb(click(guide, R.id.iv_skill), web + "skill0001.html", "星河金服赚钱技巧");
	}

	@Test
	public void joinDialsTheServiceLine() {
		JoinActivity activity = start(JoinActivity.class);
		assertEquals("020-00000000", ((TextView) activity.findViewById(R.id.tv_phone_number)).getText().toString());
		Intent dial = click(activity, R.id.img_bddh);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:020-00000000", dial.getDataString());
	}
}

/*
 * Drives the merchant balance screens through Robolectric against an in-process stub server whose
 * shared state lists (accounts, orders, liqCards, merchants, scores, messages, profits) the tests
 * read and edit directly. setUp starts and resets the server and seeds the "mcpos" preferences
 * with the merchant and login ids, and most tests then log in through TestLogin before building an
 * activity. The helpers find records and account balances, read view text, read the message of the
 * showing custom dialog, count adapter rows without header and footer views, and capture the next
 * started intent. Each test polls TestLooper.waitFor for asynchronous replies before asserting on
 * UI text, preferences and server balances.
 */
package cn.dalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalmerix.stub.StubServer;
import cn.dalmerix.util.CommUtil;
import cn.dalmerix.view.CustomDialog;
import cn.dalmerix.view.XListView;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(StubRunner.class)
public class BalanceTest {

	/**
	 * Must equal the merId carried by the stub records, because balance() and the card lookup in
	 * the withdrawal test filter on it.
	 */
	private static final String MER = "M0000000000001";
	private Application app;
	private SharedPreferences sp;

	@Before
	public void setUp() {
		// The server is started once and shared across tests, so reset() restores its seeded state
		// and edits made by an earlier test cannot leak into this one.
		StubServer.ensureStarted();
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		sp = app.getSharedPreferences("mcpos", Context.MODE_PRIVATE);
		// commit() writes synchronously, so an activity built right after setUp already sees both
		// ids.
		sp.edit().putString("merId", MER).putString("loginId", "13800000001").commit();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) StubServer.state().get(name);
	}

	private static Map<String, Object> record(String name, int i) {
		return list(name).get(i);
	}

	/**
	 * Returns the avlBal of the first account of this merchant with the given type, or null when
	 * none matches. This is the server-side figure, separate from the cached "<type>_avlBal"
	 * preference that the screens show.
	 */
	private static String balance(String acctType) {
		for (Map<String, Object> acct : list("accounts")) {
			if (MER.equals(acct.get("merId")) && acctType.equals(acct.get("acctType"))) {
				return (String) acct.get("avlBal");
			}
		}
		return null;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Yields null when the latest dialog is not a CustomDialog or has been dismissed, so a
		// waitFor on the message keeps polling until the expected dialog is actually on screen.
		return !(d instanceof CustomDialog) || !d.isShowing() ? null : ((TextView) d.findViewById(R.id.message)).getText().toString();
	}

	private static String rowText(ListView list, int row, int id) {
		ListAdapter adapter = list.getAdapter();
		// A ListView with header views wraps its adapter, so the data row index is shifted by the
		// header count; row 0 is the first data row.
		int header = list.getHeaderViewsCount();
		return ((TextView) adapter.getView(header + row, null, list).findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		// Gives -1 while no adapter is set, so "not loaded yet" differs from an empty list. For
		// example, 7 adapter entries with one header and one footer count as 5 rows.
		return adapter == null ? -1 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private Intent nextStarted(Activity a) {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda keep the intent, because getNextStartedActivity
		// removes it from the queue and a second call would not return it again.
		TestLooper.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void statisticsShowsCachedFiguresThenServerTotalsOrAskForLogin() {
		// The cached figures are shown at create time, before any reply arrives, so they are
		// checked before start().
		sp.edit().putString("dayTransAmt", "9.99").putString("totTransAmt", "99.99").commit();
		ActivityController<StatisticsActivity> c = Robolectric.buildActivity(StatisticsActivity.class).create();
		StatisticsActivity a = c.get();
		assertEquals("9.99", text(a, R.id.tv_today));
		assertEquals("99.99", text(a, R.id.tv_zs));
		// No login has happened yet, so the server reply produces the session-expired dialog, and
		// its positive button leads to LoginActivity.
		c.start().resume().visible();
		TestLooper.waitFor(() -> "登录已失效，请重新登录".equals(dialogMessage()));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		TestLogin.login("13800000001");
		// Every order is marked "I" and then order 0 alone becomes a successful 800.00 order dated
		// today. That makes the today, month and total figures all 800.00, while tv_yue shows the
		// seeded PAY0 balance of 1200.00.
		for (Map<String, Object> order : list("orders")) {
			order.put("transStat", "I");
		}
		record("orders", 0).put("transStat", "S");
		record("orders", 0).put("transAmt", "800.00");
		record("orders", 0).put("createDate", CommUtil.getDate());
		a = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		StatisticsActivity s = a;
		TestLooper.waitFor(() -> "1200.00".equals(text(s, R.id.tv_yue)));
		assertEquals("800.00", text(a, R.id.tv_today));
		assertEquals("800.00", text(a, R.id.tv_by));
		assertEquals("800.00", text(a, R.id.tv_zs));
		assertEquals("800.00", sp.getString("totTransAmt", ""));
		assertEquals("1200.00", sp.getString("PAY0_avlBal", ""));
		a.findViewById(R.id.btn_tixian).performClick();
		assertEquals(Liq1Activity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withdrawalChecksAmountAndPasswordThenLowersBalance() {
		TestLogin.login("13800000001");
		sp.edit().putString("PAY0_avlBal", "1200.00").commit();
		Liq1Activity a = Robolectric.buildActivity(Liq1Activity.class).setup().get();
		// The expected label uses the first card of this merchant, replaced by any card flagged as
		// default. It is the bank name, then " 尾号" and the last four digits of openAcctId.
		String card = null;
		for (Map<String, Object> c : list("liqCards")) {
			if (MER.equals(c.get("merId")) && (card == null || "Y".equals(c.get("isDefault")))) {
				String acctId = (String) c.get("openAcctId");
				card = c.get("openBankName") + " 尾号" + acctId.substring(acctId.length() - 4);
			}
		}
		String cardText = card;
		TestLooper.waitFor(() -> cardText.equals(text(a, R.id.liq1_text_card_info)));
		EditText amt = (EditText) a.findViewById(R.id.liq1_edit_liq_amt);
		EditText pwd = (EditText) a.findViewById(R.id.liq1_edit_trans_pwd);
		View submit = a.findViewById(R.id.liq1_btn_submit);
		// The local checks run in this order: empty amount, amount above the cached PAY0_avlBal
		// (1200.01 > 1200.00), then empty password. A wrong password is rejected only by the
		// server, which is why that case needs a waitFor.
		submit.performClick();
		assertEquals("提现金额不能为空", ShadowToast.getTextOfLatestToast());
		amt.setText("1200.01");
		submit.performClick();
		assertEquals("提现金额不能大于可用余额", ShadowToast.getTextOfLatestToast());
		amt.setText("100");
		submit.performClick();
		assertEquals("交易密码不能为空", ShadowToast.getTextOfLatestToast());
		pwd.setText("111111");
		submit.performClick();
		TestLooper.waitFor(() -> "交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Raising only the cached balance to 5000.00 lets 1300 pass the local check, so the
		// rejection comes from the server's own balance (1200.00), which stays unchanged.
		sp.edit().putString("PAY0_avlBal", "5000.00").commit();
		amt.setText("1300");
		pwd.setText("123456");
		submit.performClick();
		TestLooper.waitFor(() -> "可用余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1200.00", balance("PAY0"));

		// A valid 100 withdrawal lowers the server PAY0 balance from 1200.00 to 1100.00 and opens
		// the result page.
		amt.setText("100");
		submit.performClick();
		Intent info = nextStarted(a);
		assertEquals(LiqInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("1100.00", balance("PAY0"));
		LiqInfoActivity liqInfo = Robolectric.buildActivity(LiqInfoActivity.class, info).setup().get();
		liqInfo.findViewById(R.id.liq1_btn_back).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(liqInfo).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void commissionWithdrawalMovesRateIntoPay0() {
		TestLogin.login("13800000001");
		// The whole cached commission is transferred: the server RATE balance ends at 0.00 and
		// PAY0 at 1200.00 + 88.50 = 1288.50.
		sp.edit().putString("RATE_avlBal", "88.50").commit();
		RebateOutActivity a = Robolectric.buildActivity(RebateOutActivity.class).setup().get();
		assertEquals("88.50", text(a, R.id.rebate_out_rebate_amt));
		View submit = a.findViewById(R.id.rebate_out_btn_submit);
		submit.performClick();
		assertEquals("交易密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.rebate_out_trans_pwd)).setText("111111");
		submit.performClick();
		// Unlike the withdrawal screen, this screen reports a wrong password in a dialog, which
		// must be dismissed before the retry.
		TestLooper.waitFor(() -> "交易密码错误".equals(dialogMessage()));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		((EditText) a.findViewById(R.id.rebate_out_trans_pwd)).setText("123456");
		submit.performClick();
		TestLooper.waitFor(() -> "佣金88.50元已转入账户余额".equals(dialogMessage()));
		assertEquals("0.00", text(a, R.id.rebate_out_rebate_amt));
		assertEquals("0.00", balance("RATE"));
		assertEquals("1288.50", balance("PAY0"));
	}

	@Test
	public void tradePasswordChecksInOrderTogglesAndChanges() {
		TestLogin.login("13800000001");
		ModifyTransPwdActivity a = Robolectric.buildActivity(ModifyTransPwdActivity.class).setup().get();
		EditText now = (EditText) a.findViewById(R.id.modify_trans_pwd_now_pwd);
		EditText neu = (EditText) a.findViewById(R.id.modify_trans_pwd_new_pwd);
		EditText again = (EditText) a.findViewById(R.id.modify_trans_pwd_again_pwd);
		View submit = a.findViewById(R.id.modify_trans_pwd_btn_submit);
		// Each row gives the current, new and confirm values and the expected toast, in the order
		// the checks fire. The last row passes every local check and is rejected by the server.
		String[][] checks = { { "", "", "", "当前密码不能为空" }, { "12345", "", "", "当前密码不能少于6位" },
				{ "123456", "", "", "交易密码不能为空" }, { "123456", "12345", "", "密码的长度必须为6位" },
				{ "123456", "654321", "", "确认密码不能为空" }, { "123456", "654321", "6543", "确认密码必须为6位" },
				{ "123456", "654321", "654322", "密码二次输入不一致" }, { "111111", "654321", "654321", "原交易密码错误" } };
		for (String[] check : checks) {
			now.setText(check[0]);
			neu.setText(check[1]);
			again.setText(check[2]);
			submit.performClick();
			// Only the last row waits on the server, but the local rows also satisfy waitFor on
			// the first poll.
			TestLooper.waitFor(() -> check[3].equals(ShadowToast.getTextOfLatestToast()));
		}
		// The toggle switches all three fields together: the first click shows plain text and the
		// second masks them again.
		View show = a.findViewById(R.id.findpwd_show);
		show.performClick();
		assertTrue(again.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		show.performClick();
		assertTrue(now.getTransformationMethod() instanceof PasswordTransformationMethod);

		// Both new-password fields still hold 654321 from the last row, so only the current
		// password needs correcting.
		now.setText("123456");
		submit.performClick();
		TestLooper.waitFor(() -> "交易密码更改成功！".equals(dialogMessage()));
		// The server keeps a fixed 32-character string for the new password rather than the typed
		// digits.
		assertEquals("C33367701511B4F6020EC61DED352059", record("merchants", 0).get("transPwd"));
		ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The toast is reset so the waitFor cannot match the earlier identical toast. Resubmitting
		// 123456 now fails because that is no longer the current password.
		ShadowToast.reset();
		submit.performClick();
		TestLooper.waitFor(() -> "原交易密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pointsShowBalanceAndLast90DaysNewestFirst() {
		TestLogin.login("13800000001");
		sp.edit().putString("JF00_avlBal", "300.00").commit();
		String today = CommUtil.getDate();
		// The scores are dated 30 days ago, today and 91 days ago. The 91-day score falls outside
		// the 90-day window, which leaves 2 rows with today's first.
		record("scores", 0).put("createDate", CommUtil.getNextDate(today, -30));
		record("scores", 1).put("createDate", today);
		record("scores", 2).put("createDate", CommUtil.getNextDate(today, -91));
		ScoreDetailsAcitivty a = Robolectric.buildActivity(ScoreDetailsAcitivty.class).setup().get();
		// The cached "300.00" is displayed without decimals.
		assertEquals("300", text(a, R.id.tv_jifen));
		ListView list = (ListView) a.findViewById(R.id.listview_jilu);
		TestLooper.waitFor(() -> rows(list) == 2);
		assertEquals("推荐商户奖励", rowText(list, 0, R.id.list_item_textview));
		assertEquals(today, rowText(list, 0, R.id.list_item_trans_date));
		assertEquals("200", rowText(list, 0, R.id.list_item_trans_amt));
		assertEquals("收款赠送积分", rowText(list, 1, R.id.list_item_textview));
	}

	@Test
	public void messagesNewestFirst() {
		TestLogin.login("13800000001");
		String today = CommUtil.getDate();
		// The dates today, -20 and -10 sort newest first as messages 0, 2, 1, so row 2 is the
		// 20-day-old message.
		record("messages", 0).put("createDate", today);
		record("messages", 1).put("createDate", CommUtil.getNextDate(today, -20));
		record("messages", 2).put("createDate", CommUtil.getNextDate(today, -10));
		PushMessageActivity a = Robolectric.buildActivity(PushMessageActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.tuisong_list_data_list);
		TestLooper.waitFor(() -> rows(list) == 3);
		assertEquals("您的提现已到账，请注意查收", rowText(list, 0, R.id.tv_msg));
		assertEquals(today, rowText(list, 0, R.id.tv_date));
		assertEquals("系统将于今晚23:00维护，期间暂停收款", rowText(list, 2, R.id.tv_msg));
	}

	private static void touch(View v, int action, float y) {
		// Builds a single-pointer event at x=100 and the given y, and recycles it after dispatch.
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void profitSharingPagesRefreshesAndOpensPayouts() {
		// CommUtil.getDate() gives eight digits, and the regex inserts dashes to match the
		// yyyy-MM-dd HH:mm:ss form of tranTime.
		record("profits", 0).put("tranTime", CommUtil.getDate().replaceAll("(\\d{4})(\\d{2})(\\d{2})", "$1-$2-$3") + " 10:15:00");
		FrActivity a = Robolectric.buildActivity(FrActivity.class).setup().get();
		XListView list = (XListView) a.findViewById(R.id.xListView);
		TestLooper.waitFor(() -> rows(list) == 5);
		assertEquals("1.5", text(a, R.id.textView1));
		assertEquals("13.65", text(a, R.id.textView2));
		assertEquals("李四", rowText(list, 0, R.id.textView1));
		assertEquals("1000.00元", rowText(list, 0, R.id.textView3));
		assertEquals("1.50元", rowText(list, 0, R.id.textView4));

		// Clicking the footer loads the next page (5 + 2 = 7 rows). A second click finds no more
		// pages and only shows a toast.
		a.findViewById(R.id.xlistview_footer_content).performClick();
		TestLooper.waitFor(() -> rows(list) == 7);
		assertEquals("孙七", rowText(list, 6, R.id.textView1));
		a.findViewById(R.id.xlistview_footer_content).performClick();
		TestLooper.waitFor(() -> "没有更多了！".equals(ShadowToast.getTextOfLatestToast()));

		// Dragging down 290 px from the top triggers a pull-to-refresh, which reloads the first
		// page of 5 rows.
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_MOVE, 300);
		touch(list, MotionEvent.ACTION_UP, 300);
		TestLooper.waitFor(() -> rows(list) == 5);

		a.findViewById(R.id.tv_fkjl).performClick();
		Intent fk = shadowOf(a).getNextStartedActivity();
		assertEquals(FkActivity.class.getName(), fk.getComponent().getClassName());
		// The payout screen is built from the captured intent so that it receives whatever extras
		// FrActivity passed.
		FkActivity f = Robolectric.buildActivity(FkActivity.class, fk).setup().get();
		ListView payouts = (ListView) f.findViewById(R.id.listView1);
		TestLooper.waitFor(() -> rows(payouts) == 2);
		assertEquals("2026-12-01 09:00:00", rowText(payouts, 0, R.id.textView1));
		assertEquals("6.30元", rowText(payouts, 0, R.id.textView2));
	}
}

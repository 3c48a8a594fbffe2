package cn.dalmerix;

import static cn.dalmerix.ReferralsTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dalmerix.stub.StubServer;

import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Membership upgrade, the invite screens with their share sheets, and the upgrade payment. */
@RunWith(StubRunner.class)
public class UpgradeTest {

	@Before
	public void setUp() {
		// Runs before every test because tests change server data through record(...).put and
		// setPaymentsSucceed.
		StubServer.ensureStarted();
		StubServer.reset();
	}

	/**
	 * Takes the oldest started intent off the shadow's queue, or null when nothing was started, so
	 * each call consumes one intent.
	 */
	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Throws NullPointerException if the dialog has no view with that id.
	 */
	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	/** The WeChat entry of a share sheet: its sub-sheet's 微信好友 reports through the ShareSDK stand-in. */
	static void wechatSaysNotInstalled(int sheetEntry) {
		// The latest dialog is looked up again after the first click because that click opens the
		// sub-sheet as a newer dialog; waitFor runs the main looper until the toast matches or ten
		// seconds pass.
		click(ShadowDialog.getLatestDialog(), sheetEntry);
		click(ShadowDialog.getLatestDialog(), R.id.share_wechat_layout);
		TestLooper.waitFor(() -> "您的手机未安装微信，请安装……".equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Both intents must carry the same text: the SMS body, which ends with the link, must equal
	 * EXTRA_TEXT of the intent wrapped in the chooser's EXTRA_INTENT.
	 */
	static void assertShares(Intent sms, Intent chooser, String link) {
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith(link));
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(sms.getStringExtra("sms_body"), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	/**
	 * Agent A is offered sjdashi at 88.00 (mc_ab) and sjhuangguan at 688.00 (mc_ad); B loses
	 * sjdashi and gets sjzongshi at 200.00 (mc_bc); C loses sjzongshi and pays 400.00 (mc_cd) for
	 * sjhuangguan.
	 */
	@Test
	public void upgradeOffersLevelsByTypeAndShares() {
		login("A");
		StubServer.reset(); // logged out: the score query fails, the share link does not depend on it
		UpgradeActivity a = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		a.findViewById(R.id.sjhuangguan_layout).performClick();
		Intent pay = next(a);
		assertEquals(PayForHM.class.getName(), pay.getComponent().getClassName());
		assertEquals("688.00", pay.getStringExtra("showValue"));
		// Only this first payment URL is checked whole; the later checks match the transAmt,
		// gateId and upgradeRemark part alone.
		assertEquals("http://api.paysvc.example/mobile/doMerUpgrade.do?merId=M0000000000001&transAmt=688.00&gateId=reapalx"
				+ "&upgradeRemark=mc_ad&appId=dalmerix", pay.getStringExtra("url"));
		a.findViewById(R.id.sjdashi_layout).performClick();
		assertTrue(next(a).getStringExtra("url").contains("transAmt=88.00&gateId=reapalx&upgradeRemark=mc_ab"));

		a.findViewById(R.id.main_tuiguangshengji).performClick();
		// The main sheet is kept in a variable because wechatSaysNotInstalled opens newer dialogs,
		// after which getLatestDialog no longer returns it.
		Dialog sheet = ShadowDialog.getLatestDialog();
		wechatSaysNotInstalled(R.id.main_weixinfenxiang);
		click(sheet, R.id.main_erweima);
		Intent qr = next(a);
		assertEquals(WebViewActivity.class.getName(), qr.getComponent().getClassName());
		assertTrue(qr.getStringExtra("url").startsWith("http://api.service.example/portal/CreateTgQrCode.aspx?"));
		String link = "http://api.service.example/portal/zhrg.aspx?agentId=A0000000000001&mobile=13800000001";
		click(sheet, R.id.main_duanxin);
		// The SMS intent is taken before the QQ click so that the next next() returns the chooser
		// and not the SMS intent.
		Intent sms = next(a);
		click(sheet, R.id.main_qq);
		assertShares(sms, next(a), link);

		login("B");
		UpgradeActivity b = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		assertEquals(View.GONE, b.findViewById(R.id.sjdashi_layout).getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.tv_bd).getVisibility());
		b.findViewById(R.id.sjzongshi_layout).performClick();
		assertTrue(next(b).getStringExtra("url").contains("transAmt=200.00&gateId=reapalx&upgradeRemark=mc_bc"));

		login("C");
		UpgradeActivity c = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		assertEquals(View.GONE, c.findViewById(R.id.sjzongshi_layout).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.tv_cd).getVisibility());
		c.findViewById(R.id.sjhuangguan_layout).performClick();
		assertTrue(next(c).getStringExtra("url").contains("transAmt=400.00&gateId=reapalx&upgradeRemark=mc_cd"));
	}

	@Test
	public void inviteScreensShareAndJoin() {
		login("A");
		// For each of the four invite screens the share sheet is opened again before each entry,
		// and the newest dialog is used.
		for (Class<? extends Activity> type : new Class[] { UpgradeHGActivity.class, UpgradeHHRActivity.class,
				UpgradeJPActivity.class, UpgradeZSActivity.class }) {
			Activity a = Robolectric.buildActivity(type).setup().get();
			a.findViewById(R.id.image_fenxiangjl).performClick();
			wechatSaysNotInstalled(R.id.weixin_layout);
			a.findViewById(R.id.image_fenxiangjl).performClick();
			Dialog sheet = ShadowDialog.getLatestDialog();
			click(sheet, R.id.erweima_layout);
			Intent qr = next(a);
			assertEquals(WebViewActivity.class.getName(), qr.getComponent().getClassName());
			assertTrue(qr.getStringExtra("url").contains("/CreateTgQrCode.aspx?agentId=A0000000000001&mobile=13800000001"));
			a.findViewById(R.id.image_fenxiangjl).performClick();
			click(ShadowDialog.getLatestDialog(), R.id.duanxin_layout);
			Intent sms = next(a);
			a.findViewById(R.id.image_fenxiangjl).performClick();
			click(ShadowDialog.getLatestDialog(), R.id.qq_layout);
			assertShares(sms, next(a), "/zhrg.aspx?agentId=A0000000000001&mobile=13800000001");

			a.findViewById(R.id.image_join).performClick();
			// Only UpgradeHHRActivity's join shows a dialog with the service number, and its
			// negative button dials it; the other three screens open UpgradeActivity.
			if (type == UpgradeHHRActivity.class) {
				Dialog dial = ShadowDialog.getLatestDialog();
				assertEquals("020-00000000", ((TextView) dial.findViewById(R.id.message)).getText().toString());
				click(dial, R.id.negativeButton);
				Intent call = next(a);
				assertEquals(Intent.ACTION_DIAL, call.getAction());
				assertEquals("tel:020-00000000", call.getDataString());
			} else {
				assertEquals(UpgradeActivity.class.getName(), next(a).getComponent().getClassName());
			}
		}

		// Whether image_join shows depends on the login: D sees it hidden on UpgradeHGActivity but
		// shown on UpgradeHHRActivity; B sees it hidden on UpgradeJPActivity and shown on
		// UpgradeZSActivity.
		login("D");
		assertEquals(View.GONE, Robolectric.buildActivity(UpgradeHGActivity.class).setup().get().findViewById(R.id.image_join).getVisibility());
		assertEquals(View.VISIBLE, Robolectric.buildActivity(UpgradeHHRActivity.class).setup().get().findViewById(R.id.image_join).getVisibility());
		login("B");
		assertEquals(View.GONE, Robolectric.buildActivity(UpgradeJPActivity.class).setup().get().findViewById(R.id.image_join).getVisibility());
		assertEquals(View.VISIBLE, Robolectric.buildActivity(UpgradeZSActivity.class).setup().get().findViewById(R.id.image_join).getVisibility());
	}

	/** Remembers the WebView that loaded a page last: PayForHM keeps its WebView out of the layout. */
	@Implements(WebView.class)
	public static class LastWebView extends ShadowWebView {
		/**
		 * Static, so it keeps the WebView from the latest loadUrl in any test that installs this
		 * shadow.
		 */
		static WebView last;
		@RealObject
		WebView real;

		/**
		 * Records the WebView first, then calls super so that ShadowWebView still records the URL
		 * for getLastLoadedUrl.
		 */
		@Override
		@Implementation
		protected void loadUrl(String url) {
			last = real;
			super.loadUrl(url);
		}
	}

	/** The phone's part of the WebView: fetch the page without following its redirect; the redirect's target. */
	static String redirect(String url) throws Exception {
		// With followRedirects(false) the first response is returned, so its Location header is
		// the target; the result is null when the response has no Location.
		return new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder().url(url).build())
				.execute().header("Location");
	}

	/**
	 * Scans the named list in StubServer.state() and returns the first map whose key equals value,
	 * or null; the tests put into the returned map to alter that record.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> record(String list, String key, String value) {
		for (Map<String, Object> r : (List<Map<String, Object>>) StubServer.state().get(list)) {
			if (value.equals(r.get(key))) {
				return r;
			}
		}
		return null;
	}

	static String dialogText() {
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.message);
		// Gives "" when the latest dialog has no message view, so the waitFor conditions can
		// compare it without a null check.
		return message == null ? "" : message.getText().toString();
	}

	@Test
	@Config(shadows = LastWebView.class)
	public void upgradePaymentGoesThroughTheGateway() throws Exception {
		login("A");
		UpgradeActivity up = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		up.findViewById(R.id.sjdashi_layout).performClick();
		PayForHM pay = Robolectric.buildActivity(PayForHM.class, next(up)).setup().get();
		final Spinner cards = (Spinner) pay.findViewById(R.id.spinner_credit_card);
		// The card list arrives later, so the test waits until the spinner has an adapter.
		TestLooper.waitFor(() -> cards.getAdapter() != null);
		assertEquals("招商银行 3344", cards.getSelectedItem());
		pay.findViewById(R.id.btn_submit).performClick();
		// The signed gateway page has not finished loading yet, so submitting only asks the user
		// to wait.
		assertEquals("稍等片刻，还有个数据没获取到...", ShadowToast.getTextOfLatestToast());

		// the reapalx gate does not take this bank: no card to offer, and 确认 says so
		record("creditCards", "id", "1").put("bankId", "cgbchina");
		pay.findViewById(R.id.tv_addcredit).performClick();
		Intent add = next(pay);
		assertEquals(AddCreditCard.class.getName(), add.getComponent().getClassName());
		// Request code 1 is the one the add-card screen was started with; delivering its result
		// makes PayForHM load the cards again.
		shadowOf(pay).receiveResult(add, 1, null);
		TestLooper.waitFor(() -> "请先添加信用卡".equals(cards.getSelectedItem()));
		WebView web = LastWebView.last;
		// The WebView's last loaded URL is fetched, and its redirect target is the signed gateway
		// URL used below.
		String signed = redirect(shadowOf(web).getLastLoadedUrl());
		assertTrue(signed.startsWith("http://pay.example/mobile/ss/sign.do?merId=M0000000000001&transSeqId="));
		shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank"); // a page without the keys
		pay.findViewById(R.id.btn_submit).performClick();
		assertEquals("稍等片刻，还有个数据没获取到...", ShadowToast.getTextOfLatestToast());
		// With the signed page finished and no card the gate takes, submitting shows the dialog
		// instead of paying.
		shadowOf(web).getWebViewClient().onPageFinished(web, signed);
		pay.findViewById(R.id.btn_submit).performClick();
		assertEquals("请先添加信用卡", dialogText());

		record("creditCards", "id", "1").put("bankId", "cmb");
		shadowOf(pay).receiveResult(add, 1, null);
		TestLooper.waitFor(() -> "招商银行 3344".equals(cards.getSelectedItem()));
		TestLooper.step();
		// Keeps the first 95 characters of the signed URL and appends six zeros, giving an order
		// the server does not know, so submitting shows 订单不存在.
		shadowOf(web).getWebViewClient().onPageFinished(web, signed.substring(0, 95) + "000000");
		pay.findViewById(R.id.btn_submit).performClick();
		TestLooper.waitFor(() -> "提示：订单不存在".equals(dialogText()));
		shadowOf(web).getWebViewClient().onPageFinished(web, signed);
		pay.findViewById(R.id.btn_submit).performClick();
		TestLooper.waitFor(() -> pay.isFinishing());
		Intent smsIntent = next(pay);
		// Index 69 is just past the 69-character prefix asserted above, which ends with
		// "&transSeqId=", so characters 69 to 87 are the 18-character sequence id.
		assertEquals(signed.substring(69, 87), smsIntent.getStringExtra("transSeqId"));
		Member2Activity sms = Robolectric.buildActivity(Member2Activity.class, smsIntent).setup().get();
		TextView time = (TextView) sms.findViewById(R.id.timeText);
		// Waits until the countdown shows digits followed by S, such as "60S".
		TestLooper.waitFor(() -> time.getText().toString().matches("\\d+S"));
		time.performClick();
		sms.findViewById(R.id.textView5).performClick();
		assertEquals("验证码为空！", ShadowToast.getTextOfLatestToast());
		((EditText) sms.findViewById(R.id.editText)).setText("123456");
		sms.findViewById(R.id.textView5).performClick();
		// getLatestDialog is checked for null first because dialogText would throw without a
		// dialog; by default the stub refuses the payment, so merType stays A.
		TestLooper.waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().startsWith("提示：支付失败"));
		assertEquals("A", record("merchants", "merId", "M0000000000001").get("merType"));

		StubServer.setPaymentsSucceed(true);
		sms.findViewById(R.id.textView5).performClick();
		// Once payments succeed, the same code is submitted again and the merchant's merType
		// becomes B.
		TestLooper.waitFor(() -> "B".equals(record("merchants", "merId", "M0000000000001").get("merType")));
	}
}

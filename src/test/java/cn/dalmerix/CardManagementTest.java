/*
 * Drives the credit card and settlement card screens against the stub server. setUp resets the
 * server and seeds preferences with the merchant id, holder name and certificate id, which the
 * forms show as the account name and the certification page masks. payapi posts straight to the
 * server's card endpoint, so tests can bind cards outside the UI and read the server's card list.
 * The dialog helpers read the showing dialog's message, and nextToast clears old toasts before
 * clicking, so the text it returns comes from that click. The tests cover validation order,
 * binding, duplicates, deletion (including a card already removed on the server) and network
 * failure.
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
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dalmerix.http.HttpRequest;
import cn.dalmerix.stub.StubServer;
import cn.dalmerix.util.CheckBankUtil;

import com.sensetime.bankcard.BankCard;
import com.sensetime.bankcard.BankCardActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(StubRunner.class)
public class CardManagementTest {

	static final String MER = "M0000000000001";

	@Before
	public void setUp() {
		StubServer.ensureStarted();
		StubServer.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("mcpos", Context.MODE_PRIVATE).edit().putString("merId", MER)
				.putString("merName", "张三").putString("certId", "440101199001011234").commit();
	}

	/**
	 * The kv array alternates keys and values and must have an even length, because each pair is
	 * read as kv[i] and kv[i + 1]. MER is put first, so a "merId" pair would override it.
	 */
	static String payapi(String action, String... kv) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("merId", MER);
		for (int i = 0; i < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return HttpRequest.getResponse("http://api.paygate.example/tools/payapi.ashx?action=" + action, map);
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns "" rather than null when no dialog is showing or it has no message view, so
		// text.equals(...) stays false and waitDialog keeps polling.
		View v = d == null || !d.isShowing() ? null : d.findViewById(R.id.message);
		return v instanceof TextView ? ((TextView) v).getText().toString() : "";
	}

	static void waitDialog(String text) {
		TestLooper.waitFor(() -> text.equals(dialogText()));
	}

	static void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String nextToast(Activity a, int button) {
		// Without the reset, a toast left over from an earlier click could be returned as if this
		// click had shown it.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	static void pickBank(Activity a, int item) {
		a.findViewById(R.id.auth_text_bank_name).performClick();
		// Opens the bank chooser and selects the entry at the given list index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void addCreditCardChecksInputAndBindsCard() {
		AddCreditCard a = Robolectric.buildActivity(AddCreditCard.class).setup().get();
		assertEquals("张三", text(a, R.id.auth_text_bankacctname));
		EditText number = (EditText) a.findViewById(R.id.auth_edit_bankacctid);
		// Typing one digit at a time lets the watcher group the number in fours. It also adds a
		// space after the 16th digit, which gives the trailing space.
		for (char c : "6225880099887766".toCharArray()) {
			number.append(String.valueOf(c));
		}
		assertEquals("6225 8800 9988 7766 ", number.getText().toString());
		set(a, R.id.auth_edit_bankacctid, "");
		// The validation order is: number, length, bank, CVV2 empty, expiry empty, CVV2 length,
		// expiry validity, mobile length. A 12-digit number is still rejected as too short.
		assertEquals("请填写信用卡号！", nextToast(a, R.id.auth_btn_next));
		set(a, R.id.auth_edit_bankacctid, "6225 8800 9988");
		assertEquals("卡号长度小于12位！", nextToast(a, R.id.auth_btn_next));
		set(a, R.id.auth_edit_bankacctid, "6225 8800 9988 7766");
		assertEquals("请选择开户银行！", nextToast(a, R.id.auth_btn_next));
		pickBank(a, 5);
		assertEquals("招商银行", text(a, R.id.auth_text_bank_name));
		assertEquals("CVV2不能为空！", nextToast(a, R.id.auth_btn_next));
		set(a, R.id.auth_edit_card_cvv2, "12");
		assertEquals("有效期不能为空！", nextToast(a, R.id.auth_btn_next));
		set(a, R.id.auth_edit_card_expDate, "1399");
		set(a, R.id.auth_edit_card_bankMobile, "13800000001");
		assertEquals("CVV2应该为3位！", nextToast(a, R.id.auth_btn_next));
		set(a, R.id.auth_edit_card_cvv2, "123");
		assertEquals("有效期不合法！", nextToast(a, R.id.auth_btn_next));
		// Two digits of next year after month "12" make an expiry that is always in the future.
		int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) % 100 + 1;
		set(a, R.id.auth_edit_card_expDate, "12" + year);
		set(a, R.id.auth_edit_card_bankMobile, "1380000");
		assertEquals("手机号应该为11位！", nextToast(a, R.id.auth_btn_next));
		set(a, R.id.auth_edit_card_bankMobile, "13800000001");

		a.findViewById(R.id.auth_btn_next).performClick();
		waitDialog("添加成功！");
		// On success the form returns result code 1 to its caller, and the server's card list then
		// holds the unformatted number.
		assertEquals(1, shadowOf(a).getResultCode());
		assertTrue(payapi("getbandCardlist").contains("\"bankAcctId\":\"6225880099887766\""));
		// Submitting the same card again hits the server's duplicate check. After dismissal a
		// third submit shows the same dialog again.
		a.findViewById(R.id.auth_btn_next).performClick();
		waitDialog("该卡已存在");
		clickDialog(R.id.positiveButton);
		a.findViewById(R.id.auth_btn_next).performClick();
		waitDialog("该卡已存在");
	}

	@Test
	public void addCreditCardUsesGateBanksAndScanner() {
		// The gateId extra limits the bank chooser to that gate's list from CheckBankUtil.
		Intent gate = new Intent(RuntimeEnvironment.getApplication(), AddCreditCard.class).putExtra("gateId", "hnpay");
		AddCreditCard a = Robolectric.buildActivity(AddCreditCard.class, gate).setup().get();
		a.findViewById(R.id.auth_text_bank_name).performClick();
		String[] banks = CheckBankUtil.getSupportBankList(a, "hnpay");
		assertEquals(banks.length, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		assertEquals("广发银行", banks[5]);

		a.findViewById(R.id.auth_text_scan).performClick();
		// The scanner is started for a result. Its own result code, fed back without data,
		// produces the camera-unavailable toast.
		Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
		Activity scanner = Robolectric.buildActivity(BankCardActivity.class, scan).setup().get();
		shadowOf(a).receiveResult(scan, shadowOf(scanner).getResultCode(), null);
		assertEquals("摄像头不可用，或用户拒绝授权使用", ShadowToast.getTextOfLatestToast());
		// A scan result with code 1 fills in the shortened bank name and the number grouped in
		// fours.
		Intent data = new Intent().putExtra("com.sensetime.card.scanResult", new BankCard("6222021234567890", "中国工商银行"));
		shadowOf(a).receiveResult(scan, 1, data);
		assertEquals("工商银行", text(a, R.id.auth_text_bank_name));
		assertEquals("6222 0212 3456 7890", text(a, R.id.auth_edit_bankacctid));
	}

	@Test
	public void creditCardManagerListsDeletesAndAdds() {
		// A second card is bound on the server before the manager opens, so it lists two items.
		payapi("bandCard", "bankAcctName", "张三", "bankName", "中国银行", "bankId", "boc", "bankAcctId", "6013820011112222");
		CreditCardManagerActivity a = Robolectric.buildActivity(CreditCardManagerActivity.class).setup().get();
		LinearLayout items = (LinearLayout) a.findViewById(R.id.card_items_layout);
		TestLooper.waitFor(() -> items.getChildCount() == 2);
		View first = items.getChildAt(0), second = items.getChildAt(1);
		TextView number = (TextView) first.findViewById(R.id.tv_cardNo);
		// Tapping the masked number reveals the full number in the same view.
		assertEquals("6225 **** **** 3344", number.getText().toString());
		number.performClick();
		assertEquals("6225 8800 1122 3344", number.getText().toString());
		assertEquals("张三", ((TextView) first.findViewById(R.id.tv_card_name)).getText().toString());
		assertEquals("默认", ((TextView) first.findViewById(R.id.tv_card_default)).getText().toString());
		// The default card has no delete control, and each card's background drawable is chosen by
		// its bank.
		assertEquals(View.GONE, first.findViewById(R.id.tv_card_delete).getVisibility());
		assertEquals(R.drawable.bg_zhaoshang, shadowOf(first.findViewById(R.id.card_name_layout).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.bg_zhongguo, shadowOf(second.findViewById(R.id.card_name_layout).getBackground()).getCreatedFromResId());

		second.findViewById(R.id.tv_card_delete).performClick();
		waitDialog("您确定删除该银行卡吗？");
		// In this confirmation dialog the negative button performs the deletion.
		clickDialog(R.id.negativeButton);
		waitDialog("删除成功！");
		clickDialog(R.id.positiveButton);
		TestLooper.waitFor(() -> items.getChildCount() == 1);
		assertFalse(payapi("getbandCardlist").contains("6013820011112222"));

		a.findViewById(R.id.img_add_card).performClick();
		Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(AddCreditCard.class.getName(), add.getComponent().getClassName());
		// The card is bound on the server and then result code 1 is delivered, which makes the
		// manager reload its list.
		payapi("bandCard", "bankAcctName", "张三", "bankName", "中国银行", "bankId", "boc", "bankAcctId", "6013820033334444");
		shadowOf(a).receiveResult(add, 1, null);
		TestLooper.waitFor(() -> items.getChildCount() == 2);
		((List<?>) StubServer.state().get("creditCards")).remove(1); // removed elsewhere meanwhile
		items.getChildAt(1).findViewById(R.id.tv_card_delete).performClick();
		clickDialog(R.id.negativeButton);
		// Deleting a card the server no longer has gives a toast instead of a success dialog, and
		// the confirmation dialog is closed.
		TestLooper.waitFor(() -> "该卡不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void creditCardManagerShowsNetworkFailure() {
		// Requests fail inside this block, and the screen reports it with the generic network
		// toast.
		TestLooper.withoutNetwork(() -> {
			Robolectric.buildActivity(CreditCardManagerActivity.class).setup();
			TestLooper.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		});
		ShadowToast.reset();
		StubServer.state().remove("creditCards"); // the card service fails: an empty error page
		Robolectric.buildActivity(CreditCardManagerActivity.class).setup();
		TestLooper.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cardManagerListsAddsAndDeletesSettlementCards() {
		CardManagerActivity a = Robolectric.buildActivity(CardManagerActivity.class).setup().get();
		LinearLayout items = (LinearLayout) a.findViewById(R.id.card_items_layout);
		// The server is seeded with one settlement card.
		TestLooper.waitFor(() -> items.getChildCount() == 1);
		assertEquals("6217 **** **** 2333", ((TextView) items.getChildAt(0).findViewById(R.id.tv_cardNo)).getText().toString());
		assertEquals(R.drawable.bg_jianshe, shadowOf(items.getChildAt(0).findViewById(R.id.card_name_layout).getBackground()).getCreatedFromResId());

		a.findViewById(R.id.img_add_card).performClick();
		Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
		AddCardActivity b = Robolectric.buildActivity(AddCardActivity.class, add).setup().get();
		assertEquals("张三", text(b, R.id.auth_text_card_name));
		set(b, R.id.auth_edit_card_no, "6228480012345678");
		assertEquals("请选择开户银行！", nextToast(b, R.id.auth_btn_next));
		pickBank(b, 1);
		b.findViewById(R.id.auth_btn_next).performClick();
		// A successful add finishes the form with result 1. Robolectric does not deliver that
		// result on its own, so the test passes it to the manager.
		TestLooper.waitFor(b::isFinishing);
		assertEquals(1, shadowOf(b).getResultCode());
		shadowOf(a).receiveResult(add, 1, null);
		TestLooper.waitFor(() -> items.getChildCount() == 2);
		assertEquals(R.drawable.bg_nongye, shadowOf(items.getChildAt(1).findViewById(R.id.card_name_layout).getBackground()).getCreatedFromResId());

		// A second form from the same intent first rejects an 11-digit number, then reports the
		// already-bound number as a duplicate.
		AddCardActivity c = Robolectric.buildActivity(AddCardActivity.class, add).setup().get();
		set(c, R.id.auth_edit_card_no, "62284800123");
		assertEquals("请填写正确的银行卡号！", nextToast(c, R.id.auth_btn_next));
		set(c, R.id.auth_edit_card_no, "6228480012345678");
		pickBank(c, 1);
		c.findViewById(R.id.auth_btn_next).performClick();
		waitDialog("该卡已存在");

		items.getChildAt(1).findViewById(R.id.tv_card_delete).performClick();
		waitDialog("您确定删除该银行卡吗？");
		clickDialog(R.id.negativeButton);
		waitDialog("删除成功！");
		clickDialog(R.id.positiveButton);
		TestLooper.waitFor(() -> items.getChildCount() == 1);
		((List<?>) StubServer.state().get("payoutCards")).clear(); // removed elsewhere meanwhile
		items.getChildAt(0).findViewById(R.id.tv_card_delete).performClick();
		clickDialog(R.id.negativeButton);
		TestLooper.waitFor(() -> "该卡不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void myCertificationShowsSettlementCardAfterLogin() {
		MyCertificationActivity a = Robolectric.buildActivity(MyCertificationActivity.class).setup().get();
		// Before login this screen shows the session-expired message as a toast, not a dialog.
		TestLooper.waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		TestLogin.login("13800000001");
		a = Robolectric.buildActivity(MyCertificationActivity.class).setup().get();
		MyCertificationActivity b = a;
		TestLooper.waitFor(() -> text(b, R.id.tv_yinhang_name).equals("工商银行"));
		// Both the card number and the certificate id from preferences are masked to their first
		// and last four digits.
		assertEquals("6222 **** **** 4455", text(a, R.id.tv_yinhangkahao));
		assertEquals("4401 **** **** 1234", text(a, R.id.tv_renzheng_cardnum));
		assertEquals("张三", text(a, R.id.tv_jiaocha_kaihuren));
	}
}

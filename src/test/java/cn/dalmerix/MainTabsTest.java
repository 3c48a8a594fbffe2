/*
 * Covers the main screen's tabs against a reset StubServer: the home tab's figures, menu grid,
 * banners, tiles and guide overlay; its offline behaviour; the membership-fee and 还码 payment
 * flows; and the collect, share and mine tabs. list gives tests the stub's live lists, so an edit
 * made during a test changes the next answer. mainScreen logs in, builds MainActivity and clears
 * the started-activity queue, so opens and next see only what later clicks start. next waits
 * because many clicks start their screen only after a request. settle borrows MainScreenTest's
 * drain of AsyncTask work.
 */
package cn.dalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dalmerix.stub.StubServer;
import cn.dalmerix.util.AuthenView;
import cn.dalmerix.view.MarqueeView;
import cn.dalmerix.view.SDCardUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs: home, its tiles and guide, collect, share and mine. */
@RunWith(StubRunner.class)
public class MainTabsTest {

	private Application app;

	@Before
	public void setUp() {
		StubServer.ensureStarted();
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	@After
	public void settle() {
		// settle uses no instance fields, so a throwaway instance is enough to call it.
		new MainScreenTest().settle();
	}

	/** The main screen that logging in opens, set up. */
	private MainActivity mainScreen(String loginId) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestLogin.login(loginId)).setup().get();
		// The queue is cleared so screens started during login and setup cannot satisfy a later
		// next().
		shadowOf(app).clearNextStartedActivities();
		return main;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private Intent next() {
		Intent[] next = new Intent[1];
		// The one-element array lets the lambda hand out the intent it popped.
		// getNextStartedActivity removes the intent, so it could not be fetched a second time.
		TestLooper.waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Clicks the view and checks the screen it opens. */
	private Intent opens(View view, Class<? extends Activity> screen) {
		view.performClick();
		Intent intent = next();
		// The view's toString is the assertion message, so a failure names the view that was
		// clicked.
		assertEquals(view.toString(), screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The CustomDialog once it shows. */
	private static Dialog customDialog() {
		// Waiting for positiveButton selects the app's two-button dialog layout over any progress
		// dialog.
		TestLooper.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton) != null);
		return ShadowDialog.getLatestDialog();
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> list(String key) {
		// Edits made through the returned list are what the stub serves next. The menu refresh
		// below relies on this.
		return (List<Map<String, Object>>) StubServer.state().get(key);
	}

	private static int resId(ImageView view) {
		// For a drawable that was not built from a resource this yields -1. The fetched menu image
		// is detected that way.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void homeShowsStandInFiguresMenusAndBanners() {
		// The first rebate's date is set to today, so the marquee's today line counts it.
		list("rebates").get(0).put("rebateDate", new SimpleDateFormat("yyyyMMdd").format(new Date()));
		MainActivity main = mainScreen("13800000001");
		View home = main.findViewById(R.id.ad_view).getRootView();
		// The pay amount is the last figure to load, so waiting on it makes the other home figures
		// ready too.
		TestLooper.waitFor(() -> "1200.00".equals(text(home, R.id.main_t1_pay0_amt)));
		assertEquals("张三", text(home, R.id.main_t3_mer_name));
		assertEquals("300.00", text(home, R.id.main_t1_jf_amt));
		assertEquals("88.50", text(home, R.id.tv_fanyong));
		assertEquals("普通会员", text(home, R.id.tv_merTypeName));
		assertEquals("已认证", text(home, R.id.txt_renzheng));
		assertEquals(R.drawable.icon_renzheng_yes, resId((ImageView) home.findViewById(R.id.img_card)));
		main.findViewById(R.id.main_t1_layout).performClick(); // event "1": the stored level shows
		TestLooper.waitFor(() -> resId((ImageView) home.findViewById(R.id.img_state)) == R.drawable.icon_putongs);
		TestLooper.waitFor(() -> text(home, R.id.show_message).length() > 0);
		MarqueeView marquee = (MarqueeView) home.findViewById(R.id.mv_todayReward);
		// The marquee holds two lines: today's reward and the historical total.
		TestLooper.waitFor(() -> marquee.getChildCount() == 2);
		assertEquals("今日奖励:12.50元", ((TextView) marquee.getChildAt(0)).getText().toString());
		assertEquals("历史奖励：42.50元", ((TextView) marquee.getChildAt(1)).getText().toString());
		// menu: the enabled items; icon by name, else the item's image
		GridView grid = (GridView) home.findViewById(R.id.gv_maint1);
		// Eight menu items are enabled at the start. Enabling item 8 and then refreshing must
		// raise the count to nine.
		TestLooper.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals("信用卡办理", text(first, R.id.gv_text));
		assertEquals(R.drawable.q_xykbl, resId((ImageView) first.findViewById(R.id.gv_image)));
		ImageView byUrl = (ImageView) grid.getAdapter().getView(7, null, grid).findViewById(R.id.gv_image);
		TestLooper.waitFor(() -> shadowOf(byUrl.getDrawable()).getCreatedFromResId() == -1); // the fetched bitmap
		// pull-to-refresh reloads the menu
		list("menus").get(8).put("fun_abled", 1);
		// The drag runs down from y 10 to 250 with two moves, far enough for the refresh layout to
		// trigger.
		long t = SystemClock.uptimeMillis();
		View refresh = home.findViewById(R.id.refreshLayout);
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_MOVE, 50, 250, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 250, 0));
		TestLooper.waitFor(() -> grid.getAdapter().getCount() == 9);
		// banners: http → web page, keyword → its screen, 汇款登记 → nothing
		ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.ad_view)).getChildAt(0);
		TestLooper.waitFor(() -> banner.getAdapter().getCount() == 4);
		assertEquals("http://api.paysvc.example/appweb/news0001.html", opens(page(banner, 0), WebViewActivity.class).getStringExtra("url"));
		opens(page(banner, 1), RebateOutActivity.class);
		// This click is not checked here. After the queue is cleared below it is repeated, so no
		// start from an earlier page can be mistaken for its result.
		page(banner, 2).performClick();
		opens(page(banner, 3), ScoreDetailsAcitivty.class);
		shadowOf(app).clearNextStartedActivities();
		page(banner, 2).performClick();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** The banner page shown at that position. */
	private static View page(ViewPager pager, int position) {
		// The jump is not animated, and the step lets the pager lay out. The shown page is the
		// child whose left edge equals the pager's scroll offset, because children need not be in
		// position order.
		pager.setCurrentItem(position, false);
		TestLooper.step();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page at " + position);
	}

	@Test
	public void homeAnswer008OpensLogin() {
		// The stored merId and loginId let the screen start without a login intent. The wait
		// discards any other started screens until LoginActivity appears.
		app.getSharedPreferences("mcpos", Context.MODE_PRIVATE).edit().putString("merId", "M0000000000001").putString("loginId", "13800000001").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		TestLooper.waitFor(() -> {
			Intent next = shadowOf(app).getNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
		});
	}

	@Test
	public void pendingMerchantPaysMembershipFee() {
		// Merchant ...003 is seeded as pending, so a fee dialog opens. Its positive button opens
		// the web payment page titled 会员费 for that merchant.
		mainScreen("13800000003");
		Dialog dialog = customDialog();
		assertEquals("请缴纳会员费9.9元整", text(dialog.getWindow().getDecorView(), R.id.message));
		dialog.findViewById(R.id.positiveButton).performClick();
		Intent web = next();
		assertEquals("会员费", web.getStringExtra("title"));
		assertTrue(web.getStringExtra("url").startsWith("http://api.paysvc.example/mobile/dopay.do?merId=M0000000000003&transSeqId="));
	}

	@Test
	public void homeTilesAndPagesOpenTheirScreens() {
		MainActivity main = mainScreen("13800000001");
		View home = main.findViewById(R.id.ad_view).getRootView();
		opens(home.findViewById(R.id.fanyong_layout), RebateOutActivity.class);
		opens(home.findViewById(R.id.yue_layout), StatisticsActivity.class);
		opens(home.findViewById(R.id.jifen_layout), ScoreDetailsAcitivty.class);
		opens(home.findViewById(R.id.kjsy_layout), CollectMoneyActivity.class);
		opens(home.findViewById(R.id.shoukuanma_layout), GuDingCodeActivity.class);
		opens(home.findViewById(R.id.img_xiaoxis), PushMessageActivity.class);
		opens(home.findViewById(R.id.show_message), PushMessageActivity.class);
		// the grid: screens by name, else the url its flags build
		GridView grid = (GridView) home.findViewById(R.id.gv_maint1);
		TestLooper.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 8);
		// Grid positions 0 to 5 map to these screens by index. Position 7 has no screen class, so
		// its url is assembled from agentId, merId, extSysId and the device model.
		Class<?>[] screens = { CreditCardActivity.class, KeFuActivity.class, MakeMoneyGuide.class, JoinActivity.class,
				MyReferrals.class, FrActivity.class };
		for (int i = 0; i < screens.length; i++) {
			grid.performItemClick(null, i, i);
			assertEquals(screens[i].getName(), next().getComponent().getClassName());
		}
		grid.performItemClick(null, 7, 7);
		assertEquals("http://api.paysvc.example/mobile/extSysLogin.do?agentId=A0000000000001&merId=M0000000000001&extSysId=0050"
				+ "&appType=android&clientModel=" + android.os.Build.MODEL, next().getStringExtra("url"));
		// the tile pager's two pages
		ViewPager pager = (ViewPager) home.findViewById(R.id.vp_pager);
		// Both pages of the tile pager are among its children, so tiles on either page can be
		// found without swiping.
		opens(pager.findViewById(R.id.qianbaohz_layout), MyToZhuanZhangActivity.class);
		opens(pager.findViewById(R.id.xykbl_layout), CreditCardActivity.class);
		assertTrue(opens(pager.findViewById(R.id.rnd_layout), WebViewActivity.class).getStringExtra("url").endsWith("&merId=M0000000000001&extSysId=0007"));
		opens(pager.findViewById(R.id.kefu_layout), KeFuActivity.class);
		opens(pager.findViewById(R.id.hzjm_layout), JoinActivity.class);
		// The loan tile's url carries the device id that setUp gave the telephony service.
		assertTrue(opens(pager.findViewById(R.id.daikuan_layout), WebViewActivity.class).getStringExtra("url").contains("&imei=860000000000001"));
	}

	/** 还码 asks for 99.00 until the gateway has taken it, then opens the 还码 page. */
	@Test
	@Config(shadows = UpgradeTest.LastWebView.class)
	public void huanmaOpensOncePaid() throws Exception {
		MainActivity main = mainScreen("13800000001");
		View hm = main.findViewById(R.id.hm_layout);
		hm.performClick();
		Dialog dialog = customDialog();
		assertEquals("使用还码前需要支付99元", text(dialog.getWindow().getDecorView(), R.id.message));
		// The negative button is the one that goes to payment, with the 99.00 amount passed as
		// showValue.
		Intent payIntent = opens(dialog.findViewById(R.id.negativeButton), PayForHM.class);
		assertEquals("99.00", payIntent.getStringExtra("showValue"));
		PayForHM pay = Robolectric.buildActivity(PayForHM.class, payIntent).setup().get();
		// The card spinner gets its adapter once the merchant's cards have loaded.
		TestLooper.waitFor(() -> ((Spinner) pay.findViewById(R.id.spinner_credit_card)).getAdapter() != null);
		WebView web = UpgradeTest.LastWebView.last;
		// The test completes the page load itself. It calls the client's onPageFinished with the
		// url that UpgradeTest.redirect derives from the last one loaded.
		String signed = UpgradeTest.redirect(shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, signed);
		pay.findViewById(R.id.btn_submit).performClick();
		Member2Activity sms = Robolectric.buildActivity(Member2Activity.class, next()).setup().get();
		// The substring from 69 to 87 is 18 characters long, the length of an order id such as
		// SEQ. The record is the stub's live map, so the wait on recharged below sees updates.
		Map<String, Object> order = UpgradeTest.record("orders", "transSeqId", signed.substring(69, 87));
		assertEquals("张三", order.get("acctName")); // sent in gb2312
		((EditText) sms.findViewById(R.id.editText)).setText("123456");
		// The stub still declines the payment, so the failure dialog shows and the 还码 tile keeps
		// asking for payment.
		sms.findViewById(R.id.textView5).performClick();
		TestLooper.waitFor(() -> "提示：支付失败，银行未扣款".equals(UpgradeTest.dialogText()));
		hm.performClick();
		TestLooper.waitFor(() -> "使用还码前需要支付99元".equals(UpgradeTest.dialogText()));

		StubServer.setPaymentsSucceed(true);
		sms.findViewById(R.id.textView5).performClick();
		// A successful payment marks the order recharged with "Y". After that, the tile opens the
		// 还码 web page instead of the dialog.
		TestLooper.waitFor(() -> "Y".equals(order.get("recharged")));
		hm.performClick();
		Intent page = next();
		assertEquals("还码", page.getStringExtra("title"));
		assertEquals("http://api.paysvc.example/mobile/extSysLogin.do?agentId=A0000000000001&merId=M0000000000001&extSysId=0042",
				page.getStringExtra("url"));
	}

	@Test
	public void guideStepsThroughSixTips() {
		MainActivity main = mainScreen("13800000001");
		ViewGroup root = (ViewGroup) main.getWindow().getDecorView();
		// The expected hint images, in the order the six guide steps show them.
		int[] hints = { R.drawable.zy_sy, R.drawable.zy_hm, R.drawable.zy_sy2, R.drawable.zy_yxq, R.drawable.zy_fx, R.drawable.zy_wd };
		for (int step = 0; step < 6; step++) {
			// Each step adds an overlay and a hint image as the last two children of the decor
			// view. A touch release on the overlay moves the guide on.
			TestLooper.waitFor(() -> root.getChildAt(root.getChildCount() - 1) instanceof ImageView);
			ImageView hint = (ImageView) root.getChildAt(root.getChildCount() - 1);
			assertEquals(hints[step], shadowOf(hint.getBackground()).getCreatedFromResId());
			AuthenView overlay = (AuthenView) root.getChildAt(root.getChildCount() - 2);
			long t = SystemClock.uptimeMillis();
			overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
			TestLooper.step();
		}
		// After the sixth tip every overlay has been removed.
		for (int i = 0; i < root.getChildCount(); i++) {
			assertFalse(root.getChildAt(i) instanceof AuthenView);
		}
	}

	@Test
	public void collectTabKeypadAndRecords() {
		MainActivity main = mainScreen("13800000001");
		main.findViewById(R.id.main_t2_layout).performClick();
		TextView amount = (TextView) main.findViewById(R.id.ed_number);
		View tab = (View) amount.getParent();
		tab.findViewById(R.id.main_t1_skan).performClick();
		assertEquals("请输入收款金额！", ShadowToast.getTextOfLatestToast());
		// Trace: 1, 00, 0, 0 gives "10000", and this tab refuses amounts whose last three digits
		// are all zero.
		for (int id : new int[] { R.id.button_one, R.id.button_twozero, R.id.button_zero, R.id.button_zero }) {
			tab.findViewById(id).performClick();
		}
		tab.findViewById(R.id.main_t1_skan).performClick();
		assertEquals("金额末三位不允许全部位0！", ShadowToast.getTextOfLatestToast());
		// Four more zeros make nine characters. The following "00" would make eleven, so both
		// zeros are refused together and the field stays "100000000".
		for (int id : new int[] { R.id.button_zero, R.id.button_zero, R.id.button_zero, R.id.button_zero, R.id.button_twozero }) {
			tab.findViewById(id).performClick(); // "00" at nine characters
		}
		assertEquals("金额不可大于10位！", ShadowToast.getTextOfLatestToast());
		assertEquals("100000000", amount.getText().toString());
		tab.findViewById(R.id.main_ac).performClick();
		for (int id : new int[] { R.id.button_zero, R.id.button_zero, R.id.button_zero, R.id.main_t1_skan }) {
			tab.findViewById(id).performClick();
		}
		assertEquals("输入金额不能为0！", ShadowToast.getTextOfLatestToast());
		tab.findViewById(R.id.main_ac).performClick();
		tab.findViewById(R.id.button_dian).performClick();
		assertEquals("0.", amount.getText().toString()); // a lone point
		tab.findViewById(R.id.main_ac).performClick();
		// The 5 would be a third decimal, so it is refused and the field keeps "12.34".
		for (int id : new int[] { R.id.button_one, R.id.button_two, R.id.button_dian, R.id.button_three, R.id.button_four, R.id.button_five }) {
			tab.findViewById(id).performClick();
		}
		assertEquals("12.34", amount.getText().toString());
		assertEquals("您输入的价格保留两位小数！", ShadowToast.getTextOfLatestToast());
		tab.findViewById(R.id.main_delect).performClick(); // the cut third decimal is gone from the buffer too
		assertEquals("12.3", amount.getText().toString());
		// After the delete the field holds 12.3, which is padded to "12.30" on the way to gate
		// selection.
		assertEquals("12.30", opens(tab.findViewById(R.id.main_t1_skan), SelectGateActivity.class).getStringExtra("showValue"));
		opens(tab.findViewById(R.id.btn_shoukuanjl), PayListActivity1.class);
		// re-selecting the tab (event "0") initialises it again; the keypad keeps working
		main.findViewById(R.id.main_t1_layout).performClick();
		main.findViewById(R.id.main_t2_layout).performClick();
		tab.findViewById(R.id.main_ac).performClick();
		tab.findViewById(R.id.button_nine).performClick();
		assertEquals("9", amount.getText().toString());
		// the tab's view made anew (detached, attached again) keeps its one event subscription
		FragmentManager fm = main.getSupportFragmentManager();
		// The loop runs over a copy because detaching and attaching can change the manager's list
		// mid-loop. The test passes when no step throws.
		for (Fragment f : new java.util.ArrayList<Fragment>(fm.getFragments())) {
			fm.beginTransaction().detach(f).commit();
			fm.executePendingTransactions();
			fm.beginTransaction().attach(f).commit();
			fm.executePendingTransactions();
		}
	}

	@Test
	public void homeAndMoreOpenWithoutPhoneStatePermission() {
		// The telephony shadow now denies the phone-state permission. The home figures must still
		// load and MoreActivity must still set up without throwing.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		MainActivity main = mainScreen("13800000001");
		View home = main.findViewById(R.id.ad_view).getRootView();
		TestLooper.waitFor(() -> "1200.00".equals(text(home, R.id.main_t1_pay0_amt)));
		Robolectric.buildActivity(MoreActivity.class).setup();
	}

	@Test
	public void homeOfflineKeepsStoredFiguresAndSaysSo() throws Exception {
		Intent login = TestLogin.login("13800000001");
		// One picture is saved under three cache names, so the offline banner builds its three
		// pages from cache.
		byte[] png = Files.readAllBytes(Paths.get("stubs/server/files/art1.png"));
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		for (String name : new String[] { "0001.png", "0002.png", "0003.png" }) {
			SDCardUtils.saveImage("cache/" + name, png);
		}
		app.getSharedPreferences("mcpos", Context.MODE_PRIVATE).edit().putString("merName", "张三").commit();
		StubServer.state().clear(); // every answer an error page
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login).setup().get();
		View home = main.findViewById(R.id.ad_view).getRootView();
		ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.ad_view)).getChildAt(0);
		TestLooper.waitFor(() -> banner.getAdapter() != null && banner.getAdapter().getCount() == 3);
		// Draining the error answers first means the click below runs against a settled screen.
		settle();
		page(banner, 0).performClick(); // a cached placeholder: nothing to open
		// Error answers leave the stored merchant name untouched.
		assertEquals("张三", app.getSharedPreferences("mcpos", Context.MODE_PRIVATE).getString("merName", null));
		TestLooper.withoutNetwork(() -> {
			ShadowToast.reset();
			home.findViewById(R.id.hm_layout).performClick();
			TestLooper.waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
			// After the network failure no progress dialog is left showing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}

	@Test
	public void shareTabOpensInvitesAndShares() {
		MainActivity main = mainScreen("13800000001");
		main.findViewById(R.id.main_t3_layout).performClick();
		View tab = main.findViewById(R.id.btn_ljfx).getRootView();
		// Each tile of the share tab opens its upgrade screen, and the records button opens the
		// merchant list.
		opens(tab.findViewById(R.id.jp_layout), UpgradeJPActivity.class);
		opens(tab.findViewById(R.id.zs_layout), UpgradeZSActivity.class);
		opens(tab.findViewById(R.id.hg_layout), UpgradeHGActivity.class);
		opens(tab.findViewById(R.id.hhr_layout), UpgradeHHRActivity.class);
		opens(tab.findViewById(R.id.btn_fxjl), MerListActivity.class);
		// the share sheet: WeChat stand-in, QR page, SMS, system share
		tab.findViewById(R.id.btn_ljfx).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		// This option opens a second dialog, and its share item shows the not-installed toast.
		sheet.findViewById(R.id.weixin_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_layout).performClick();
		TestLooper.waitFor(() -> "您的手机未安装微信，请安装……".equals(ShadowToast.getTextOfLatestToast()));
		sheet.findViewById(R.id.duanxin_layout).performClick();
		Intent sms = next();
		// The SMS option starts a SENDTO intent whose body carries an invite link built from the
		// agent id and the login mobile.
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("zhrg.aspx?agentId=A0000000000001&mobile=13800000001"));
		sheet.findViewById(R.id.qq_layout).performClick();
		assertEquals(Intent.ACTION_CHOOSER, next().getAction());
		// event "2" reloads the stored values into the links
		app.getSharedPreferences("mcpos", Context.MODE_PRIVATE).edit().putString("loginId", "13800000009").commit();
		main.findViewById(R.id.main_t1_layout).performClick();
		main.findViewById(R.id.main_t3_layout).performClick();
		tab.findViewById(R.id.btn_ljfx).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.erweima_layout).performClick();
		assertTrue(next().getStringExtra("url").contains("mobile=13800000009"));
	}
}

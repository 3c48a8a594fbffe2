package cn.dalmerix;

import static cn.dalmerix.ReferralsTest.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.dalmerix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Membership upgrade, the invite screens with their share sheets, and the upgrade payment. */
@RunWith(StubRunner.class)
public class UpgradeTest {

	@Before
	public void setUp() {
		StubServer.ensureStarted();
		StubServer.reset();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
	}

	/** The WeChat entry of a share sheet: its sub-sheet's 微信好友 reports through the ShareSDK stand-in. */
	static void wechatSaysNotInstalled(int sheetEntry) {
		click(ShadowDialog.getLatestDialog(), sheetEntry);
		click(ShadowDialog.getLatestDialog(), R.id.share_wechat_layout);
		TestLooper.waitFor(() -> "您的手机未安装微信，请安装……".equals(ShadowToast.getTextOfLatestToast()));
	}

	static void assertShares(Intent sms, Intent chooser, String link) {
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").endsWith(link));
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(sms.getStringExtra("sms_body"), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void upgradeOffersLevelsByTypeAndShares() {
		login("A");
		UpgradeActivity a = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
		a.findViewById(R.id.sjhuangguan_layout).performClick();
		Intent pay = next(a);
		assertEquals(PayForHM.class.getName(), pay.getComponent().getClassName());
		assertEquals("688.00", pay.getStringExtra("showValue"));
		assertEquals("http://api.paysvc.example/mobile/doMerUpgrade.do?merId=M0000000000001&transAmt=688.00&gateId=reapalx"
				+ "&upgradeRemark=mc_ad&appId=dalmerix", pay.getStringExtra("url"));
		a.findViewById(R.id.sjdashi_layout).performClick();
		assertTrue(next(a).getStringExtra("url").contains("transAmt=88.00&gateId=reapalx&upgradeRemark=mc_ab"));

		a.findViewById(R.id.main_tuiguangshengji).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		wechatSaysNotInstalled(R.id.main_weixinfenxiang);
		click(sheet, R.id.main_erweima);
		Intent qr = next(a);
		assertEquals(WebViewActivity.class.getName(), qr.getComponent().getClassName());
		assertTrue(qr.getStringExtra("url").startsWith("http://api.service.example/portal/CreateTgQrCode.aspx?"));
		String link = "http://api.service.example/portal/zhrg.aspx?agentId=A0000000000001&mobile=13800000001";
		TestLooper.waitFor(() -> {
			click(sheet, R.id.main_duanxin);
			return next(a).getStringExtra("sms_body").endsWith(link);
		});
		click(sheet, R.id.main_duanxin);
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
		for (Class<? extends Activity> type : new Class[] { UpgradeHGActivity.class, UpgradeHHRActivity.class,
				UpgradeJPActivity.class, UpgradeZSActivity.class }) {
			Activity a = Robolectric.buildActivity(type).setup().get();
			a.findViewById(R.id.image_fenxiangjl).performClick();
			Dialog sheet = ShadowDialog.getLatestDialog();
			wechatSaysNotInstalled(R.id.weixin_layout);
			a.findViewById(R.id.image_fenxiangjl).performClick();
			sheet = ShadowDialog.getLatestDialog();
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

		login("D");
		assertEquals(View.GONE, Robolectric.buildActivity(UpgradeHGActivity.class).setup().get().findViewById(R.id.image_join).getVisibility());
		assertEquals(View.VISIBLE, Robolectric.buildActivity(UpgradeHHRActivity.class).setup().get().findViewById(R.id.image_join).getVisibility());
		login("B");
		assertEquals(View.GONE, Robolectric.buildActivity(UpgradeJPActivity.class).setup().get().findViewById(R.id.image_join).getVisibility());
		assertEquals(View.VISIBLE, Robolectric.buildActivity(UpgradeZSActivity.class).setup().get().findViewById(R.id.image_join).getVisibility());
	}
}

/*
 * Exercises the main screen's marketing-circle tab, the fragment behind it, the mine tab's rows
 * and the push content screen against a reset StubServer. setUp grants phone-state and location
 * permissions and gives the telephony service a device id before any screen starts. settle runs
 * after every test and drains AsyncTask work so that late answers cannot land in the next test.
 * MainTabsTest reuses settle, and CollectMoneyTest reuses drag.
 */
package cn.dalmerix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalmerix.fragment.FriendsFragment;
import cn.dalmerix.push.ShowContentActivity;
import cn.dalmerix.stub.StubServer;
import cn.dalmerix.util.Constants;
import cn.jpush.android.api.JPushInterface;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(StubRunner.class)
public class MainScreenTest {

	private Application app;

	@Before
	public void setUp() {
		StubServer.ensureStarted();
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		// Permissions and the device id are set before any activity is built, so the screen finds
		// them already in place when it starts.
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
	}

	/** Lets the home tab's requests finish, so that none answers into the next test's looper. */
	@After
	public void settle() {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		// quiet counts consecutive checks where the AsyncTask pool has no active task and an empty
		// queue. A busy check resets it to 0, so the loop ends only after 25 quiet steps in a row.
		// Work queued by a callback that runs during a step therefore still gets drained.
		for (int quiet = 0; quiet < 25; quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0) {
			TestLooper.step();
		}
	}

	/** A finger drag over the view from y1 to y2. */
	static void drag(View view, float y1, float y2) {
		// All events share the down time t and are spaced 50 ms apart. Two moves, to the midpoint
		// and then to the end, make a gradual drag. In these tests y1 < y2 pulls down to refresh
		// and y1 > y2 drags up to load more.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (y1 + y2) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, y2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, y2, 0));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void marketingCircleLoadsPagesRefreshesAndDownloads() {
		// TestLogin.login returns the intent the main screen is built with.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestLogin.login("13800000001")).setup().get();
		main.findViewById(R.id.shequ_layout).performClick();
		ListView list = (ListView) main.findViewById(R.id.lv_bbs);
		// The first page holds ten articles.
		TestLooper.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("新店开业优惠", text(first, R.id.tv_content));
		assertEquals("11月21日", text(first, R.id.tv_month));
		assertEquals("09:30", text(first, R.id.tv_times));
		assertEquals("43", text(first, R.id.tv_artiCount));
		assertEquals(2, ((android.view.ViewGroup) first.findViewById(R.id.layout_nine_grid)).getChildCount()); // 4 images, 3 a row
		View refresh = main.findViewById(R.id.refresh_view);
		// load more at the list's end: page 2 appends the last two; page 3 is empty
		list.setSelection(9);
		// The step lets the list settle at its new position before the drag, so the gesture starts
		// from the list's end.
		TestLooper.step();
		drag(refresh, 600, 100);
		TestLooper.waitFor(() -> list.getAdapter().getCount() == 12);
		list.setSelection(11);
		TestLooper.step();
		drag(refresh, 600, 100);
		// Page 3 comes back empty: a toast reports it and the count stays at 12.
		TestLooper.waitFor(() -> "暂无数据！".equals(ShadowToast.getTextOfLatestToast()));
		// refresh at the top reloads page 1 only
		list.setSelection(0);
		TestLooper.step();
		drag(refresh, 100, 600);
		// Refresh replaces the rows with page 1 alone, so the count falls from 12 back to 10.
		TestLooper.waitFor(() -> list.getAdapter().getCount() == 10);
		// download saves the article's images into the given folder
		first.findViewById(R.id.btn_image).performClick();
		// String.valueOf turns a null toast text into "null", so the condition never throws.
		TestLooper.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存"));
		File dir = new File(cn.dalmerix.util.CommUtil.getRootFilePath() + "dalmerix/");
		// Four files, one for each of the first article's four images.
		assertEquals(4, dir.list().length);
	}

	@Test
	public void marketingCircleShowsErrorsAfterRecreationAndNotOnceLeft() {
		ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
		// The fragment is hosted by a bare FragmentActivity, so no other tab sends requests.
		controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FriendsFragment(
				Constants.server_host + Constants.server_queryArtInfo_url, "", "", "营销圈", 0, 0, false)).commit();
		TestLooper.waitFor(() -> "代理商编号不能为空".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		controller.recreate(); // the system makes the page anew through the no-arg constructor
		// The same toast appears rather than the empty-url toast checked below. That shows the
		// recreated fragment still holds its url.
		TestLooper.waitFor(() -> "代理商编号不能为空".equals(ShadowToast.getTextOfLatestToast()));

		FragmentManager fm = controller.get().getSupportFragmentManager();
		fm.beginTransaction().add(android.R.id.content, new FriendsFragment("", "", "", "营销圈", 0, 0, false)).commit();
		// Running the transaction now makes the empty-url toast readable without waiting on the
		// looper.
		fm.executePendingTransactions();
		assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
		FriendsFragment left = new FriendsFragment(Constants.server_host + Constants.server_queryArtInfo_url, "", "", "营销圈", 0, 0, false);
		fm.beginTransaction().add(android.R.id.content, left).commit();
		fm.executePendingTransactions();
		fm.beginTransaction().remove(left).commit(); // left before its answer arrives
		fm.executePendingTransactions();
		ShadowToast.reset();
		// Ten steps give a late answer time to arrive. Zero toasts means the removed fragment
		// reports nothing.
		for (int i = 0; i < 10; i++) {
			TestLooper.step();
		}
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void mineTabShowsMerchantAndOpensEachRow() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, TestLogin.login("13800000001")).setup().get();
		main.findViewById(R.id.main_t4_layout).performClick();
		// The parent of a row is the tab's view, which is searched for the labels and every row.
		View mine = (View) main.findViewById(R.id.woderz_layout).getParent();
		assertEquals("张三", text(mine, R.id.main_t3_mer_name));
		assertEquals("13800000001", text(mine, R.id.main_t3_login_id));
		int[] rows = { R.id.woderz_layout, R.id.jiesuangl_layout, R.id.xinyongangl_layout, R.id.mimagl_layout,
				R.id.main_t2_tuiguang, R.id.main_tuiguangshengji, R.id.zhuanzhang_layout };
		Class<?>[] screens = { MyCertificationActivity.class, CardManagerActivity.class, CreditCardManagerActivity.class,
				ModifyTransPwdActivity.class, MyMerchantsActivity.class, UpgradeActivity.class, MoreActivity.class };
		// Rows and screens are paired by index. Each click is matched against the next started
		// activity.
		for (int i = 0; i < rows.length; i++) {
			mine.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void pushContentShowsAlert() {
		// The alert text arrives under JPush's alert extra key, and the screen shows it unchanged.
		Intent intent = new Intent(app, ShowContentActivity.class).putExtra(JPushInterface.EXTRA_ALERT, "您有一笔收款到账");
		ShowContentActivity activity = Robolectric.buildActivity(ShowContentActivity.class, intent).setup().get();
		assertEquals("您有一笔收款到账", ((TextView) activity.findViewById(R.id.tv)).getText().toString());
	}
}

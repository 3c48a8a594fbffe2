/*
 * Checks the referral screens against the server's referral tree. MyMerchantsActivity shows direct
 * and indirect counts and opens MerListActivity; MyReferrals switches counts and rows between
 * level tabs. The local login logs the seed merchant in and then stores a merType in the "mcpos"
 * prefs, and that level decides which views MyMerchantsActivity shows. Data arrives
 * asynchronously, so tests poll for text or for a list adapter before asserting.
 */
package cn.dalmerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.dalmerix.stub.StubServer;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My merchants, the direct-referral list and my referrals, against the stand-in's referral tree. */
@RunWith(StubRunner.class)
public class ReferralsTest {

	@Before
	public void setUp() {
		StubServer.ensureStarted();
		StubServer.reset();
	}

	/** Logs the seed merchant in and keeps the given level in the "mcpos" prefs, as the home tab does. */
	static void login(String merType) {
		// The level is written after the login returns, so the value in the prefs is the one the
		// screens read.
		TestLogin.login("13800000001");
		RuntimeEnvironment.getApplication().getSharedPreferences("mcpos", Context.MODE_PRIVATE).edit()
				.putString("merType", merType).commit();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static ListView waitForList(Activity a, int id) {
		// The adapter stays null until the list's data has arrived, so a non-null adapter marks
		// the end of loading.
		final ListView list = (ListView) a.findViewById(id);
		TestLooper.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	static String rowText(ListView list, int row, int id) {
		// Builds a fresh row view from the adapter rather than reading an on-screen child. This
		// works whether or not the list has laid out its rows.
		View v = list.getAdapter().getView(row, null, list);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void myMerchantsCountsTheTreeAndOpensTheList() {
		// Without a login the screen asks the user to log in again, and its count text must not
		// render a missing value as "null".
		final MyMerchantsActivity out = Robolectric.buildActivity(MyMerchantsActivity.class).setup().get();
		TestLooper.waitFor(() -> "请重新登录".equals(ShadowToast.getTextOfLatestToast())); // not logged in
		assertFalse(text(out, R.id.textView2).contains("null"));
		login("A");
		final MyMerchantsActivity a = Robolectric.buildActivity(MyMerchantsActivity.class).setup().get();
		// The poll waits for the indirect count text; the four count assertions that follow rely
		// on the same load having finished.
		TestLooper.waitFor(() -> text(a, R.id.textView32).startsWith("间接"));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.viewdz).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.viewlb).getVisibility());
		// At level A the tree gives one direct and one indirect member in the first group, and one
		// direct and no indirect member in the second.
		assertEquals("直接1人", text(a, R.id.textView2));
		assertEquals("间接1人", text(a, R.id.textView3));
		assertEquals("直接1人", text(a, R.id.textView21));
		assertEquals("间接0人", text(a, R.id.textView31));

		a.findViewById(R.id.viewyg).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MerListActivity.class.getName(), next.getComponent().getClassName());
		MerListActivity list = Robolectric.buildActivity(MerListActivity.class, next).setup().get();
		ListView rows = waitForList(list, R.id.mer_list_data_list);
		assertEquals(3, rows.getAdapter().getCount());
		assertEquals("李四", rowText(rows, 0, R.id.textView1));
		// The phone number is masked in its middle four digits.
		assertEquals("138****0002", rowText(rows, 0, R.id.textView2));
		assertEquals("20260312", rowText(rows, 0, R.id.textView3));

		login("B");
		MyMerchantsActivity b = Robolectric.buildActivity(MyMerchantsActivity.class).setup().get();
		// Level B makes viewdz visible, while viewlb stays hidden as it did at level A.
		assertEquals(View.VISIBLE, b.findViewById(R.id.viewdz).getVisibility());
		assertEquals(View.INVISIBLE, b.findViewById(R.id.viewlb).getVisibility());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void myReferralsCountsAMemberWithoutStatusAsUnverified() {
		login("A");
		// state() hands back the server's own map, so removing merStat from every merchant changes
		// the next answers it sends.
		for (Map<String, Object> mer : (List<Map<String, Object>>) StubServer.state().get("merchants")) {
			mer.remove("merStat");
		}
		MyReferrals a = Robolectric.buildActivity(MyReferrals.class).setup().get();
		waitForList(a, R.id.list_zhitui);
		a.findViewById(R.id.tv_gold).performClick();
		assertEquals("直推人数：1", text(a, R.id.tv_direct_count));
		// A member with no status still counts as a direct referral but not as verified.
		assertEquals("直推已实名：0", text(a, R.id.tv_direct_isAuthentication));
	}

	@Test
	public void myReferralsShowsEachLevelTab() {
		login("A");
		MyReferrals a = Robolectric.buildActivity(MyReferrals.class).setup().get();
		// The same ListView is reused across tabs, so after each tab click its adapter holds that
		// tab's rows.
		ListView list = waitForList(a, R.id.list_zhitui);
		assertEquals("5", text(a, R.id.tv_amount));
		assertEquals("直推人数：1", text(a, R.id.tv_direct_count));
		assertEquals("间推人数：1", text(a, R.id.tv_indirect_count));
		assertEquals("直推已实名：0", text(a, R.id.tv_direct_isAuthentication));
		assertEquals("138****0003", rowText(list, 0, R.id.textView2));

		a.findViewById(R.id.tv_gold).performClick();
		assertEquals("直推人数：1", text(a, R.id.tv_direct_count));
		assertEquals("间推人数：0", text(a, R.id.tv_indirect_count));
		assertEquals("直推已实名：1", text(a, R.id.tv_direct_isAuthentication));
		assertEquals("李四", rowText(list, 0, R.id.textView1));

		a.findViewById(R.id.tv_crown).performClick();
		assertEquals("直推人数：0", text(a, R.id.tv_direct_count));
		assertEquals("间推人数：1", text(a, R.id.tv_indirect_count));
		assertEquals(0, list.getAdapter().getCount());
	}
}

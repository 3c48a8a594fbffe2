/*
 * Tests the utility classes directly, without activities: bank lists per payment gate, file and
 * image storage on emulated external storage, image and batch downloads from the stub server's
 * files path, the SQLite card store, and the SMS countdown button. setUp resets the server and
 * marks external storage as mounted, which the SD-card and cache helpers check. One test switches
 * storage to removed to cover the fallback.
 */
package cn.dalmerix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Button;
import android.widget.ImageView;

import cn.dalmerix.entity.CreditCardInfo;
import cn.dalmerix.stub.StubServer;
import cn.dalmerix.util.CheckBankUtil;
import cn.dalmerix.util.ConvertUtil;
import cn.dalmerix.util.DBManagerUtil;
import cn.dalmerix.util.DownloadService;
import cn.dalmerix.util.getSmscodeTimeUtil;
import cn.dalmerix.view.FileCache;
import cn.dalmerix.view.FlieUtils;
import cn.dalmerix.view.ImageAsyncTask1;
import cn.dalmerix.view.SDCardUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(StubRunner.class)
public class CardUtilitiesTest {

	/**
	 * The stub server serves art1.png and art2.png here, and none.png is absent so that a download
	 * can fail.
	 */
	static final String FILES = "http://api.paysvc.example/files/";
	Application app;

	@Before
	public void setUp() {
		StubServer.ensureStarted();
		StubServer.reset();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void checkBankUtilReadsGateArrays() {
		// An unknown gate gives false from checkSupport and null from both list getters, and two
		// gates share one code list.
		assertTrue(CheckBankUtil.checkBank("sdbc"));
		assertFalse(CheckBankUtil.checkBank("icbc"));
		assertFalse(CheckBankUtil.checkSupport(app, "hnpay", "cgbchina"));
		assertTrue(CheckBankUtil.checkSupport(app, "hnpay", "cmb"));
		assertFalse(CheckBankUtil.checkSupport(app, "nogate", "cmb"));
		assertNull(CheckBankUtil.getBankIdList(app, "nogate"));
		assertNull(CheckBankUtil.getSupportBankList(app, "nogate"));
		assertArrayEquals(CheckBankUtil.getBankIdList(app, "reapalx"), CheckBankUtil.getBankIdList(app, "eposhlbapj"));
		String[] names = app.getResources().getStringArray(R.array.bank_name18);
		String[] codes = app.getResources().getStringArray(R.array.bank_code18);
		// Each gate code is looked up in bank_code18, and the name at the same index in
		// bank_name18 is shown, in the gate's order.
		String[] gate = CheckBankUtil.getBankIdList(app, "epospaf");
		String[] shown = CheckBankUtil.getSupportBankList(app, "epospaf");
		assertEquals(gate.length, shown.length);
		for (int i = 0; i < gate.length; i++) {
			assertEquals(names[Arrays.asList(codes).indexOf(gate[i])], shown[i]);
		}
	}

	@Test
	public void filesAreWrittenReadAndDeleted() throws Exception {
		File dir = new File(app.getCacheDir(), "new/sub");
		// byteToFile creates missing parent directories such as new/sub.
		assertTrue(ConvertUtil.byteToFile(new byte[] { 1, 2, 3 }, dir + "/a.bin"));
		assertEquals(3, new File(dir, "a.bin").length());
		assertTrue(ConvertUtil.Bitmap2File(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), dir + "/b.png"));
		assertTrue(new File(dir, "b.png").length() > 0);

		// The fixture path is relative, so the test must run from the project root.
		byte[] png = Files.readAllBytes(Paths.get("stubs/server/files/art1.png"));
		// The saved file is named after the last path segment of the URL.
		assertTrue(SDCardUtils.saveImage("http://host/x/pic.png", png));
		assertEquals(png.length, new File(FlieUtils.SAVE_REAL_PATH, "pic.png").length());
		assertNotNull(SDCardUtils.readImage("pic.png"));
		assertNull(SDCardUtils.readImage("none.png"));
		assertFalse(SDCardUtils.saveImage("http://host/y.png", null));
		// A null download returns false and leaves the earlier file in place.
		assertFalse(SDCardUtils.saveImage("http://host/x/pic.png", null)); // a failed download keeps the saved copy
		assertNotNull(SDCardUtils.readImage("pic.png"));
		// delFile returns how many files it deleted: 0 for a missing path, and for a directory the
		// number of entries, which empties it.
		assertEquals(0, SDCardUtils.delFile(new File(FlieUtils.SAVE_REAL_PATH, "none")));
		File images = new File(FlieUtils.SAVE_REAL_PATH);
		assertEquals(images.list().length, SDCardUtils.delFile(images));
		assertEquals(0, images.list().length);

		FileCache cache = new FileCache(app);
		assertTrue(new File(cache.getCacheDir()).isDirectory());
		// The save path is the external storage root, a fixed folder, then the URL's hashCode in
		// decimal.
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/cn.baijia/files/" + "u".hashCode(), cache.getSavePath("u"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, the cache directory falls back to another root ending in the same
		// folder, and saveImage refuses to write.
		assertTrue(cache.getCacheDir().endsWith("cn.baijia/files/"));
		assertFalse(SDCardUtils.saveImage("http://host/x/pic.png", png));
	}

	@Test
	public void imagesAreDownloadedFromTheStandIn() throws Exception {
		ImageView iv = new ImageView(app);
		// The task downloads the URL, saves it as the given name plus ".png", and sets the
		// drawable.
		new ImageAsyncTask1(app, "img7", iv).execute(FILES + "art2.png");
		TestLooper.waitFor(() -> iv.getDrawable() != null);
		assertTrue(new File(FlieUtils.SAVE_REAL_PATH, "img7.png").length() > 0);

		AtomicInteger finished = new AtomicInteger(), failed = new AtomicInteger();
		DownloadService.DownloadStateListener listener = new DownloadService.DownloadStateListener() {
			public void onFailed() {
				failed.incrementAndGet();
			}

			public void onFinish() {
				finished.incrementAndGet();
			}
		};
		File dir = new File(app.getCacheDir(), "down");
		// Both files are fetched and onFinish fires once for the batch. The expected path is built
		// by createFilePath from the URL with ".jpg" appended.
		new DownloadService(dir.getPath(), Arrays.asList(FILES + "art1.png", FILES + "art2.png"), listener, app).startDownload();
		TestLooper.waitFor(() -> finished.get() == 1);
		assertEquals(2, dir.list().length);
		assertEquals(new File("stubs/server/files/art1.png").length(),
				new File(DownloadService.createFilePath(dir, FILES + "art1.png.jpg")).length());
		// A missing file triggers onFailed once and adds no onFinish call.
		new DownloadService(dir.getPath(), Arrays.asList(FILES + "none.png"), listener, app).startDownload();
		TestLooper.waitFor(() -> failed.get() == 1);
		assertEquals(1, finished.get());
	}

	@Test
	public void dbManagerKeepsCardsPerMerchant() {
		DBManagerUtil db = new DBManagerUtil(app);
		CreditCardInfo card = new CreditCardInfo();
		card.setBankAcctId("6225880011223344");
		card.setIsDefault("Y");
		card.setCvv2("123");
		// Insert returns 0 for a new card and 2 when the same account id is already stored for the
		// merchant.
		assertEquals(0, db.insertBankCard("M1", card));
		assertEquals(null, db.getBankCardInfo("M1").get(0).getCvv2()); // the CVV2 is never stored
		assertEquals(2, db.insertBankCard("M1", card));
		CreditCardInfo other = new CreditCardInfo();
		other.setBankAcctId("6013820011112222");
		assertEquals(0, db.insertBankCard("M1", other));
		assertEquals(0, db.getBankCardInfo("M2").size());
		// The named card becomes "Y" and the previous default becomes "F".
		db.updateIsDefault("6013820011112222");
		assertEquals("F", db.getBankCardInfo("M1").get(0).getIsDefault());
		assertEquals("Y", db.getBankCardInfo("M1").get(1).getIsDefault());
		assertTrue(db.deleteCard("6225880011223344"));
		assertEquals(1, db.getBankCardInfo("M1").size());
		db.DBClose();
	}

	@Test
	public void smsTimerBlocksButtonWhileCounting() {
		Button button = new Button(app);
		// A 60-second countdown ticking every second: after one tick the button shows the
		// remaining seconds and is disabled, and when it ends the text is reset and the button is
		// clickable again.
		new getSmscodeTimeUtil(button, 60000, 1000).start();
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(button.getText().toString().endsWith("秒后可重新发送"));
		assertFalse(button.isClickable());
		ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("重新获取验证码", button.getText().toString());
		assertTrue(button.isClickable());
	}
}

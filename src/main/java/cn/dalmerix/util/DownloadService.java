/*
 * Downloads a list of URLs into a local directory as image files, one task per URL, on a
 * one-thread pool shared by all instances. Each finished download is counted under a static lock.
 * When the count reaches the list size, the pool is shut down and the listener's onFinish fires. A
 * failed download or a rejected task calls onFailed and is not counted. Each saved file is
 * announced to the media scanner so it appears in the gallery.
 */
package cn.dalmerix.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class DownloadService {

	public static final int IO_BUFFER_SIZE = 8 * 1024;
	private static final String CACHE_FILENAME_PREFIX = "Cache_";
	private static String TAG = DownloadService.class.getSimpleName();

	/**
	 * A single thread means downloads run one after another in submission order.
	 */
	private static ExecutorService LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(1);

	private static ExecutorService SINGLE_TASK_EXECUTOR = null;

	private static ExecutorService FULL_TASK_EXECUTOR = null;

	private static ExecutorService DEFAULT_TASK_EXECUTOR = LIMITED_TASK_EXECUTOR;

	private static Object lock = new Object();
	private int size = 0;

	private List<String> listURL;

	private File downloadDirectory;
	private String downloadPath;
	private String fileName;
	private File cacheFile;
	private Context context;

	DownloadStateListener listener;

	public DownloadService(String downloadPath, List<String> list,DownloadStateListener listener,Context context) {
		this.downloadPath = downloadPath;
		this.listURL = list;
		this.listener = listener;
		this.context = context;
	}

	public void setDefaultExecutor() {

	}

	public void startDownload() {
		downloadDirectory = new File(downloadPath);
		if (!downloadDirectory.exists()) {
			downloadDirectory.mkdirs();
		}
		for (final String url : listURL) {

			try {
				// A pool shut down by an earlier completed batch is replaced with a new
				// single-thread pool, so later calls to startDownload can still run.
				if (!DEFAULT_TASK_EXECUTOR.isShutdown()) {
					DEFAULT_TASK_EXECUTOR.execute(new Runnable() {
						@Override
						public void run() {
							downloadBitmap(url);
						}
					});
				} else {
					LIMITED_TASK_EXECUTOR = Executors.newFixedThreadPool(1);
					DEFAULT_TASK_EXECUTOR = LIMITED_TASK_EXECUTOR;

					DEFAULT_TASK_EXECUTOR.execute(new Runnable() {
						@Override
						public void run() {
							downloadBitmap(url);
						}
					});
				}

			} catch (RejectedExecutionException e) {
				e.printStackTrace();
				Log.e(TAG, "thread pool rejected error");
				listener.onFailed();
			} catch (Exception e) {
				e.printStackTrace();
				listener.onFailed();
			}
		}

	}

	private File downloadBitmap(String urlString) {
		// Any URL containing ".jpg" anywhere is kept as is; others get ".jpg" appended before
		// becoming the cache file name.
		if (urlString.contains(".jpg")) {
			fileName = urlString;
		} else {
			fileName = urlString + ".jpg";
		}
		cacheFile = new File(createFilePath(new File(downloadPath), fileName));
		HttpURLConnection urlConnection = null;
		BufferedOutputStream out = null;

		try {
			final URL url = new URL(urlString);
			urlConnection = (HttpURLConnection) url.openConnection();
			final InputStream in = new BufferedInputStream(urlConnection.getInputStream(), IO_BUFFER_SIZE);
			out = new BufferedOutputStream(new FileOutputStream(cacheFile), IO_BUFFER_SIZE);
			int b;
			// Copies one byte at a time; the buffered streams keep this from becoming one system
			// call per byte.
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			out.flush();
			// Counting happens only after a complete write and flush, so failed URLs never count
			// toward onFinish.
			statDownloadNum();
			addToGallery();
			return cacheFile;
		} catch (final IOException e) {
			Log.e(TAG, "download " + urlString + " error");
			listener.onFailed();
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			if (out != null) {
				try {
					out.close();
				} catch (final IOException e) {
					Log.e(TAG, "Error in downloadBitmap - " + e);
				}
			}
		}
		return null;
	}

	// 存入相册
	private void addToGallery() {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(cacheFile);
		intent.setData(uri);
		context.sendBroadcast(intent);
	}

	public static String createFilePath(File cacheDir, String key) {
		try {

			final String encodedKey = URLEncoder.encode(key.replace("*", ""), "UTF-8");
			return cacheDir.getAbsolutePath() + File.separator + CACHE_FILENAME_PREFIX + encodedKey;
		} catch (final UnsupportedEncodingException e) {
			Log.e(TAG, "createFilePath - " + e);
		}
		return null;
	}

	private void statDownloadNum() {
		synchronized (lock) {
			size++;
			// Example: with three URLs, the third successful download makes size 3, shuts the pool
			// down and calls onFinish once.
			if (size == listURL.size()) {
				Log.d(TAG, "download finished total " + size);
				DEFAULT_TASK_EXECUTOR.shutdown();
				listener.onFinish();
			}
		}
	}

	public interface DownloadStateListener {
		public void onFailed();

		public void onFinish();
	}
}

// Stand-in for android-smart-image-view (com.loopj.android.image), which the registry does not serve:
// shows the loading image, fetches the bitmap off the main thread, then shows it or the fallback.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class SmartImageView extends ImageView {

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This fetches anew on every call, with no cache, unlike the library, which caches web images.
	 */
	public void setImageUrl(final String url, final Integer fallbackResource, Integer loadingResource) {
		setImageResource(loadingResource);
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				Bitmap bitmap = null;
				try (InputStream in = new URL(url).openStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap loaded = bitmap;
				main.post(new Runnable() {
					public void run() {
						if (loaded != null) {
							setImageBitmap(loaded);
						} else {
							setImageResource(fallbackResource);
						}
					}
				});
			}
		}.start();
	}
}

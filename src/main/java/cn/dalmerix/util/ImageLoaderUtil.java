/*
 * Wraps Universal Image Loader. displayImage hands a URL and a view to the shared loader instance.
 * getPhotoImageOption builds options that show the default banner while loading, for an empty URL
 * and on failure, and that cache images in memory and on disk.
 */
package cn.dalmerix.util;

import android.content.Context;
import android.widget.ImageView;

import cn.dalmerix.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 网络图片加载
 */
public class ImageLoaderUtil {

	public static void displayImage(Context context, ImageView imageView, String url, DisplayImageOptions options) {
		// The global ImageLoader must be initialized with a configuration before this runs.
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	public static DisplayImageOptions getPhotoImageOption() {
		return new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.banner_default)
				.showImageForEmptyUri(R.drawable.banner_default).showImageOnFail(R.drawable.banner_default)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}
}

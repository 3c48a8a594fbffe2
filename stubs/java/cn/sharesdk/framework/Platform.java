// Stand-in for ShareSDK's Platform: there is no WeChat on this device, so share() reports onError
// to its listener, as ShareSDK does on a phone without WeChat.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener != null) {
			listener.onError(this, 9 /* share */, new IllegalStateException(name + " client is not installed"));
		}
	}

	/**
	 * Setters here keep nothing, unlike ShareSDK's ShareParams, which stores them for sharing.
	 */
	public static class ShareParams {

		public void setShareType(int shareType) {
		}

		public void setTitle(String title) {
		}

		public void setText(String text) {
		}

		public void setUrl(String url) {
		}

		public void setImageData(Bitmap imageData) {
		}
	}
}

// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (not on Maven Central): only the members
// the app calls. share() reports to the listener's onError that sharing is not available here.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {

	public static final int SHARE_TEXT = 1;

	/** The real SDK's action code for a share, passed to the listener. */
	private static final int ACTION_SHARE = 9;

	private final String name;

	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Like the real SDK the result comes later (here on the main thread), so a listener set right
	 * after share() is the one told. Without a listener nothing happens.
	 */
	public void share(ShareParams params) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onError(Platform.this, ACTION_SHARE,
							new UnsupportedOperationException(name
									+ ": sharing is not available in this build"));
				}
			}
		});
	}

	public static class ShareParams {

		private int shareType;
		private String text;
		private String title;
		private String titleUrl;

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}
	}
}

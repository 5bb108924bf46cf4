/*
 * Stand-in for ShareSDK's Platform (a host that is not rebuilt). share() sends nothing: it logs
 * the parameters and reports completion to the listener on the main thread. No account is ever
 * authorized here, so getDb() holds no user and removeAccount() has nothing to remove.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_IMAGE = 2;

	/** The action reported to onComplete for a share. */
	private static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		Log.i("ShareSDK", name + " share: type=" + params.shareType + " text=" + params.text
				+ " filePath=" + params.filePath + " imagePath=" + params.imagePath
				+ " imageUrl=" + params.imageUrl + " title=" + params.title);
		final PlatformActionListener l = listener;
		if (l != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
				}
			});
		}
	}

	public PlatformDb getDb() {
		return db;
	}

	public void removeAccount() {
	}

	/** What to share; the platforms' ShareParams extend it. */
	public static class ShareParams {
		public int shareType;
		public String filePath;
		public Bitmap imageData;
		public String text;
		String imagePath;
		String imageUrl;
		String title;
		String titleUrl;
		String site;
		String siteUrl;

		public void setText(String text) {
			this.text = text;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}
	}
}

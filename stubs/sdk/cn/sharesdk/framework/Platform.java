// Stand-in for ShareSDK: a share or sign-in platform. The client always counts as installed; share and
// showUser complete, calling the listener's onComplete on the main looper. A share's result holds the
// share parameters; showUser's holds the user's "id" (see PlatformDb).
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	/**
	 * Always true in this stub, unlike ShareSDK, which checks that the platform's client app is
	 * installed.
	 */
	public boolean isClientValid() {
		return true;
	}

	public PlatformDb getDb() {
		return db;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * This stub never calls onError or onCancel: every share completes, with a copy of its
	 * parameters as the result.
	 */
	public void share(ShareParams params) {
		complete(ACTION_SHARE, new HashMap<String, Object>(params.values));
	}

	public void showUser(String account) {
		HashMap<String, Object> user = new HashMap<String, Object>();
		user.put("id", db.getUserId());
		complete(ACTION_USER_INFOR, user);
	}

	private void complete(final int action, final HashMap<String, Object> result) {
		final PlatformActionListener listener = this.listener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(Platform.this, action, result);
			}
		});
	}

	public static class ShareParams {
		final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setText(String text) {
			values.put("text", text);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setImagePath(String imagePath) {
			values.put("imagePath", imagePath);
		}

		public void setImageData(Bitmap imageData) {
			values.put("imageData", imageData);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}

		public void setComment(String comment) {
			values.put("comment", comment);
		}
	}
}

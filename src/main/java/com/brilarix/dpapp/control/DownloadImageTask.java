/*
 * Fetches one image over HTTP off the main thread, saves a PNG copy in app-private storage, and
 * hands the decoded bitmap to whichever callback its constructor received. The first constructor
 * serves a home-screen layout and gets back the layout and ImageView; the second gets back an
 * integer tag instead. Callers run it with execute(url), and only the first argument is read. On a
 * failed request or decode the result is null and no callback fires.
 */
package com.brilarix.dpapp.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 用途：用来下载网络图片并进行异步缓存的类
 **/

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView iv;
	private Context context;
	private LinearLayout imageLinerLayout;
	private HomeImageDownloadFinish homeImageDownloadFinish;
	private CommonImageDownloadFinish commonImageDownloadFinish;
	private int tag;
	
	public DownloadImageTask(LinearLayout imageLinerLayout, ImageView iv,Context context, HomeImageDownloadFinish homeImageDownloadFinish) {
		this.iv = iv;
		this.context = context;
		this.imageLinerLayout = imageLinerLayout;
		this.homeImageDownloadFinish = homeImageDownloadFinish;
	}
	
	public DownloadImageTask(Context context,  CommonImageDownloadFinish commonImageDownloadFinish,int tag) {
		this.context = context;
		this.commonImageDownloadFinish=commonImageDownloadFinish;
		this.tag=tag;
	}
	
	protected Bitmap doInBackground(String... urls) {
		String urldisplay = urls[0];
		// The file name is the URL's Base64 text with slashes stripped, since openFileOutput
		// rejects names containing a path separator; the same URL always maps to the same file, so
		// a later download overwrites the earlier copy.
		String filename = Base64.encodeToString(urldisplay.getBytes(), Base64.DEFAULT).replace("/", "");
		Bitmap mIcon = null;
		try {
			URL url = new URL(urldisplay);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(true);
			conn.setConnectTimeout(6000);
			conn.setRequestMethod("GET");
			int cod = conn.getResponseCode();
			// Only status 200 is decoded; any other code falls through to the null return.
			if (cod == 200) {
				InputStream in = conn.getInputStream();
				try {
					mIcon = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
					conn.disconnect();
				}
				if (mIcon == null)
					return null;
				// A failed cache write is only logged, and the bitmap is still returned to the
				// caller.
				try {
					FileOutputStream fos = null;
					fos = context.openFileOutput(filename, Context.MODE_PRIVATE);
					mIcon.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return mIcon;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isCancelled())
			mIcon = null;
		return mIcon;
	}

	protected void onPostExecute(Bitmap result) {
		// Runs on the main thread, so the callbacks may touch views directly; a null result skips
		// both of them.
		if (result != null) {
			if(homeImageDownloadFinish!=null)
				homeImageDownloadFinish.imgFininsh(imageLinerLayout, iv, result);
			if(commonImageDownloadFinish!=null)
				commonImageDownloadFinish.imgFininsh(tag, result);
		}
	}

	public interface HomeImageDownloadFinish {
		void imgFininsh(LinearLayout imageLinerLayout, ImageView iv, Bitmap bMap);
	}
	
	public interface CommonImageDownloadFinish {
		void imgFininsh(int tag,Bitmap bMap);
	}
}

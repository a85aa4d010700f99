/*
 * Loads a bitmap off the UI thread for one ImageView and sets it there. doInBackground builds a
 * file name from the URL given as the first execute argument, returns the cached file if it
 * decodes, and otherwise sends a GET request. On HTTP 200 it decodes the response, saves it as a
 * PNG under that name and returns it. onPostExecute sets only a non-null bitmap, so on a failure
 * the view keeps its current image.
 */
package com.brilarix.ecapphelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	private ImageView bmImage;
    private String imgTag=null;
    
	public DownloadImageTask(ImageView img) {
		this.bmImage = img;
		if(img.getTag()!=null){
			imgTag=img.getTag().toString();
		}
	}

	protected Bitmap doInBackground(String... params) {
		String imageUrl = params[0];
		// The Base64 form of the URL, with '/' swapped for '_', makes each URL map to its own file
		// name in app-private storage.
		String fileName=android.util.Base64.encodeToString(imageUrl.getBytes(), android.util.Base64.DEFAULT).replace('/', '_');
		Bitmap mIcon = null;
		try{
			InputStream   is   =   App.appContext.openFileInput(fileName);
			Bitmap image = BitmapFactory.decodeStream(is );
			is.close();
			if(image!=null){
				mIcon=image;
				imgTag=null;
				return mIcon;
			}
		}catch (final Exception ex) {

		}
		
		try{
			URL url = new URL(imageUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(true);
			conn.setConnectTimeout(6000);
			conn.setRequestMethod("GET");
			int code = conn.getResponseCode();
			if (code == 200) {
				InputStream inputStream = conn.getInputStream();
				mIcon = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				conn.disconnect();
				if(mIcon!=null){
				try{
					FileOutputStream fos = App.appContext.openFileOutput(fileName,Context.MODE_PRIVATE);
					mIcon.compress(Bitmap.CompressFormat.PNG, 100, fos);  
			        fos.close();
		        }catch(Exception e){}
				}
				// Any status other than 200, or any exception, falls through and returns null.
				return mIcon;
			}
	
		}catch(Exception e){}
		if(isCancelled()){
			mIcon=null;
		}

		return mIcon;
	}

	protected void onPostExecute(Bitmap result) {
		if(result!=null){
			bmImage.setImageBitmap(result);
		}
	}
}

/*
 * Runs the camera preview on a surface and hands frames to a ZBar scanner one at a time: the
 * decoding flag drops frames while a decode runs in an AsyncTask and is cleared on the main thread
 * in onPostExecute. The camera is opened when the surface is created, started once its size is
 * known and released when it is destroyed. Decoded text goes to onScanned, which routes it by the
 * type extra and finishes the screen unless the text fits no route.
 */
package com.brilarix.ecappactivites.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.ui.view.FinderView;
import com.brilarix.dpapp.ui.view.TitleBar;
import com.brilarix.ecappactivites.order.WaybillFollowActivity;
import com.brilarix.ecapphelper.AppHelper;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

/**
 * 扫一扫。extra "type"：2 把扫到的运单号返回（RESULT_OK，"WaybillNo"）；1 查询该运单；0 运单号查询运单，
 * 网址用浏览器打开。
 */
public class ScanActivity extends Activity implements SurfaceHolder.Callback {
	private Camera mCamera;
	private FinderView finderView;
	private ImageScanner scanner;
	/**
	 * Read and written only on the main thread: the preview callback runs on the thread that
	 * opened the camera, here the main one, and so does onPostExecute.
	 */
	private boolean decoding;
	private int type;

	static {
		// Loads the native iconv library before any ZBar class is used.
		System.loadLibrary("iconv");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_scanner);
		type = getIntent().getIntExtra("type", 0);
		((TitleBar) findViewById(R.id.titleBar)).showView("扫一扫", R.drawable.ic_arrow_left);
		finderView = (FinderView) findViewById(R.id.finder_view);
		finderView.setMark("扫描二维码/运单号码");
		((SurfaceView) findViewById(R.id.surface_view)).getHolder().addCallback(this);
		scanner = new ImageScanner();
		// Density 3 on both axes makes ZBar scan every third row and column, faster but less
		// thorough.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
		} catch (Exception e) {
			mCamera = null;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null) {
			return;
		}
		try {
			// Turns the on-screen preview for portrait; the frame bytes stay in the sensor's
			// orientation.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			// The callback is cleared before release so no frame reaches a released camera.
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (decoding) {
				return;
			}
			// Set before the async work starts so frames arriving meanwhile are skipped.
			decoding = true;
			Camera.Size size = camera.getParameters().getPreviewSize();
			// The preview shows turned a quarter, so the finder's rect is asked with width and height swapped.
			Image image = new Image(size.width, size.height, "Y800");
			Rect rect = finderView.getScanImageRect(size.height, size.width);
			// setCrop takes x, y, width and height in the raw frame, so the rect's top and height
			// are used along the frame's x axis and its left and width along y, matching the swap
			// above.
			image.setCrop(rect.top, rect.left, rect.height(), rect.width());
			// Y800 is grey only; ZBar reads just the leading luminance plane of the preview bytes.
			image.setData(data);
			new AsyncTask<Image, Void, String>() {
				@Override
				protected String doInBackground(Image... images) {
					StringBuilder text = new StringBuilder();
					// scanImage returns how many symbols it found; the texts of several symbols
					// are joined with nothing between them.
					if (scanner.scanImage(images[0]) != 0) {
						for (Symbol symbol : scanner.getResults()) {
							text.append(symbol.getData());
						}
					}
					return text.toString();
				}

				@Override
				protected void onPostExecute(String text) {
					// Cleared before routing, so later frames are decoded again if the screen
					// stays open.
					decoding = false;
					if (!AppHelper.isNullOrEmpty(text)) {
						onScanned(text.trim());
					}
				}
			}.execute(image);
		}
	};

	private void onScanned(String text) {
		if (type == 2) {
			setResult(RESULT_OK, new Intent().putExtra("WaybillNo", text));
		} else if (text.matches("\\d+")) {
			Intent newpage = new Intent(this, WaybillFollowActivity.class);
			newpage.putExtra("WaybillNo", text);
			newpage.putExtra("type", 1);
			startActivity(newpage);
		} else if (type == 0 && text.startsWith("http")) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
		} else {
			AppHelper.ShowToast("请扫描运单号码");
			// Returning here keeps the screen open to scan again.
			return;
		}
		finish();
	}
}

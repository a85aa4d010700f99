// Stand-in for the yanling scan library's screen: it shows the camera preview, hands each frame to zbar
// (whose stand-in decodes with zxing) and returns the first code read: SCAN_OK with the text in the
// extra SCAN_CODE. Back, or leaving the screen, returns SCAN_CANCEL.
package com.yanling.android.scanlibrary;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

public class ScanCameraActivity extends Activity {
	public static final int SCAN_OK = 100;
	public static final int SCAN_CANCEL = -100;
	public static final String SCAN_CODE = "SCAN_CODE";

	private final ImageScanner scanner = new ImageScanner();
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		root.addView(new SurfaceView(this));
		TextView hint = new TextView(this);
		hint.setText("将条码/二维码放入框内，即可自动扫描");
		root.addView(hint, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
		setContentView(root);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(previewCallback);
		camera.startPreview();
	}

	@Override
	protected void onPause() {
		super.onPause();
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		if (!isFinishing()) {
			setResult(SCAN_CANCEL);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		setResult(SCAN_CANCEL);
		finish();
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Size size = camera.getParameters().getPreviewSize();
			Image image = new Image(size.width, size.height, "Y800");
			image.setData(data);
			if (isFinishing() || scanner.scanImage(image) == 0) {
				return;
			}
			Symbol symbol = scanner.getResults().iterator().next();
			setResult(SCAN_OK, new Intent().putExtra(SCAN_CODE, symbol.getData()));
			finish();
		}
	};
}

/*
 * A barcode and QR scanning screen that streams camera preview frames into a ZBar ImageScanner and
 * acts on what it decodes. When the surface is ready, surfaceChanged starts the preview, the frame
 * callback and a repeating autofocus loop. Each frame is cropped to the finder rectangle and
 * decoded on a background AsyncDecode, one frame at a time. A QR result is checked against the
 * server and may trigger a web login with the stored uid and token. An all-digit result is looked
 * up as a waybill, and a flash toggle switches torch mode.
 */
package com.brilarix.dpapp.ui.activity.home.search;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.tool.CommonTool;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.http.HttpUtil;
import com.brilarix.dpapp.tool.http.MyTextHttpResponseHandler;
import com.brilarix.dpapp.tool.util.SharedUtil;
import com.brilarix.dpapp.ui.activity.common.BaseActivity;
import com.brilarix.dpapp.ui.view.FinderView;
import com.brilarix.dpapp.ui.view.TitleBar;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScanActivity extends BaseActivity implements SurfaceHolder.Callback {
	private SurfaceView surface_view;
	private FinderView finder_view;
	private Camera mCamera;
	private ImageScanner scanner;
	/**
	 * Acts as a busy gate: previewCallback starts a new decode only when this task reports
	 * isStoped(). The instance made in initData is never run, so its initial true lets the first
	 * frame through.
	 */
	private AsyncDecode asyncDecode;
	private Handler autoFocusHandler;
	/**
	 * Written by doInBackground on a worker thread and read in onPostExecute on the UI thread,
	 * together with type.
	 */
	private String scanResult = "";
	private SurfaceHolder mHolder;
	private boolean isFirst = true;
	private RelativeLayout progressLayout;
	private int type;
	private ImageView openLightIv;
	// 是否打开闪光灯
	private boolean isOpen = false;

	static {
		// Runs once when the class is first loaded, before any ImageScanner is created in
		// initData.
		System.loadLibrary("iconv");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_scanner);
		// Views must be looked up before setListener and initData, which both use them.
		initView();
		setListener();
		initData();
	}

	private void initView() {
		TitleBar titlebar = (TitleBar) findViewById(R.id.titleBar);
		titlebar.showView("扫一扫", R.drawable.ic_arrow_left);
		surface_view = (SurfaceView) findViewById(R.id.surface_view);
		finder_view = (FinderView) findViewById(R.id.finder_view);
		openLightIv = (ImageView) findViewById(R.id.openLightIv);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
	}

	private void setListener() {

		openLightIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// isOpen records the state that was requested, so each click switches between
					// torch and off.
					if (!isOpen) {
						isOpen = true;
						turnLightOn();
					} else {
						isOpen = false;
						turnLightOff();
					}

				} catch (Exception e) {
					showLog(e.getMessage());
					e.printStackTrace();
				}
			}
		});

	}

	public void turnLightOff() {
		Camera.Parameters mParameters;
		mParameters = mCamera.getParameters();
		if (mParameters == null) {
			return;
		}
		// A null list means the camera exposes no flash modes, and both light methods then do
		// nothing.
		List<String> flashModes = mParameters.getSupportedFlashModes();
		String flashMode = mParameters.getFlashMode();
		// Check if camera flash exists
		if (null == flashModes) {
			return;
		}
		// Parameters are written back only when the mode actually changes and OFF is supported.
		if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
			// Turn off the flash
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(mParameters);
				showLog("闪光灯关闭");
			} else {
				showLog("不支持闪光灯关闭");
			}
		}
	}

	public void turnLightOn() {
		Camera.Parameters mParameters;
		mParameters = mCamera.getParameters();
		if (mParameters == null) {
			return;
		}
		List<String> flashModes = mParameters.getSupportedFlashModes();

		// Check if camera flash exists
		if (null == flashModes) {
			return;
		}
		String flashMode = mParameters.getFlashMode();
		// Mirrors turnLightOff but targets torch mode, which keeps the light on continuously
		// rather than firing as a flash.
		if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
			// Turn on the flash
			if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				mParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				showLog("闪光灯开启");
				mCamera.setParameters(mParameters);
			} else {
				showLog("不支持闪光灯开启");
			}
		}
	}

	private void initData() {
		mHolder = surface_view.getHolder();
		mHolder.addCallback(this);
		/* 设置扫描密度 */
		scanner = new ImageScanner();
		// A density of 3 in each direction makes ZBar scan every third pixel row and column,
		// trading accuracy for speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		autoFocusHandler = new Handler();
		asyncDecode = new AsyncDecode();
		finder_view.setMark("扫描二维码/运单号码");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			/* 打开系统的相机资源 */
			mCamera = Camera.open();
		} catch (Exception e) {

			e.printStackTrace();
			/* 打开相机失败 */
			mCamera = null;

		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Nothing can be previewed until the holder has a surface.
		if (mHolder.getSurface() == null) {
			return;
		}
		try {
			// The preview is stopped before reconfiguring, because orientation and display changes
			// are applied while it is stopped. On the first call no preview is running, and the
			// exception is ignored.
			mCamera.stopPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The preview is rotated 90 degrees for portrait display, while frame data stays in
			// sensor orientation.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(mHolder);
			// From here each preview frame reaches previewCallback, which starts decodes.
			mCamera.setPreviewCallback(previewCallback);
			mCamera.startPreview();
			/* 开始自动聚焦 */
			mCamera.autoFocus(autoFocusCallback);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The frame callback is cleared before release so that no frames arrive for a released
		// camera. mCamera is then nulled, which stops the autofocus loop in doAutoFocus.
		if (mCamera != null) {
			/* 停止预览并关闭系统的相机资源 */
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Each finished focus attempt schedules another one second later, so focusing repeats
			// for as long as the camera is open.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	/* 开始自动聚焦 */
	private Runnable doAutoFocus = new Runnable() {
		@Override
		public void run() {
			// Once surfaceDestroyed has nulled mCamera, a pending run ends the loop instead of
			// restarting it.
			if (mCamera != null && autoFocusCallback != null) {
				mCamera.autoFocus(autoFocusCallback);
			}
		}
	};
	Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Frames that arrive while a decode is running are dropped.
			if (asyncDecode.isStoped()) {
				Camera.Parameters parameters = camera.getParameters();

				Camera.Size mSize = parameters.getPreviewSize();
				Image mBarcode = new Image(mSize.width, mSize.height, "Y800");
				// Width and height are passed swapped, and the rectangle is applied with top and
				// left as x and y. This maps the finder area, measured on the rotated display,
				// onto the unrotated frame.
				Rect rect = finder_view.getScanImageRect(mSize.height,
						mSize.width);
				mBarcode.setCrop(rect.top, rect.left, rect.height(), rect.width());
				mBarcode.setData(data);
				/* 开始异步解码条码 */
				asyncDecode = new AsyncDecode();
				asyncDecode.execute(mBarcode);

			}
		}
	};

	private class AsyncDecode extends AsyncTask<Image, Void, Void> {
		private boolean stoped = true;

		@Override
		protected void onPreExecute() {
			stoped = false;
		}

		@Override
		protected Void doInBackground(Image... params) {
			StringBuilder sb;
			stoped = false;
			sb = new StringBuilder();
			Image barcode = params[0];
			/* 解码 */
			int result = scanner.scanImage(barcode);

			// A non-zero result means at least one symbol was found. Their data is concatenated,
			// and type keeps the type of the last one.
			if (result != 0) {
				SymbolSet syms = scanner.getResults();

				for (Symbol sym : syms) {
					sb.append(sym.getData());
					type = sym.getType();
				}
			}

			// With no symbol found, this becomes an empty string, which onPostExecute ignores.
			scanResult = sb.toString();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			stoped = true;
			super.onPostExecute(result);
			/* 解码完成后处理扫描结果 */
			if (StringTool.isNotNull(scanResult)) {
				// Results are ignored while progressLayout is visible, so an open request is not
				// followed by a second one for the same code.
				if (progressLayout.getVisibility() == View.GONE) {
					// For example, a QR result goes to the login check, "12345678" from a barcode
					// goes to the waybill lookup, and "AB12" only shows a toast.
					if (type == Symbol.QRCODE) {
						judgeAutoLogin(scanResult);

					} else if (scanResult.matches("\\d+")) {
						getWayBillData(progressLayout, scanResult);
					} else {
						showToast("暂无此运单信息，请核实运单号是否正确");
					}
				}
			}
		}

		public boolean isStoped() {
			return stoped;
		}
	}

	/**
	 * 判断二维码
	 * 
	 * @param qrcode
	 */
	private void judgeAutoLogin(final String qrcode) {
		RequestParams params = new RequestParams();
		if (StringTool.isNotNull(qrcode)) {
			// The progress layout is shown here, which also blocks further scan handling until
			// failure or success hides it again.
			progressLayout.setVisibility(View.VISIBLE);
			params.put("match_code", qrcode.trim());
			HttpUtil.get("/tools/autologin_match.jspa", params,
					new MyTextHttpResponseHandler() {

						@Override
						public void failure() {
							progressLayout.setVisibility(View.GONE);
						}

						@Override
						public void success(String responseBody) {
							progressLayout.setVisibility(View.GONE);
							showLog(responseBody);
							// The match endpoint must answer "true", ignoring case, and the user
							// must be logged in before the actual login request is made.
							if ("true".equalsIgnoreCase(responseBody)) {
								if (CommonTool.isLogin()) {
									webAutoLogin(qrcode);
								} else {
									showToast("暂未登录");
								}
							} else {
								showToast("二维码不合法");
							}
						}
					});
		}
	}

	/**
	 * 扫码登录
	 * 
	 * @param qrcode
	 */
	private void webAutoLogin(final String qrcode) {
		Map<String, String> params = new HashMap<String, String>();
		if (StringTool.isNotNull(qrcode)) {
			progressLayout.setVisibility(View.VISIBLE);
			params.put("match_code", qrcode.trim());
			// The stored uid and token identify the logged-in user to the autologin endpoint.
			params.put("uid", SharedUtil.getInstance().uid);
			params.put("token", SharedUtil.getInstance().token);
			HttpUtil.post(this, "/tools/autologin.jspa", params,
					new MyTextHttpResponseHandler() {

						@Override
						public void failure() {
							progressLayout.setVisibility(View.GONE);

						}

						@Override
						public void success(String responseBody) {
							progressLayout.setVisibility(View.GONE);
							if ("true".equalsIgnoreCase(responseBody)) {

								showToast("扫码登录成功");
								// The screen closes only after a successful login, and any other
								// answer leaves scanning active.
								finish();
							} else {
								showToast("登录失败");
							}
						}
					});
		}
	}

	@Override
	protected void onResume() {
		// The finder overlay is made visible again whenever the screen returns to the foreground.
		finder_view.setVisibility(View.VISIBLE);
		super.onResume();
	}

}

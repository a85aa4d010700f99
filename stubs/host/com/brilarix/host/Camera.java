// Stand-in for the device's camera in front of a code, for the scan screen: Robolectric's camera opens with a
// 640x480 preview, but its fake surface never comes up, so this tells the screen's SurfaceHolder callbacks
// that the surface is there and hands the screen's preview callback a frame (NV21: the grey picture first)
// that shows, inside the screen's finder frame as the user holds it (the whole frame if the screen has none),
// a Code 128 barcode of digits, a QR code of other text on a white label, or (empty text) nothing readable.
package com.brilarix.host;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.brilarix.dpapp.ui.view.FinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class Camera {

	public static Device scan(Device d, String text) {
		if (d.print) System.out.println("* scan " + (text.isEmpty() ? "(nothing)" : text));
		Activity a = d.top();
		View root = a.getWindow().getDecorView();
		android.hardware.Camera camera = field(a, android.hardware.Camera.class);
		if (camera == null) {
			SurfaceView surface = find(root, SurfaceView.class);
			SurfaceHolder holder = surface.getHolder();
			for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
				c.surfaceCreated(holder);
				c.surfaceChanged(holder, PixelFormat.OPAQUE, surface.getWidth(), surface.getHeight());
			}
			camera = field(a, android.hardware.Camera.class);
		}
		android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		FinderView finder = find(root, FinderView.class);
		if (!text.isEmpty()) draw(frame, size.width, finder != null ? finder.getScanImageRect(size.height, size.width)
				: new Rect(0, 0, size.height, size.width), text);
		field(a, android.hardware.Camera.PreviewCallback.class).onPreviewFrame(frame, camera);
		// AsyncTasks run one after another, so this one starts once the screen's decode has posted its result.
		final CountDownLatch decoded = new CountDownLatch(1);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... none) {
				decoded.countDown();
				return null;
			}
		}.execute();
		try {
			decoded.await(60, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		return d.settle();
	}

	/** The code, black on a white label that fills the finder, as large as fits; the preview is shown turned a
	 *  quarter, so the screen's x runs down the frame's rows (the finder rect's left/right) and its y along the
	 *  columns. */
	private static void draw(byte[] frame, int width, Rect finder, String text) {
		BitMatrix code;
		try {
			code = text.matches("\\d+") ? new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 0, 40)
					: new MultiFormatWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		for (int row = finder.left; row < finder.right; row++) Arrays.fill(frame, row * width + finder.top, row * width + finder.bottom, (byte) 255);
		int scale = Math.min(finder.width() / code.getWidth(), finder.height() / code.getHeight());
		int row0 = finder.centerX() - code.getWidth() * scale / 2, col0 = finder.centerY() - code.getHeight() * scale / 2;
		for (int x = 0; x < code.getWidth() * scale; x++)
			for (int y = 0; y < code.getHeight() * scale; y++)
				frame[(row0 + x) * width + col0 + y] = (byte) (code.get(x / scale, y / scale) ? 0 : 255);
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object o, Class<T> type) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.getType() == type) {
					try {
						f.setAccessible(true);
						return (T) f.get(o);
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
		return null;
	}

	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}
}

package com.brilarix.ecapphelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brilarix.dpapp.control.UrlConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Requests to the server at UrlConfig.ApiServer on a worker thread. The reply goes to the handler as a
 * message: what 0 when the server answered (what -1 when it could not be reached), arg1 the request
 * code, and the body in the data's "ResponseText" ("" when there is none).
 */
public class WebDataRequest {

	public static void requestGet(int code, Handler handler, String path) {
		send(code, handler, "GET", path, null, null);
	}

	public static void requestPost(int code, Handler handler, String path, String body) {
		send(code, handler, "POST", path, "application/json;charset=UTF-8", body.getBytes());
	}

	public static void requestUploadFile(int code, Handler handler, String path, byte[] data) {
		send(code, handler, "POST", path, "application/octet-stream", data);
	}

	/**
	 * The usage log: the action code and the time span (ms) spent on it, reported without an answer.
	 */
	public static void doPost(int actionCode, double actDate, double endDate) {
		JSONObject body = new JSONObject();
		try {
			body.put("uid", AppConfig.sharedInstance().UID);
			body.put("action_type", actionCode);
			body.put("act_date", actDate);
			body.put("end_date", endDate);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send(0, null, "POST", "/system/action_log.jspa", "application/json;charset=UTF-8",
				body.toString().getBytes());
	}

	/**
	 * As Android's connection sends an address: spaces and non-ASCII characters percent-encoded (UTF-8).
	 */
	private static String encoded(String address) throws UnsupportedEncodingException {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < address.length(); i += Character.charCount(address.codePointAt(i))) {
			String c = new String(Character.toChars(address.codePointAt(i)));
			b.append(c.charAt(0) > ' ' && c.charAt(0) < 127 ? c : URLEncoder.encode(c, "UTF-8").replace("+", "%20"));
		}
		return b.toString();
	}

	private static void send(final int code, final Handler handler, final String method,
			final String path, final String contentType, final byte[] body) {
		// The same Authorization header as the native HttpUtil: token, longitude, latitude.
		final String authorization = String.format(Locale.US, "android<>%s<>%f<>%f",
				AppConfig.sharedInstance().Token, AppConfig.sharedInstance().Longitude,
				AppConfig.sharedInstance().Latitude);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int what = -1;
				String text = "";
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(encoded(UrlConfig.ApiServer
							+ path)).openConnection();
					try {
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(30000);
					connection.setRequestMethod(method);
					connection.setRequestProperty("Authorization", authorization);
					if (body != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", contentType);
						OutputStream out = connection.getOutputStream();
						out.write(body);
						out.close();
					}
					InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
							: connection.getErrorStream();
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; in != null && (n = in.read(buffer)) > 0;) {
						bytes.write(buffer, 0, n);
					}
					text = bytes.toString("UTF-8");
					what = 0;
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (handler != null) {
					Message msg = handler.obtainMessage(what, code, 0);
					Bundle data = new Bundle();
					data.putString("ResponseText", text);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}).start();
	}
}

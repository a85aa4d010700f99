package com.brilarix.ecapphelper;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the server's replies: {"code":"1000" on success, "message", "detail"}.
 */
public class WebDataRequestHelper {

	public static boolean validateJsonResponse(String text) {
		if (AppHelper.isNullOrEmpty(text)) {
			return false;
		}
		try {
			new JSONObject(text);
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	/** An empty object when the text is not JSON. */
	public static JSONObject getJsonObject(String text) {
		try {
			return new JSONObject(text);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	/** Success, or else the server's message is shown (when there is a context to show it in). */
	public static boolean validateJsonObject(JSONObject json, Context context) {
		if ("1000".equals(json.optString("code"))) {
			return true;
		}
		String message = json.optString("message");
		if (context != null && !AppHelper.isNullOrEmpty(message)) {
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
		return false;
	}
}

/*
 * Base JSON handler that passes the whole object to success() only when "code" is "1000".
 * Transport failures, a null body and any other code each call failure(); all but a malformed
 * response also show a toast. Subclasses implement just those two callbacks.
 */
package com.brilarix.dpapp.tool.http;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.MyApplication;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseString, Throwable throwable) {
		ToastUtil.showToast(MyApplication.getInstance(), R.string.http_failure);
		failure();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers,
			Throwable throwable, JSONObject errorResponse) {
		ToastUtil.showToast(MyApplication.getInstance(), R.string.http_failure);
		failure();
	}
	
	/**
	 * 请求失败，或服务器返回错误信息，或返回null
	 */
	public abstract void failure();
	
	/**
	 * A non-"1000" code calls failure() before reading "message", so if that key is missing the
	 * catch branch calls failure() again. A missing "code" key also ends in failure().
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			JSONObject response) {
		if (response != null) {
			try {
				String message = "";
				String code = response.getString("code");
				if ("1000".equals(code)) {
					success(response);
				} else {
					failure();
					message = response.getString("message");
					ToastUtil.showToast(MyApplication.getInstance(), message);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				failure();
			}
		} else {
			ToastUtil.showToast(MyApplication.getInstance(), R.string.http_null);
			failure();
		}
	}
	
	/**
	 * 请求成功
	 * @param response
	 */
	public abstract void success(JSONObject response);
	

}

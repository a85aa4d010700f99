/*
 * Base JSON response handler that adds app-wide side effects to the loopj callbacks. On failure it
 * logs and shows the http_failure toast through the application instance before the parent's
 * handling, and on finish, which follows success or failure, it dismisses the shared loading
 * dialog from LoadUtil.
 */
package com.brilarix.dpapp.control.push;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.MyApplication;
import com.brilarix.dpapp.tool.util.LoadUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyJsonHttpResponseHandler extends JsonHttpResponseHandler {
	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		LogUtil.logMsg("MyJsonHttpResponseHandler:onFailure", "MyJsonHttpResponseHandler:onFailure");
		ToastUtil.showToast(MyApplication.getInstance(), R.string.http_failure);
		super.onFailure(statusCode, headers, throwable, errorResponse);
	}
	@Override
	public void onFinish() {
		super.onFinish();
		LogUtil.logMsg("http", "http: super.onFinish()");
		LoadUtil.getInstance().cancelDialog();
	}
}

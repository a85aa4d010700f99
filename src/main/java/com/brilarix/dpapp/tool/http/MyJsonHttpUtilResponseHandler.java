/*
 * Folds the async HTTP library's callbacks into two methods. A JSON-object success goes to
 * success(response), and each of the three failure overloads goes to failure(). The status code,
 * headers and error body are dropped on the way.
 */
package com.brilarix.dpapp.tool.http;

import com.brilarix.dpapp.tool.util.LoadUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json请求回调：返回整个响应（返回码由调用方判断）；失败的提示和加载框的关闭都由调用方处理
 */
public abstract class MyJsonHttpUtilResponseHandler extends JsonHttpResponseHandler {

	/**
	 * Only the JSONObject success overload is overridden, so a body parsed as an array or a string
	 * gets the library's default handling.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		success(response);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONObject errorResponse) {
		failure();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
			JSONArray errorResponse) {
		failure();
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString,
			Throwable throwable) {
		failure();
	}

	public abstract void success(JSONObject response);

	public abstract void failure();

	/**
	 * 关闭加载框
	 */
	public void cancelLoad() {
		LoadUtil.getInstance().cancelDialog();
	}
}

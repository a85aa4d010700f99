package com.brilarix.dpapp.tool.http;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.MyApplication;
import com.brilarix.dpapp.tool.util.LoadUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * json请求回调：返回整个响应（返回码由调用方判断），失败时提示；请求结束时关闭加载框
 */
public abstract class MyJsonHttpFailureResponseHandler extends JsonHttpResponseHandler {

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

	@Override
	public void onFinish() {
		super.onFinish();
		LoadUtil.getInstance().cancelDialog();
	}

	public abstract void success(JSONObject response);

	/**
	 * 请求失败
	 */
	public void failure() {
		ToastUtil.showToast(MyApplication.getInstance(), R.string.http_failure);
	}
}

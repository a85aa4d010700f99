/*
 * Narrows MyJsonHttpUtilResponseHandler so that subclasses implement only success. A generic
 * failure toast and the closing of the shared loading dialog come built in.
 */
package com.brilarix.dpapp.tool.http;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.MyApplication;
import com.brilarix.dpapp.tool.util.LoadUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;

/**
 * json请求回调：返回整个响应（返回码由调用方判断），失败时提示；请求结束时关闭加载框
 */
public abstract class MyJsonHttpFailureResponseHandler extends MyJsonHttpUtilResponseHandler {

	@Override
	public void onFinish() {
		super.onFinish();
		// onFinish follows both success and failure, so the loading dialog closes either way.
		LoadUtil.getInstance().cancelDialog();
	}

	/**
	 * 请求失败
	 */
	@Override
	public void failure() {
		ToastUtil.showToast(MyApplication.getInstance(), R.string.http_failure);
	}
}

/*
 * Text handler that parses the body as JSON itself and hands subclasses only the "detail" string
 * when "code" is "1000". Transport errors, empty bodies, other codes and unparseable text call
 * failure(), with a toast where a message is available.
 */
package com.brilarix.dpapp.tool.http;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.control.MyApplication;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.ToastUtil;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyTextHttpResponseHandler extends
		TextHttpResponseHandler {
	
	@Override
	public void onFailure(int statusCode, Header[] headers,
			String responseBytes, Throwable throwable) {
		ToastUtil.showToast(MyApplication.getInstance(), R.string.http_failure);
		failure();
	}
	
	/**
	 * 请求失败
	 */
	public abstract void failure();

	/**
	 * handOther sees every non-empty body before parsing, including error and non-JSON bodies.
	 * Success needs code "1000" and a non-empty "detail"; a missing "detail" throws and reaches
	 * failure() through the catch. A non-JSON body ends in failure() without a toast.
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers,
			String responseString) {
		if (StringTool.isNotNull(responseString)) {
			LogUtil.logMsg("test", responseString);
			handOther(responseString);
			try {
				JSONObject obj = new JSONObject(responseString);
				if (responseString.contains("code")&&"1000".equals(obj.getString("code"))) {
					String detail=obj.getString("detail");
					if(responseString.contains("detail")&&StringTool.isNotNull(detail)){
						success(detail);
					}else{
						failure();
					}
				} else {
					failure();
					ToastUtil.showToast(MyApplication.getInstance(), obj.getString("message"));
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
	 * 请求的返回值不为null并且返回码（code）是1000 时
	 * @param detail
	 */
	public abstract void success(String detail);
	
	/**
	 * Optional hook, empty by default, for subclasses that want the raw text.
	 */
	public void handOther(String responseString){}

}

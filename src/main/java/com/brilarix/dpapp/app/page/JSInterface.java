/*
 * Exposes native actions to page script and sends their outcomes back as JavaScript calls. Methods
 * marked @JavascriptInterface are the ones the page can invoke. Contact, GPS and scan calls store
 * the page's type string, then start a picker, locating or a scanner activity. The pay calls store
 * the order number and hand the parsed request to PayHelper. The public callback methods later
 * build a result object that echoes the stored type or order, and jsCallback wraps it and runs the
 * named page function through WebFragment.callJavascript.
 */
package com.brilarix.dpapp.app.page;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.brilarix.dpapp.util.JsonUtils;
import com.brilarix.dpapp.util.PermissionHelper;
import com.brilarix.dpapp.app.HomeMainActivity;
import com.brilarix.dpapp.app.pay.PayHelper;
import com.brilarix.dpapp.app.pay.entity.AlipayResult;
import com.brilarix.dpapp.app.pay.entity.WXResult;
import com.brilarix.dpapp.framework.web.WebFragment;
import com.yanling.android.scanlibrary.ScanCameraActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class JSInterface {
	
	private static final String TAG = JSInterface.class.getSimpleName();
	
	/**
	 * Cast to HomeMainActivity by jsCallback, Brilarix_Exit, Brilarix_GPS and Brilarix_Home_Page,
	 * so any other Activity fails with ClassCastException there.
	 */
	private Activity activity;
	private PayHelper pay = new PayHelper();
	
	/**
	 * One field serves contact, GPS and scan, so a second request before the first is answered
	 * overwrites it, and both callbacks then echo the newer type.
	 */
	private String type;
	/**
	 * Null until a pay call parses its JSON; a failed parse leaves the previous value in place.
	 */
	private String order;
	
	/**
	 * Results for these requests come back with these codes through the activity's
	 * onActivityResult.
	 */
	public static final int REQUEST_CODE_CONTACT = 100;
	public static final int REQUEST_CODE_SCAN = 200;
	
	public static final String INTERFACE_NAME = "Android";
	
	public static final String JS_CALLBACK_ERROR = "fail";
	public static final String JS_CALLBACK_SUCCESS = "success";
	/**
	 * Names of global page functions; each is invoked with one argument, the JSON string built by
	 * jsCallback.
	 */
	public static final String JS_CALLBACK_CONTACT = "Brilarix_Contact_CallBack";
	public static final String JS_CALLBACK_WXPAY = "Brilarix_Pay_CallBack_WeChat";
	public static final String JS_CALLBACK_ALIPAY= "Brilarix_Pay_CallBack_Ali";
	public static final String JS_CALLBACK_SCAN = "Brilarix_Scan_CallBack";
	public static final String JS_CALLBACK_GPS= "Brilarix_GPS_CallBack";
	public static final String JS_CALLBACK_BACKBUTTON = "Brilarix_Android_BackBtn";
	
	public JSInterface(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Builds {"status","message","result"} and passes its text as the single argument. A null
	 * result makes JSONObject.put drop the key, so backButtonCallback yields
	 * Brilarix_Android_BackBtn('{"status":"success","message":""}').
	 */
	private void jsCallback(final String callback, String status, String message, JSONObject result) {
		JSONObject json = new JSONObject();
		try {
			json.put("status", status);
			json.put("message", message);
			json.put("result", result);
			Log.d(TAG, ">>>>>" + json.toString());
			// The fragment is read here, on the calling thread, and captured by the Runnable.
			HomeMainActivity mainActivity = (HomeMainActivity) activity;
			final WebFragment fragment = mainActivity.getWebFragment();
			final String[] params = new String[]{json.toString()};
			// WebView methods must run on the UI thread; the pay calls answer a parse error from the
			// JavaBridge thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					fragment.callJavascript(callback, params);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void aliPayCallback(String status, String message, String errCode) {
		JSONObject json = new JSONObject();
		try {
			json.put("errCode", errCode);
			// orderNo is the one stored by the latest Brilarix_Pay_Ali or Brilarix_Pay_WeChat call
			// that parsed successfully.
			json.put("orderNo", getOrder());
			jsCallback(JS_CALLBACK_ALIPAY, status, message, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void backButtonCallback() {
		jsCallback(JS_CALLBACK_BACKBUTTON, JS_CALLBACK_SUCCESS, "", null);
	}

	/**
	 * Echoes the type stored by the latest contact, GPS or scan call; the location and scan
	 * callbacks below follow the same shape.
	 */
	public void contactCallback(String status, String message, String contactName, String phoneNumber) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", getType());
			json.put("contactName", contactName);
			json.put("phoneNumber", phoneNumber);
			jsCallback(JS_CALLBACK_CONTACT, status, message, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getOrder() {
		return order;
	}

	public String getType() {
		return type;
	}

	public void locationCallback(String status, String message,String addressHead,String addressBody) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", getType());
			json.put("addressHead", addressHead);
			json.put("addressBody", addressBody);
			jsCallback(JS_CALLBACK_GPS, status, message, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void scanCallback(String status, String message, String code) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", getType());
			json.put("code", code);
			jsCallback(JS_CALLBACK_SCAN, status, message, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void wxPayCallback(String status, String message,String errCode) {
		JSONObject json = new JSONObject();
		try {
			json.put("errCode", errCode);
			json.put("orderNo", getOrder());
			jsCallback(JS_CALLBACK_WXPAY, status, message, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without READ_CONTACTS this starts nothing and sends no callback, though the type is still
	 * stored.
	 */
	@JavascriptInterface
	public void Brilarix_Contact(String type) {
		this.type = type;
		if(PermissionHelper.hasPermission(activity, Manifest.permission.READ_CONTACTS)){
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			activity.startActivityForResult(intent, REQUEST_CODE_CONTACT);
		}		
	}

	/**
	 * Posted to the UI thread because the dialog must be shown from it.
	 */
	@JavascriptInterface
	public void Brilarix_Exit() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				HomeMainActivity mainActivity = (HomeMainActivity) activity;
				mainActivity.showExitDialog();
			}
		});
	}

	@JavascriptInterface
	public void Brilarix_GPS(String type) {
		this.type = type;
		HomeMainActivity mainActivity = (HomeMainActivity) activity;
		mainActivity.startLocating();
	}

	/**
	 * Expects {"status":"in" or "out","type":n}. For "in" with type 2 the bar is shown with
	 * PAGE_THREE, while a type outside 0 to 3 leaves tab empty but still shows the bar. "out"
	 * hides the bar and ignores type. Any other status does nothing, and a missing key ends in the
	 * caught JSONException.
	 */
	@JavascriptInterface
	public void Brilarix_Home_Page(final String json) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject jsonObj = new JSONObject(json);
					String status = jsonObj.getString("status");

					String tab = "";
					if ("in".equals(status)) {
						int tabIndex = jsonObj.getInt("type");
						switch (tabIndex) {
							case 0:
								tab = PageTabs.PAGE_ONE;
								break;

							case 1:
								tab = PageTabs.PAGE_TWO;
								break;

							case 2:
								tab = PageTabs.PAGE_THREE;
								break;

							case 3:
								tab = PageTabs.PAGE_FOUR;
								break;

							default:
								break;
						}
						((HomeMainActivity) activity).setTabBarVisible(true, tab);
					} else if ("out".equals(status)) {
						((HomeMainActivity) activity).setTabBarVisible(false, tab);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The order is stored before the pay flow starts so aliPayCallback can echo it; a null parse
	 * sends the error callback with an empty errCode instead.
	 */
	@JavascriptInterface
	public void Brilarix_Pay_Ali(String json) {
		AlipayResult.Result result = JsonUtils.fromJson(json, AlipayResult.Result.class);
		if (result != null) {
			order = result.orderNo;
			pay.aliPay(activity, result);
		} else {
			aliPayCallback(JS_CALLBACK_ERROR, "获取支付信息出错，请重试", "");
		}
	}

	@JavascriptInterface
	public void Brilarix_Pay_WeChat(String json) {
		WXResult.Result result = JsonUtils.fromJson(json, WXResult.Result.class);
		if (result != null) {
			order = result.orderNo;
			pay.wxPay(activity, result);
		}else{
			wxPayCallback(JS_CALLBACK_ERROR, "获取支付信息出错，请重试", "");
		}
	}

	@JavascriptInterface
	public void Brilarix_Scan(String type) {
		this.type = type;
		Intent intent = new Intent(activity, ScanCameraActivity.class);
		activity.startActivityForResult(intent, REQUEST_CODE_SCAN);
	}

	/**
	 * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
	 * needed; the number is appended to "tel:" unencoded.
	 */
	@JavascriptInterface
	public void Brilarix_Tel(String phoneNumber) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
		activity.startActivity(intent);
	}
}

/*
 * Wraps one shared AsyncHttpClient so each request method here goes to UrlConfig.ApiServer plus a
 * relative path. There are GET and POST overloads for no parameters, RequestParams, hand-built
 * query maps, JSON bodies and raw entities. Overloads taking an authorization flag set the
 * Authorization header on the shared client, then delegate to the plain overload. The header
 * therefore stays on the client for later requests too. generateAuthorizationHeader builds that
 * header from the stored token and the Config coordinates, and addLoad shows the loading dialog
 * held by LoadUtil.
 */
package com.brilarix.dpapp.tool.http;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.brilarix.dpapp.control.Config;
import com.brilarix.dpapp.control.UrlConfig;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.tool.util.JsonUtil;
import com.brilarix.dpapp.tool.util.LoadUtil;
import com.brilarix.dpapp.tool.util.LogUtil;
import com.brilarix.dpapp.tool.util.SharedUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class HttpUtil {
	/**
	 * A single client is shared by all methods, so a header added through addHeader applies to
	 * every later request made with it, including requests from callers of getClient or
	 * postClient.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient(); // 实例化对象
	static {
		// Timeout in milliseconds, here 30 seconds.
		client.setTimeout(30 * 1000);
	}

	public static AsyncHttpClient getClient() {
		return client;
	}

	/**
	 * get请求
	 * 
	 * @param urlString
	 * @param res
	 */
	public static void get(String urlString, AsyncHttpResponseHandler res) {
		client.get(UrlConfig.ApiServer + urlString, res);
	}

	/**
	 * Sends params as a UTF-8 JSON StringEntity with content type application/json on a GET. If
	 * building the entity or the call throws, the trace is printed and nothing else happens here.
	 */
	public static void get(Context context, String urlString,
			Map<String, String> params, AsyncHttpResponseHandler res) {
		try {
			client.get(context, UrlConfig.ApiServer + urlString,
					new StringEntity(JsonUtil.toJSON(params), "utf-8"),
					"application/json", res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void get(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) { // 带参数的get请求
		LogUtil.logMsg("Http", "Http=" + UrlConfig.ApiServer + urlString + "?"
				+ params.toString());
		client.get(UrlConfig.ApiServer + urlString, params, res);
	}

	/**
	 * A false flag sets the header to an empty string instead of leaving an earlier value.
	 */
	public static void get(boolean authorization, String urlString,
			AsyncHttpResponseHandler res) {
		if (authorization) {
			client.addHeader("Authorization",
					generateAuthorizationHeader());
		} else {
			client.addHeader("Authorization", "");
		}
		get(urlString, res);
	}

	/**
	 * Builds the full URL by hand, so {q: " a b "} gives ApiServer+urlString+"?q=a+b&". Each key
	 * and trimmed value is UTF-8 URL-encoded and followed by '&'. An empty map leaves a bare
	 * trailing '?', and HashMap order fixes the parameter order. Values that StringTool.isNotNull
	 * rejects are sent as empty.
	 */
	public static void get(boolean authorization, String urlString,
			HashMap<String, String> params, AsyncHttpResponseHandler res) {
		if (authorization) {
			client.addHeader("Authorization",
					generateAuthorizationHeader());
		} else {
			client.addHeader("Authorization", "");
		}
		Iterator it = params.keySet().iterator();
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(UrlConfig.ApiServer);
		strBuilder.append(urlString);
		strBuilder.append("?");
		while (it.hasNext()) {
			String key = (String) it.next();
			String value = StringTool.isNotNull(params.get(key)) ? params.get(
					key).trim() : "";
			strBuilder.append(encode(key));
			strBuilder.append("=");
			strBuilder.append(encode(value));
			strBuilder.append("&");
		}
		LogUtil.logMsg("Http", "Http=" + strBuilder.toString());
		client.get(strBuilder.toString(), res);
	}

	/**
	 * Falls back to the unencoded text if UTF-8 is unavailable, since the checked exception must
	 * be handled.
	 */
	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * Unlike the overloads that blank it, a false flag leaves any Authorization value from an
	 * earlier call in place on the shared client.
	 */
	public static void get(Context context, boolean authorization,
			String urlString, Map<String, String> params,
			AsyncHttpResponseHandler res) {
		if (authorization) {
			client.addHeader("Authorization",
					generateAuthorizationHeader());
		}
		get(context, urlString, params, res);
	}

	/**
	 * A false flag likewise leaves the earlier header untouched.
	 */
	public static void get(boolean authorization, String urlString,
			RequestParams params, AsyncHttpResponseHandler res) {
		if (authorization) {
			client.addHeader("Authorization",
					generateAuthorizationHeader());
		}
		get(urlString, params, res);
	}
	
	public static AsyncHttpClient postClient() {
		return client;
	}

	public static void post(String urlString, AsyncHttpResponseHandler res) {
		LogUtil.logMsg("Http", "Http=" + UrlConfig.ApiServer + urlString);
		client.post(UrlConfig.ApiServer + urlString, res);
	}

	/**
	 * Serializes params with JsonUtil into a UTF-8 JSON body; exceptions are printed and
	 * swallowed.
	 */
	public static void post(Context context, String urlString,
			Map<String, String> params, AsyncHttpResponseHandler res) {
		LogUtil.logMsg("Http", "Http=" + UrlConfig.ApiServer + urlString
				+ "   params=" + JsonUtil.toJSON(params));
		try {
			client.post(context, UrlConfig.ApiServer + urlString,
					new StringEntity(JsonUtil.toJSON(params), "utf-8"),
					"application/json;charset=UTF-8", res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes an already serialized JSON string and sends it unchanged as the UTF-8 body.
	 */
	public static void posts(Context context, String urlString, String params,
			AsyncHttpResponseHandler res) {
		LogUtil.logMsg("Http", "Http=" + UrlConfig.ApiServer + urlString
				+ "   params=" + JsonUtil.toJSON(params));
		try {
			client.post(context, UrlConfig.ApiServer + urlString,
					new StringEntity(params, "utf-8"),
					"application/json;charset=UTF-8", res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void post(String urlString, RequestParams params,
			AsyncHttpResponseHandler res) {
		LogUtil.logMsg("Http", "Http=" + UrlConfig.ApiServer + urlString
				+ "  params=" + params.toString());
		client.post(UrlConfig.ApiServer + urlString, params, res);
	}

	public static void post(boolean authorization, String urlString,
			AsyncHttpResponseHandler res) {
		if (authorization) {
			client.addHeader("Authorization",
					generateAuthorizationHeader());
		}
		post(urlString, res);
	}

	public static void post(Context context, boolean authorization,
			String urlString, Map<String, String> params,
			AsyncHttpResponseHandler res) {
		if (authorization) {
			client.addHeader("Authorization",
					generateAuthorizationHeader());
		} else {
			client.addHeader("Authorization", "");
		}
		post(context, urlString, params, res);
	}

	public static void post(boolean authorization, String urlString,
			RequestParams params, AsyncHttpResponseHandler res) {
		if (authorization) {
			client.addHeader("Authorization",
					generateAuthorizationHeader());
		}
		post(urlString, params, res);
	}

	/**
	 * Posts a caller-built entity with content type application/octet-stream.
	 */
	public static void post(Context context, String urlString,
			HttpEntity params, AsyncHttpResponseHandler res) {
		LogUtil.logMsg("Http", "Http=" + UrlConfig.ApiServer + urlString
				+ " params=" + params.toString());
		client.post(context, UrlConfig.ApiServer + urlString, params,
				"application/octet-stream", res);
	}

	public static void post(Context context, boolean authorization,
			String urlString, HttpEntity params, AsyncHttpResponseHandler res) {
		if (authorization) {
			client.addHeader("Authorization",
					generateAuthorizationHeader());
		}
		post(context, urlString, params, res);
	}

	/**
	 * Serializes any object into the JSON body, after setting or blanking the header.
	 */
	public static void post(Context context, boolean authorization,
			String urlString, Object obj, AsyncHttpResponseHandler res) {
		LogUtil.logMsg("Http", "Http=" + UrlConfig.ApiServer + urlString
				+ "   params=" + JsonUtil.toJSON(obj));
		if (authorization) {
			client.addHeader("Authorization",
					generateAuthorizationHeader());
		} else {
			client.addHeader("Authorization", "");
		}
		try {
			client.post(context, UrlConfig.ApiServer + urlString,
					new StringEntity(JsonUtil.toJSON(obj), "utf-8"),
					"application/json;charset=UTF-8", res);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the token, longitude and latitude with "<>", so token "abc" at 120.5, 30.25 gives
	 * "android<>abc<>120.500000<>30.250000". Locale.US keeps '.' as the decimal separator and %f
	 * prints six decimals. getToken turns a null token into an empty field.
	 */
	public static String generateAuthorizationHeader() {
		String header = String
				.format(Locale.US, "android<>%s<>%f<>%f", SharedUtil.getInstance()
						.getToken(), Config.Longitude, Config.Latitude);
		return header;
	}

	/**
	 * Shows the shared loading dialog in a new transaction from the activity's fragment manager;
	 * LoadUtil first cancels any dialog it showed before.
	 */
	public static void addLoad(FragmentActivity activity) {
		LoadUtil.getInstance()
				.showDialog(
						activity.getSupportFragmentManager()
								.beginTransaction());
	}

	/**
	 * Same for a fragment, using its child fragment manager so the dialog is attached to that
	 * fragment.
	 */
	public static void addLoad(Fragment fragment) {
		LoadUtil.getInstance().showDialog(
				fragment.getChildFragmentManager().beginTransaction());
	}

}

/*
 * Hosts a single WebView and carries page script calls into it. onAttach records the context.
 * onCreateView inflates the layout, applies script, storage, cache and debugging settings and then
 * attaches the client classes. onDetach tears the view down. loadUrl and callJavascript skip work
 * while the view is null, as it is before onCreateView.
 */
package com.brilarix.dpapp.framework.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brilarix.dpapp.R;

public class WebFragment extends Fragment {

	private static final String TAG = WebFragment.class.getSimpleName();

	private ExtendWebView webView;
	/**
	 * Set by both onAttach overloads, so it is filled on platforms that call only the Activity
	 * form; read in onCreateView, which runs after attach.
	 */
	private Context context;

	public static String url;

	/**
	 * Returns false only when Build.BRAND equals the one brand string, ignoring case; every other
	 * device gets true, the SDK branch included.
	 */
	public static boolean isHardwareLayerSupported() {
		if ("samsung".equalsIgnoreCase(Build.BRAND)) {
			return false;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return true;
		}
		return true;
	}

	private void configureSettings() {
		webView.setInitialScale(0);
		webView.setVerticalScrollBarEnabled(true);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);

		// The file URL access setters exist from API 16, hence the check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowUniversalAccessFromFileURLs(false);
			settings.setAllowFileAccessFromFileURLs(false);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			settings.setMediaPlaybackRequiresUserGesture(false);
		}

		// One private app directory backs the database, geolocation and app cache paths set below.
		String databasePath = webView.getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE)
				.getPath();

		// Enable the HTML5 database API
		settings.setDatabaseEnabled(true);
		settings.setDatabasePath(databasePath);

		// Enable remote debugging via chrome://inspect
		if ((0 != (webView.getContext().getApplicationContext().getApplicationInfo().flags
				& ApplicationInfo.FLAG_DEBUGGABLE)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			enableWebDebugging();
		}

		// Enable HTML5 Geolocation API per default
		settings.setGeolocationDatabasePath(databasePath);

		// Enable DOM storage per default
		settings.setDomStorageEnabled(true);
		// Enable Geolocation per default
		settings.setGeolocationEnabled(true);
		// Enable app caching
		settings.setAppCacheMaxSize(5 * 1048576);
		// The size above is 5 * 1048576 = 5,242,880 bytes, 5 MiB, and the cache shares the
		// database directory.
		settings.setAppCachePath(databasePath);
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// Enable hardware accelearation if applicable
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) && (isHardwareLayerSupported())) {
			webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}
	}

	/**
	 * Returns at once when no view was created. The view is removed from its parent and script is
	 * turned off before destroy, so the page's scripts stop during teardown; any Throwable from
	 * destroy is swallowed.
	 */
	private void destroyWebView() {
		if (webView == null) {
			return;
		}

		ViewParent parent = webView.getParent();
		if (parent != null) {
			((ViewGroup) parent).removeView(webView);
		}

		webView.stopLoading();
		webView.getSettings().setJavaScriptEnabled(false);
		webView.clearHistory();
		webView.clearView();
		webView.removeAllViews();
		try {
			webView.destroy();
		} catch (Throwable ignored) {
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void enableWebDebugging() {
		try {
			WebView.setWebContentsDebuggingEnabled(true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	public WebView getWebView() {
		return webView;
	}

	public void loadUrl(String url) {
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled first so the backslashes added before quotes are not doubled
		// again: it's becomes it\'s. A null value stays null, which StringBuilder appends as the
		// text null.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Builds a javascript: URL with each param quoted, e.g. target f and params {"a'b","c"} give
	 * javascript:f('a\'b','c'), and an empty array gives f(). The target is inserted unescaped,
	 * and the caller must be on the UI thread, as jsCallback arranges.
	 */
	public void callJavascript(String target, String[] params) {
		if (webView != null) {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append("javascript:").append(target).append("(");
			if (params.length > 0) {
				stringBuilder.append("'");
				stringBuilder.append(escapeJsString(params[0]));
				stringBuilder.append("'");
				for (int i = 1; i < params.length; i++) {
					stringBuilder.append(",");
					stringBuilder.append("'");
					stringBuilder.append(escapeJsString(params[i]));
					stringBuilder.append("'");
				}
			}
			stringBuilder.append(")");
			Log.d(TAG, stringBuilder.toString());
			webView.loadUrl(stringBuilder.toString());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.fragment_web, container, false);

		webView = (ExtendWebView) view.findViewById(R.id.fragment_web);

		configureSettings();

		// Client classes are set after the settings; the web view client takes the context
		// captured in onAttach.
		webView.setWebViewClient(new FragmentWebViewClient(context));
		webView.setWebChromeClient(new FragmentChromeClient());

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		destroyWebView();
	}
}

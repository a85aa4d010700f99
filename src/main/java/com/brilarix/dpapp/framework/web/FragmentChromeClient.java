/*
 * Grants every page's geolocation request without showing a prompt; the false argument means the
 * grant is not remembered for later requests.
 */
package com.brilarix.dpapp.framework.web;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

/**
 * 页面请求HTML5定位时直接允许（WebFragment已开启定位）。
 */
public class FragmentChromeClient extends WebChromeClient {

	@Override
	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
		callback.invoke(origin, true, false);
	}
}

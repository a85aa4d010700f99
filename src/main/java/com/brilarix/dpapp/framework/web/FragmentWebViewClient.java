/*
 * Decides for each navigation whether the WebView loads the URL itself or hands it to another app
 * through an ACTION_VIEW intent started with the context given at construction.
 */
package com.brilarix.dpapp.framework.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * http(s)页面在WebView里打开；其他链接（tel:、sms:、weixin://等）交给系统处理。
 */
public class FragmentWebViewClient extends WebViewClient {

	private Context context;

	public FragmentWebViewClient(Context context) {
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http:") || url.startsWith("https:")) {
			// Returning false lets the WebView load http and https pages itself.
			return false;
		}
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		// Returns true even when no app handled the link, so the WebView never loads a non-http
		// scheme itself.
		return true;
	}
}

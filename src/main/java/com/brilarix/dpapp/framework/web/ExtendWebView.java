/*
 * WebView subclass with no behaviour of its own: each constructor passes straight to WebView, and
 * the two-argument one lets layouts inflate it, while the four-argument form is marked for API 21.
 */
package com.brilarix.dpapp.framework.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendWebView extends WebView {
	public ExtendWebView(Context context) {
		super(context);
	}

	public ExtendWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(21)
	public ExtendWebView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
}

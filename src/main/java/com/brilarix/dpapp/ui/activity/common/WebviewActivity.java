/*
 * Shows one URL from the intent in a WebView with JavaScript and DOM storage turned on. A progress
 * overlay shows while the page loads and is hidden in onPageFinished. When no usable URL is given,
 * the overlay is hidden at once and nothing loads.
 */
package com.brilarix.dpapp.ui.activity.common;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.brilarix.dpapp.R;
import com.brilarix.dpapp.tool.StringTool;
import com.brilarix.dpapp.ui.view.TitleBar;

/**
 * 网页：标题取extra "title"，地址取extra "url"
 */
public class WebviewActivity extends BaseActivity {
	private WebView webView;
	private RelativeLayout progressLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		initView();
	}

	private void initView() {
		TitleBar titleBar = (TitleBar) findViewById(R.id.titleBar);
		// A missing title is shown as an empty title.
		titleBar.showView(StringTool.getNotNullStr(getIntent().getStringExtra("title")), R.drawable.ic_arrow_left);
		progressLayout = (RelativeLayout) findViewById(R.id.progressLayout);
		webView = (WebView) findViewById(R.id.uservipwebView);
		// h5页面用hash路由，需要js
		webView.getSettings().setJavaScriptEnabled(true);
		// DOM storage lets pages use localStorage and sessionStorage.
		webView.getSettings().setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressLayout.setVisibility(View.GONE);
			}
		});
		String url = getIntent().getStringExtra("url");
		// isNotNull also rejects blank text and the text null, so those skip loading as well.
		if (StringTool.isNotNull(url)) {
			progressLayout.setVisibility(View.VISIBLE);
			webView.loadUrl(url);
		} else {
			progressLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is released here and must not be used after this call.
		webView.destroy();
		super.onDestroy();
	}
}

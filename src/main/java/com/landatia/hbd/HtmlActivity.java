/*
 * Web page screen. initialize reads the URL and title from the extras, closes if the URL is empty,
 * and loads the page in a WebView with JavaScript enabled. Back walks the page history before
 * leaving. The fields are protected so the sharing subclass can read the URL and title.
 */
package com.landatia.hbd;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.landatia.library.activity.BaseActivity;

/**
 * 网页界面：extras "ad_url"（网址）、"title"（标题）
 */
public class HtmlActivity extends BaseActivity {

	protected WebView mWebView;
	protected String mUrl, mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState, String tag) {
		setContentView(R.layout.html_page);
	}

	@Override
	protected void findView() {
		mWebView = (WebView) findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
		// an external browser.
		mWebView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void initialize() {
		Bundle bundle = getIntent().getExtras();
		if (bundle == null || TextUtils.isEmpty(bundle.getString("ad_url"))) {
			finish();
			return;
		}
		mUrl = bundle.getString("ad_url");
		mTitle = bundle.getString("title");
		((TextView) findViewById(R.id.title_tv)).setText(mTitle);
		mWebView.loadUrl(mUrl);
	}

	@Override
	public void onBackPressed() {
		// While there is an earlier page, Back returns to it; only on the first page does Back
		// close the activity.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}

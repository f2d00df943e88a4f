/*
 * Reads the URL once in onCreate: a non-empty URL is loaded into the WebView; otherwise the
 * WebView is hidden and the empty-text view is shown.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.CollectionUtil;

/**
 * 直播电台的"介绍"页：在WebView中打开当前选中的介绍（MsmediaApplication.currentHtml_URL）。
 */
public class RLIntroActivity extends Activity {
	/**
	 * Public and static, so it can be reached from outside this class; onDestroy resets it to
	 * null, so other code must check for null.
	 */
	public static WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rlintro);
		webview = (WebView) findViewById(R.id.rlintro_webview);
		TextView emptyTxt = (TextView) findViewById(R.id.rlintro_empty);
		if (CollectionUtil.isNotEmptyString(MsmediaApplication.currentHtml_URL)) {
			// A plain WebViewClient keeps link clicks inside this WebView.
			webview.setWebViewClient(new WebViewClient());
			webview.loadUrl(MsmediaApplication.currentHtml_URL);
		} else {
			webview.setVisibility(View.GONE);
			emptyTxt.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		webview = null;
		super.onDestroy();
	}
}

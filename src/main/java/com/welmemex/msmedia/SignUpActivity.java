/*
 * Hosts a sign-up web page in a WebView, loading the address passed in the launching Intent under
 * "URL". Links open inside the same WebView, and both the back image and the hardware back key
 * step back through page history before the screen closes.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.AlwaysMarqueeTextView;
import com.welmemex.msmedia.util.KillAllActivity;

public class SignUpActivity extends KillAllActivity {
	private ImageView list_backimg;
	private TextView topnametxt;
	private ImageView sign_up;
	private ImageView pp_buckmain;
	private String url_API;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novellist);
		KillAllActivity.addActivity(this);
		webView = (WebView) findViewById(R.id.Business_information_list);
		topnametxt = (AlwaysMarqueeTextView) findViewById(R.id.topnametxt);
		sign_up = (ImageView) findViewById(R.id.sign_up);
		pp_buckmain = (ImageView) findViewById(R.id.pp_buckmain);
		pp_buckmain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes the first activity in allActivity, empties the list, then finishes this
				// screen; onCreate registered this screen through addActivity before this listener
				// could fire.
				Activity activity = allActivity.get(0);
		        activity.finish();
		        allActivity.clear();				
				SignUpActivity.this.finish();
			}
		});
		list_backimg = (ImageView) findViewById(R.id.list_backimg);
		list_backimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Web history is used up first; the screen closes only once the WebView cannot go
				// back.
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
		topnametxt.setText("我要报名");
		sign_up.setVisibility(View.GONE);
		pp_buckmain.setVisibility(View.VISIBLE);
		// The Intent must carry extras with a "URL" string; without extras getExtras() returns
		// null and this line throws.
		url_API = getIntent().getExtras().getString("URL");
		webView.setWebViewClient(new MyWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);// 设定支持javascript
		// This client is the one in force when the page loads: it loads every requested link here
		// and returns true, so no other app opens it.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		webView.loadUrl(url_API);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (Uri.parse(url).getHost().equals("www.example.com")) {
				// This is my web site, so do not override; let my WebView load
				// the page
				return false;
			}
			// Otherwise, the link is not for a page on my site, so launch
			// another Activity that handles URLs
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed while web history remains; otherwise default handling closes the
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();// 返回上一页面
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}
}

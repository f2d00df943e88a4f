/*
 * Shows the page named by the "url" extra in a WebView, under the "title" extra. Each load goes
 * through loadurl, whose one-shot timer sends handler message 0 to show a loading dialog and posts
 * the load to the view. The WebChromeClient sends message 1 at progress 100, and the handler then
 * dismisses the dialog. Clicked links are routed back through loadurl, so each navigation shows
 * the dialog again.
 */
package com.solvitor.msmedia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.AlwaysMarqueeTextView;

import java.util.Timer;
import java.util.TimerTask;

public class LiveInfoWebActivity extends BaseLiveActivity {

	private WebView wvLiveIntro;
	private ImageView imgBack;
	private String url;
	private AlwaysMarqueeTextView txtTitle;
	private String title;
	/**
	 * Replaced on every loadurl call, so onDestroy cancels only the most recent one.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_info_web);
		
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.live_info_web, menu);
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(timer!=null){
			timer.cancel();
			timer.purge();
		}
	}

	/**
	 * Menu presses are swallowed. Back first walks the WebView history and finishes the activity
	 * only when none is left. Other keys go on to the page.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
		}
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (wvLiveIntro.canGoBack()) {
					wvLiveIntro.goBack();
				} else {
					finish();
				}

				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Created on the main thread, so timer-thread messages show or dismiss the dialog there: 0
	 * shows it, 1 dismisses it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				showDiagLog("加载中...");
				break;
			case 1:
				dismissDiagLog();
			default:
				break;
			}
		};
	};

	@Override
	protected void initView() {
		initService();
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setClickable(true);
		imgBack.setOnClickListener(this);
		
		title = getIntent().getStringExtra("title");
		txtTitle = (AlwaysMarqueeTextView) findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		url = getIntent().getStringExtra("url");
		wvLiveIntro = (WebView) findViewById(R.id.wvLiveIntro);
		
		WebSettings settings  = wvLiveIntro.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Returning true stops the WebView from navigating by itself; loadurl performs the load
		// instead, so the dialog appears for links too.
		wvLiveIntro.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 在这里 webview加载页面
				loadurl(view, url);
				return true;
			}

		});
		wvLiveIntro.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					handler.sendEmptyMessage(1);
					// 网页加载完成
				} 
				super.onProgressChanged(view, progress);
			}
		});
		loadurl(wvLiveIntro, url);
	}


	/**
	 * A new Timer runs the task once, at once, on its own thread; the handler and view.post move
	 * the UI work back to the main thread.
	 */
	public void loadurl(final WebView view, final String url) {

		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				// A WebView is only called on the UI thread.
				view.post(new Runnable() {
					public void run() {
						view.loadUrl(url);
					}
				});
			}
		}, 0);
	}

	/**
	 * Only the back image is wired to this listener.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imgBack:
			this.finish();
			break;
		}
	}
	
	
}

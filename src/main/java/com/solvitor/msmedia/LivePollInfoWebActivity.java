/*
 * Shows a poll page in a WebView, with the title and page address taken from the "title" and
 * "data" intent extras. initView sets up the back button, title and WebView settings. Then loadurl
 * schedules a Timer task that sends message 0 to show a loading dialog and posts the load onto the
 * WebView. The chrome client sends message 1 at full progress to close that dialog. Links the page
 * tries to follow are not loaded; the original address is loaded again, and onDestroy cancels the
 * latest timer.
 */
package com.solvitor.msmedia;

import android.annotation.SuppressLint;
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

/**
 * 互动投票界面
 */
public class LivePollInfoWebActivity extends BaseLiveActivity {

	private ImageView imgBack;// 返回
	private String title;// 标题
	private AlwaysMarqueeTextView txtTitle;
	private WebView wvLiveIntro;// 投票内容
	private String data;// 投票链接地址
	private Timer timer;// 定时器

	/**
	 * Runs on the thread that created the activity: message 0 shows the loading dialog, 1 hides
	 * it, and other codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showDiagLog("加载中...");
				break;

			case 1:
				dismissDiagLog();
				break;
			}
		}
	};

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
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back first moves the WebView back through its history; only when there is no history
		// does it finish the activity, and that event still reaches super.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (wvLiveIntro.canGoBack()) {
				wvLiveIntro.goBack();
				return true;
			} else {
				finish();
			}
		}
		// Other keys go on to the page, e.g. typing in its form.
		return super.dispatchKeyEvent(event);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void initView() {

		initService();

		imgBack = (ImageView) this.findViewById(R.id.imgBack);
		imgBack.setClickable(true);
		// The activity itself handles the click, in onClick below.
		imgBack.setOnClickListener(this);

		title = this.getIntent().getStringExtra("title");
		txtTitle = (AlwaysMarqueeTextView) this.findViewById(R.id.txtTitle);
		txtTitle.setText(title);
		data = this.getIntent().getStringExtra("data");
		wvLiveIntro = (WebView) this.findViewById(R.id.wvLiveIntro);
		WebSettings settings = wvLiveIntro.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		wvLiveIntro.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Ignores the requested url and loads data again through loadurl; returning true
				// stops the WebView from loading url itself.
				loadurl(view, data);
				return true;
			}
		});
		wvLiveIntro.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only full progress hides the dialog; other values just pass on to super.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});

		loadurl(wvLiveIntro, data);
	}

	public void loadurl(final WebView view, final String dt) {
		// Replaces the timer field, so onDestroy cancels only the latest timer; the task runs once
		// with no delay.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
				// A WebView is only called on the UI thread.
				view.post(new Runnable() {
					public void run() {
						view.loadUrl(dt);
					}
				});
			}
		}, 0);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.imgBack:
			finish();
			break;
		default:
			break;
		}

	}
}

/*
 * Shows the service terms page from RuntimeVariable.protocolURL in a WebView, with a wait dialog
 * while pages load. Every load goes through loadurl, both the first one and each clicked link.
 * loadurl posts to the view and sends message 0 to the Handler, which shows the dialog. The
 * WebChromeClient sends message 1 when progress reaches 100, which hides it. The activity adds
 * itself to the application's activities list on create and removes itself on destroy.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;

/**
 * 服务条款
 */
public class ServiceRuleActivity extends Activity {
	/**
	 * Kept so onDestroy can remove this activity from the same activities list it was added to in
	 * onCreate.
	 */
	MsmediaApplication app;
	/** 标签打印 */
	private static final String TAG = "ServiceRuleActivity";
	private WebView webview;

	Handler handler;// 定义全局Handler

	private ProgressDialog myDialog2 = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicerule);
		app = (MsmediaApplication) this.getApplication();
		app.activities.add(this);
		webview = (WebView) findViewById(R.id.webview);
		backimg = (ImageView) findViewById(R.id.backimg3);

		top_Relative3 = (RelativeLayout) findViewById(R.id.top_Relative3);
		this.getIntent().getExtras();
		html_url = RuntimeVariable.protocolURL;
		// 创建等待框
		myDialog2 = new ProgressDialog(this);
		myDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog2.setMessage("数据载入中，请稍候！");
		// 定义Handler
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 判断当前线程是否被打断
				if (!Thread.currentThread().isInterrupted()) {
					// What 0 shows the wait dialog and what 1 hides it; any other value is
					// ignored.
					switch (msg.what) {
					case 0:
						myDialog2.show();
						break;
					case 1:
						myDialog2.hide();
						break;

					}
				}
				super.handleMessage(msg);
			}
		};
		Log.i("html_url", html_url);
		final WebSettings settings = webview.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);// 支持缩放
		settings.setBuiltInZoomControls(true);// 缩放条
		// Cached copies are used when present, so a page already loaded once can show without a
		// network fetch.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Clicked links load inside this WebView through loadurl, so each one shows the
				// wait dialog again; returning true skips the default handling.
				loadurl(view, url);
				// 如果不需要其他对点击链接事件的处理返回true，否则返回false
				return true;
			}
		});
		// 设置进度条
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Only a full load hides the dialog; a page that never reports 100 leaves it
				// showing.
				if (progress == 100) {
					handler.sendEmptyMessage(1); // 如果全部载入,隐藏等待框

				}
				super.onProgressChanged(view, progress);
			}
		});
		loadurl(webview, html_url);
		backimg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	public void loadurl(final WebView view, final String url) {
		// Posted to the view's queue, so showing the dialog and starting the load run together on
		// the UI thread, in that order.
		view.post(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);// 显示进度条
				view.loadUrl(url);// 载入网页

			}
		});
	}

	private ImageView backimg;
	private RelativeLayout top_Relative3;
	String html_url;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "cangoback:" + webview.canGoBack());
		// Back first walks the WebView history and closes the activity only when there is no
		// earlier page; other keys get the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissed here so the dialog does not outlive the activity's window.
		if (myDialog2 != null) {
			myDialog2.dismiss();
		}

		if (app != null) {
			app.activities.remove(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}

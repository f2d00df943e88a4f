/*
 * Shows the current user's consume record, a server page built from MsmediaApplication.URL and
 * uid, in a WebView with JavaScript and zoom enabled. Links open in the same WebView, and the back
 * key first steps back through its history before finishing the activity.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;

public class FeeRecordActivity extends Activity implements OnClickListener {
	public static final String TAG = "FeeRecordActivity";
	private RelativeLayout aboutus_top_rlt;
	private ImageView backimg;
	Handler handler;
	MsmediaApplication app;
	WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MsmediaApplication) this.getApplication();
		app.activities.add(this);
		
		this.setContentView(R.layout.feerecord);
		this.initView();
		this.backimg.setOnClickListener(this);
		
		// Every message falls to the empty default case, so the handler performs no work of its
		// own.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (!Thread.currentThread().isInterrupted()) {
					switch (msg.what) {
					default:
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	private void initView() {
		this.backimg = (ImageView)this.findViewById(R.id.backimg);
		this.aboutus_top_rlt = (RelativeLayout) this.findViewById(R.id.feesetting_top_rlt);
		
		webview = (WebView) findViewById(R.id.webView);

		WebSettings ws = webview.getSettings();
		// 设置内容的编码
		ws.setDefaultTextEncodingName("utf-8");
		// 设置在 WebView 中应用运行 JavaScript 脚本;处理ajax请求
		ws.setJavaScriptEnabled(true);
		// 设置是否支持变焦
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);

		// Returning true after loading the URL keeps every followed link inside this WebView
		// rather than an outside browser.
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);
				return true;
			}
		});
		
        webview.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {

                super.onProgressChanged(view, progress);
			}
		});
        
        // The record page is picked by the uid in the path, so it must be set before this screen
        // opens.
        loadurl(webview,MsmediaApplication.URL+"/buy/getConsumeRecord/"+MsmediaApplication.uid);
	}

	/**
	 * Loads the given URL into the web view on the UI thread (a WebView takes calls only there).
	 */
	public void loadurl(final WebView view,final String url) {
		view.post(new Runnable() {
			public void run() {
				view.loadUrl(url);
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	

	@Override
	public void onClick(View thisView) {
		switch (thisView.getId()) {
		case R.id.backimg:
			this.finish();
			break;

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(app!=null){
			app.activities.remove(this);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret =true;
		Log.i(TAG, "cangoback:"+webview.canGoBack());
		// Back with page history goes back one page, back without history finishes, and other keys
		// go to the default handling; back always returns true as handled.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && webview.canGoBack()) {
			webview.goBack();
		} else if (KeyEvent.KEYCODE_BACK == keyCode){  
			finish();  
	    } else {  
	    	ret = super.onKeyDown(keyCode, event);  
	    }  
		return ret;
	}
}

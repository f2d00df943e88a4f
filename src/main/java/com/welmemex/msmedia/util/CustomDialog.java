/*
 * Shows a non-cancelable dialog that loads a web page and keeps its confirm button locked for a
 * countdown, after which the button can open MainActivity. Only the DIALOG_WAITING type builds any
 * content. A Timer thread ticks once a second and sends messages to MyHandler on the thread that
 * ran onCreate. MyHandler updates the button label each tick and, on the last tick, unlocks the
 * button and cancels the timer. Every page load, including links tapped inside the page, goes
 * through loadurl, which runs loadUrl on the WebView's own thread.
 */
package com.welmemex.msmedia.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

/*
 * 提示信息窗口
 */
public class CustomDialog extends AlertDialog implements View.OnClickListener {
	protected static final String TAG = "CustomDialog";
	private AlertType type = AlertType.DIALOG_ALERT;
	private String message;
	private Button btnOk;
	private Context context;
	private String splashURL;
	private Timer timer;
	private MyHandler myHandler;
	private int splashTime = 0;
	/**
	 * Counts the seconds elapsed so far; the timer thread writes it and MyHandler reads it.
	 */
	private int remainderTime = 0;
	/**
	 * Only MyHandler's message 0 sets this to true, and onClick ignores the button until then.
	 */
	private boolean isClickable=false;
	public CustomDialog(Context context, AlertType type, String url, int time) {
		super(context);
		this.type = type;
		this.context = context;
		splashURL = url;
		splashTime = time;

	}
	public enum AlertType {
		DIALOG_WAITING, DIALOG_ALERT
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myHandler = new MyHandler();
		switch (type) {
		case DIALOG_WAITING:
			setContentView(R.layout.show_des_dialog);
			WebView webview=(WebView) findViewById(R.id.show_des_wv);
			
			int screenWidth = GetParams.getWindowHeight(context).widthPixels;
			int screenHeight = GetParams.getWindowHeight(context).heightPixels;
			// The web view takes four fifths of the screen width and three fifths of its height,
			// so a 1080x1920 screen gives 864x1152.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth*4/5, screenHeight*3/5);
			Log.i(TAG, "webview--width:"+screenWidth*4/5+",height:"+screenHeight*3/5);
			webview.setLayoutParams(params);
			btnOk = (Button) findViewById(R.id.show_des_confirm);
			btnOk.setBackgroundDrawable(MsmediaApplication.context.getResources().getDrawable(R.drawable.lr_btn_selector));
			btnOk.setOnClickListener(this);
			btnOk.setText("确   定"+" ( "+splashTime+"秒 )");
			// Because the dialog cannot be cancelled, the back key does not close it, and the
			// confirm button is the only way forward.
			setCancelable(false);
			if (myHandler != null) {
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						// With splashTime 5, the ticks at 1 to 4 seconds send 1 and raise the
						// count to 4, and the tick at 5 seconds sends 0. A splashTime of 0 or 1
						// sends 0 on the very first tick.
						if (remainderTime < splashTime-1) {
							myHandler.sendEmptyMessage(1);
							remainderTime+=1;
						}else {
							myHandler.sendEmptyMessage(0);
						}
					}
				};
				timer = new Timer();
				timer.schedule(timerTask,1000,1000);
			}
			//web客户端必备设置
			WebSettings settings=webview.getSettings();
			settings.setDefaultTextEncodingName("utf-8");//默认使用编码，中文乱码设置
			settings.setJavaScriptEnabled(true);//支持JavaScript
			settings.setSupportZoom(true);//支持缩放功能
			settings.setBuiltInZoomControls(true);//支持内置缩放控制按钮
			// Cached content is used whenever it exists, even if stale, and the network is used
			// only when nothing is cached.
			settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			
			webview.setWebViewClient(new WebViewClient(){
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					loadurl(view,url);
					// Loading the link here and returning true keeps navigation inside this
					// WebView rather than passing it to another app.
					return true;
				}
			});
			
			webview.setWebChromeClient(new WebChromeClient(){
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
	            }
			});
			loadurl(webview,splashURL);
			break;
		default:
			break;
		}
	}

	/**
	 * The handler is created in onCreate without a looper argument, so it runs on that thread and
	 * can safely change btnOk, which the timer thread must not touch directly.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(TAG, "remainderTime:"+remainderTime);
			switch (msg.what) {
			case 0:
				isClickable=true;
				btnOk.setText("确  定");
				timer.cancel();
				break;
			case 1:
				btnOk.setText("确   定"+" ( "+(splashTime-remainderTime)+"秒 )");
				break;
			default:
				break;
			}
		}
	}
	
	public void loadurl(final WebView view, final String url){
		new Thread(){
			public void run() {
				Log.i(TAG, "html_url:"+splashURL);
				// A WebView is only called on the UI thread.
				view.post(new Runnable() {
					public void run() {
						view.loadUrl(url);
					}
				});
			};
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_des_confirm:
			if (isClickable) {
				Intent intent = new Intent(context, MainActivity.class);
				context.startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setProperty() {
		Window dialogWindow = getWindow();

		WindowManager.LayoutParams wl = dialogWindow.getAttributes();
		int width = GetParams.getWindowHeight(context).widthPixels;
		int height = GetParams.getWindowHeight(context).heightPixels;
		
		// wl.x and wl.y are offsets from the position set by the window's gravity, so this shifts
		// the dialog 50 pixels along y.
		wl.x = 0; // 这里控制dialog显示的位置
		wl.y = 50;

		Log.i(TAG, "width:"+wl.width+",height:"+wl.height);
		dialogWindow.setAttributes(wl);
	}

}

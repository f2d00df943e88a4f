/*
 * Shows a segment page from the html_url extra in a WebView under a title, with a spinner dialog
 * driven through a Handler while pages load. When the isBussiness extra is set, a purchase button
 * is shown; tapping it sends the token, segmentID and apiSecretKey to the orderSYSegment endpoint
 * in BuyingAsyncTask, and the parsed ret and des decide whether the button is disabled and what
 * message appears. On creation it may also report a coin deduction and broadcast fee.succeed. The
 * activity adds itself to the application's activities list and removes itself in onDestroy.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.AlwaysMarqueeTextView;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NovelListen3Activity extends Activity{
	private static final String TAG = "NovelListen3Activity";
	private WebView webview;  
	private ImageView backimg;
	private RelativeLayout rlayCommitbtn,top_Relative3;
	private Button formcommitbtn;
	
	private String novelName,segmentID;
	String html_url;
	private AlwaysMarqueeTextView novelname;
	MsmediaApplication app;
	private boolean isBussiness = false;
	private ProgressDialog myDialog;
	private ProgressDialog myDialog2;
	/**
	 * Decides whether a purchase tap starts a request; it is false when the isbuy extra is exactly
	 * 0, and becomes false after an order returns ret 1 or 2.
	 */
	private boolean isBuy = false;
	private String buyURL = MsmediaApplication.URL + "/buy/orderSYSegment";
	/**
	 * Main-thread handler where what 0 shows myDialog2 and what 1 hides it; it must be assigned
	 * before loadurl first runs, since loadurl posts to it.
	 */
	Handler handler;
	ProgressDialog pd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novellisten3);
		app = (MsmediaApplication)getApplication();
		app.activities.add(this);
		webview = (WebView) findViewById(R.id.webview);
		novelname = (AlwaysMarqueeTextView) findViewById(R.id.nameTxt3);
		backimg = (ImageView) findViewById(R.id.backimg3);
		rlayCommitbtn = (RelativeLayout) findViewById(R.id.rlayCommitbtn);
		formcommitbtn = (Button) findViewById(R.id.formcommitbtn);
		top_Relative3 = (RelativeLayout) findViewById(R.id.top_Relative3);
		
		rlayCommitbtn.setVisibility(View.GONE);
		final Bundle bundle = getIntent().getExtras();
		
		novelName = bundle.getString("novelName");
		segmentID = bundle.getString("segmentID");
		html_url = bundle.getString("html_url");
		isBussiness = bundle.getBoolean("isBussiness");
		String buystate = bundle.getString("isbuy");
		// A missing isbuy extra is not equal to 0, so it counts as buyable.
		if("0".equals(buystate)){
			isBuy = false;
			formcommitbtn.setBackgroundResource(R.drawable.img_btn_bg_disabled);
		}else{
			isBuy = true;
			formcommitbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.img_btn_bg_selector));
		}
		
		if(isBussiness){
			rlayCommitbtn.setVisibility(View.VISIBLE);
		}else{
			rlayCommitbtn.setVisibility(View.GONE);
			// Without the purchase bar, the WebView fills the screen below a 48dp header: with
			// heightPixels 1920 and density 3.0 the offset is 144 px and the height 1776 px, and
			// the int cast drops fractional pixels.
			int screenHeight = app.dsHolder.heightPixels;
			int height = screenHeight - (int)(48*app.dsHolder.density);
			
			RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			para.height = height;
			para.topMargin = (int)(48*app.dsHolder.density);
			webview.setLayoutParams(para);
		}
		
		myDialog2 = new ProgressDialog(this);
		myDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog2.setMessage("数据载入中，请稍候！");
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				if(!Thread.currentThread().isInterrupted()){
					switch(msg.what){
					case 0:
						myDialog2.show();
						break;
					case 1:
						// hide keeps the dialog for the next page load; onDestroy dismisses it.
						myDialog2.hide();
						break;
					}
				}
				super.handleMessage(msg);
			}
		};
		Log.i("html_url", html_url);
		novelname.setText(novelName);
		WebSettings webSettings = webview.getSettings();  
		webSettings.setDefaultTextEncodingName("utf-8"); 
		webSettings.setJavaScriptEnabled(true); 
		webSettings.setSupportZoom(true); //支持缩放
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Every link is reloaded inside this WebView through loadurl, so the spinner shows for it
		// too.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view,url);
				return true;
			}

		});
		webview.setWebChromeClient(new WebChromeClient(){

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Progress 100 marks the end of a load and hides the spinner.
				if(newProgress == 100){
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, newProgress);
			}
			
		});
		loadurl(webview,html_url);
		// 显示购买提示信息
		if(!"1".equals(MsmediaApplication.consumeType)){
			if(MsmediaApplication.favorBean.isPriceAble() && !"0".equals(MsmediaApplication.priceDes)) {
				RomoteFileLoader.showMsg(NovelListen3Activity.this, "已成功扣除"+MsmediaApplication.priceDes+"金币");
				Intent intent = new Intent("fee.succeed");
				sendBroadcast(intent);
			}
		}
		backimg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NovelListen3Activity.this.finish();
			}
		});
		formcommitbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A uid of -1 means nobody is logged in, so the user is sent to LoginActivity and
				// no request is made; when isBuy is false the tap does nothing.
				if ("-1".equals(MsmediaApplication.uid)) {
					RomoteFileLoader.showMsg(NovelListen3Activity.this, "请登录后操作！");
					Intent intent = new Intent(NovelListen3Activity.this, LoginActivity.class);
					NovelListen3Activity.this.startActivity(intent);
					return;
				}
				if(isBuy){
					BuyingAsyncTask buyingAsyncTask = new BuyingAsyncTask();
					buyingAsyncTask.execute(buyURL);
				}
			}
		});
	}
	/**
	 * Key 0 holds ret as an int and key 1 holds des; if the JSON is malformed or lacks a field,
	 * whatever was parsed before the failure stays and the rest is absent.
	 */
	protected Map<Integer, Object> parseFavorJsondata(String jsondata) {

		Map<Integer, Object> resultMap = new HashMap<Integer, Object>();
		try {
			JSONObject jsonObject = new JSONObject(jsondata);
			resultMap.put(0, jsonObject.getInt("ret"));
			resultMap.put(1, jsonObject.getString("des"));

		} catch (JSONException e) {
			Log.e(TAG, "json exception", e);
		}
		return resultMap;
	}
	
	/**
	 * Shows the spinner before starting the load; the WebChromeClient hides it at 100 percent.
	 */
	public void loadurl(final WebView view,final String url){
        handler.sendEmptyMessage(0);
        view.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(TAG, "cangoback:"+webview.canGoBack());
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			
			webview.goBack();

		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;

	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myDialog != null)
			myDialog.dismiss();
		if (myDialog2 != null)
			myDialog2.dismiss();
		if (app != null) {
			app.activities.remove(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	// 异步提交购买请求
	private class BuyingAsyncTask extends
			AsyncTask<String, Integer, Map<Integer, Object>> {
		private Map<Integer, Object> result;

		public BuyingAsyncTask() {
			result = new HashMap<Integer, Object>();
		}

		@Override
		protected Map<Integer, Object> doInBackground(String... strURL) {
			String requestURL = strURL[0];
			BasicNameValuePair token = null;
			BasicNameValuePair apiSecretKey = null;
			BasicNameValuePair segmentID2 = null;
			
			token = new BasicNameValuePair("token", MsmediaApplication.getToken());
			segmentID2 = new BasicNameValuePair("segmentID", segmentID);
			apiSecretKey = new BasicNameValuePair("apiSecretKey",
					MsmediaApplication.apiSecretKey);

			Log.i(TAG, "requestURL:" + requestURL);
			HttpPostClient httppost = new HttpPostClient();
			String jsonDate = httppost.post(requestURL, (NameValuePair) token,
					(NameValuePair) segmentID2, (NameValuePair) apiSecretKey);
			// Starts from a -1 failure result; a non-null response replaces the whole map, so a
			// response that does not parse can leave ret missing, which onPostExecute treats as
			// -1.
			result.put(0, -1);
			result.put(1, "参与失败");
			if (jsonDate != null) {
				Log.i(TAG, "参与活动json:" + jsonDate);
				result = parseFavorJsondata(jsonDate);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Map<Integer, Object> result) {
			super.onPostExecute(result);
			if (myDialog != null && myDialog.isShowing())
				myDialog.dismiss();
			Integer resultInt = (Integer) result.get(0);
			// 返回数据无法解析时按失败处理
			if (resultInt == null)
				resultInt = -1;
			// ret 1 or 2 disables the button by swapping its background and clearing isBuy; every
			// outcome shows des through RomoteFileLoader.showMsg.
			switch (resultInt) {
			case 1:
			case 2:
				formcommitbtn.setBackgroundResource(R.drawable.bussiness_buy_unable);
				isBuy = false;
				break;
			default:
				break;
			}
			
				RomoteFileLoader.showMsg(NovelListen3Activity.this,
						String.valueOf(result.get(1)));
		}

		@Override
		protected void onPreExecute() {
			// The user can cancel this dialog, but that only closes it: no cancel listener stops
			// the task, so the request still completes and onPostExecute still runs.
			super.onPreExecute();
			myDialog = ProgressDialog.show(NovelListen3Activity.this, null, "请稍候...",
					true);
			myDialog.setCancelable(true);
		}
	}
}

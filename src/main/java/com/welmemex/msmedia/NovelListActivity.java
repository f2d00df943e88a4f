/*
 * Shows a channel's web page inside a WebView, building the start address in onCreate from an
 * integer intent extra plus a channel ID, title or search term. A page link is loaded in place
 * when it points at MsmediaApplication.URL's host over http or https, and is handed to another app
 * otherwise. The hardware back key and the list_backimg button share one rule: step back through
 * WebView history, restoring the sign-up button and channel title on the special channel's start
 * page, or tear the WebView down and close. Page scripts reach the app through the injs bridge,
 * which sends a broadcast or a pause request while something is playing.
 */
package com.welmemex.msmedia;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.NovelListAdapter;
import com.welmemex.msmedia.bean.FavorBean;
import com.welmemex.msmedia.database.PlaystateDatabase;
import com.welmemex.msmedia.pulltorefresh.PullToRefreshView;
import com.welmemex.msmedia.service.MediaPlayService;
import com.welmemex.msmedia.util.AlwaysMarqueeTextView;
import com.welmemex.msmedia.util.KillAllActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NovelListActivity extends KillAllActivity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	final protected static String TAG = "NovelListActivity";
	MsmediaApplication app;
	private RelativeLayout novel;
	private String jsonDate;

	private TextView txtIntro;

	private ProgressDialog mProgressDialog;

	private ListView novelListView;
	NovelListAdapter adapter;
	private String getInfoURL = MsmediaApplication.URL
			+ "/segment/view/";

	private int currentPage = 0;

	private int totalPage = -1;
	private boolean isHaveMore = true;

	private ImageView list_backimg;

	private ImageView pp_buckmain;
	WebView webView;
	private AlwaysMarqueeTextView topnametxt;
	private RelativeLayout relativeLayout1;
	private String channelName;
	PlaystateDatabase database;

	private PullToRefreshView pulltorefresh;
	private List<FavorBean> list = new ArrayList<FavorBean>();
	/**
	 * Overwritten in onCreate by the wheretonovellist extra; each accepted value selects a URL
	 * template, and any other value leaves url_API and channelName unset.
	 */
	private int wheretothis = 129;
	/**
	 * The address the WebView starts at, which back navigation compares against; the sign_up click
	 * replaces it, so afterwards both the back check and the pp_buckmain reload use the sign-up
	 * address.
	 */
	private String url_API;
	private String searchcon;
	private boolean isBussiness = false;
	private String icon;
	private int currentIndex = -1;
	private ImageView sign_up;
	/**
	 * Set to 1 while the title shows the sign-up heading set by the sign_up click, and reset to 0
	 * once back navigation restores channelName.
	 */
	private int titleChanged = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			// Returning to the start page of the special channel brings back sign_up in place of
			// pp_buckmain and, if the sign-up heading was showing, the channel name.
			if (webView.getUrl().equals(url_API)
					&& channelName.equals("我爱K歌")) {
				sign_up.setVisibility(View.VISIBLE);
				pp_buckmain.setVisibility(View.GONE);
				if (titleChanged == 1) {
					topnametxt.setText(channelName);
					titleChanged = 0;
				}
			}

			result = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				webView.destroy();

				KillAllActivity.allActivity.clear();
			}
			result = super.onKeyDown(keyCode, event);
		}
		return result;

	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.novellist);
		KillAllActivity.addActivity(this);

		novel = (RelativeLayout) findViewById(R.id.novel);
		webView = ((WebView) findViewById(R.id.Business_information_list));
		topnametxt = ((AlwaysMarqueeTextView) findViewById(R.id.topnametxt));
		sign_up = (ImageView) findViewById(R.id.sign_up);
		pp_buckmain = (ImageView) findViewById(R.id.pp_buckmain);
		pp_buckmain.setOnClickListener(new View.OnClickListener() {
			// Clears the shared activity list, reloads the current url_API, then closes this
			// screen.
			public void onClick(View v) {
				allActivity.clear();
				webView.loadUrl(url_API);
				finish();
			}
		});
		list_backimg = (ImageView) findViewById(R.id.list_backimg);
		list_backimg.setOnClickListener(NovelListActivity.this);

		new MsmediaApplication();
		final Bundle bundle = getIntent().getExtras();

		wheretothis = bundle.getInt("wheretonovellist");
		System.out.println("wheretothis:-----" + wheretothis + "------");
		// Cases 129 and 132 build the same business-list URL from channelID and the token, and
		// only 132 and 133 set isBussiness; case 130 URL-encodes the search term so spaces or
		// ampersands in it stay inside the tag parameter.
		switch (wheretothis) {
		case 129:
			url_API = MsmediaApplication.URL
					+ "/business/list/" + bundle.getString("channelID")
					+ "/" + MsmediaApplication.getToken();
			channelName = bundle.getString("c_name");
			break;
		case 130:
			searchcon = bundle.getString("searchcon");
			url_API = MsmediaApplication.URL + "/search/9/?tag=" + android.net.Uri.encode(searchcon);
			channelName = "\"" + searchcon + "\"的搜索结果";
			break;
		case 132:
			url_API = MsmediaApplication.URL + "/business/list/"
					+ bundle.getString("channelID")
					+ "/" + MsmediaApplication.getToken();
			channelName = bundle.getString("c_name");
			isBussiness = true;

			break;
		case 133:
			url_API = MsmediaApplication.URL + "/ksong/index/"
					+ bundle.getString("channelID")
					+ "/" + MsmediaApplication.getToken();
			channelName = bundle.getString("c_name");
			isBussiness = true;
			break;
		case 134:
			url_API = MsmediaApplication.URL
					+ "/business/userBusinesses/"
					+ MsmediaApplication.getToken();
			channelName = bundle.getString("c_name");
			break;
		default:
			break;
		}

		topnametxt.setText(channelName);
		// Only this channel name gets the sign_up button; every other channel shows pp_buckmain
		// instead.
		if (channelName.equals("我爱K歌")) {
			sign_up.setVisibility(View.VISIBLE);
			pp_buckmain.setVisibility(View.GONE);
			sign_up.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					sign_up.setVisibility(View.GONE);
					pp_buckmain.setVisibility(View.VISIBLE);
					// The token comes before channelID here, the reverse of the list URLs built in
					// the switch above.
					url_API = MsmediaApplication.URL + "/ksong/goSingUp/"
							+ MsmediaApplication.getToken() + "/"
							+ bundle.getString("channelID");
					topnametxt.setText("我要报名");
					webView.loadUrl(url_API);
					titleChanged = 1;

				}
			});
		} else {
			sign_up.setVisibility(View.GONE);
			pp_buckmain.setVisibility(View.VISIBLE);
		}
		webView.addJavascriptInterface(new InJavaScript(), "injs");
		webView.setWebViewClient(new MyWebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.requestFocus();

		webView.addJavascriptInterface(new InJavaScript(), "injs");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isServerUrl(url)) {
					view.loadUrl(url);
					return true;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Log.i(TAG, "" + e);
				}
				return true;
			}
		});

		webView.loadUrl(url_API);
		System.out.println(url_API);
		System.out.println("channelID:" + bundle.getString("channelID"));
		System.out.println("webView.getUrl:" + webView.getUrl());
	}

	/**
	 * True only for http or https URLs whose host matches MsmediaApplication.URL's host ignoring
	 * case; for example, a tel: link fails the scheme test, and a URL without a host fails because
	 * equalsIgnoreCase(null) is false.
	 */
	private boolean isServerUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		String serverHost = Uri.parse(MsmediaApplication.URL).getHost();
		String scheme = target.getScheme();
		return serverHost != null && serverHost.equalsIgnoreCase(target.getHost())
				&& ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
	}

	@Override
	public void onClick(View v) {
		// Any exception from the navigation below is caught and only logged.
		try {
			switch (v.getId()) {
			case R.id.list_backimg:

				// Same back-step rule as onKeyDown; with no history, the WebView is detached from
				// its parent layout before it is destroyed and the screen closes.
				if (webView.canGoBack()) {
					webView.goBack();
					if (webView.getUrl().equals(url_API)
							&& channelName.equals("我爱K歌")) {
						sign_up.setVisibility(View.VISIBLE);
						pp_buckmain.setVisibility(View.GONE);
						if (titleChanged == 1) {
							topnametxt.setText(channelName);
							titleChanged = 0;
						}
					}

				} else {
					allActivity.clear();
					novel.removeView(webView);
					webView.removeAllViews();
					webView.destroy();
					finish();
				}

				break;
			}
		} catch (Exception e) {
			Log.i(TAG, "" + e);
		}
	}

	final class InJavaScript {
		InJavaScript() {

		}

		@android.webkit.JavascriptInterface
		public void runOnAndroidJavaScript(final String str) {
			new Thread(new Runnable() {
				public void run() {
					Intent intent = new Intent("broadcast.originator.mainpage");

					if (RuntimeVariable.play_status == 1) {

						switch (RuntimeVariable.currentPlayType) {

						case LIVE:

							HashMap<String, Object> h1 = new HashMap<String, Object>();
							h1.put("play_states", 21);
							h1.put("url", RuntimeVariable.LIVE_PLAY_URL);
							intent.putExtra("broadcast_key", h1);
							sendBroadcast(intent);

							break;
						default:
							Intent m = new Intent();
							m.setClass(NovelListActivity.this,
									MediaPlayService.class);
							m.putExtra("play", "pause");
							m.putExtra("url",
									RuntimeVariable.LIVE_PLAY_URL);
							startService(m);

							break;
						}

					}
				}
			}).start();

		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// 判断url
			if (Uri.parse(url).getHost().equals("www.example.com")) {
				// 不拦截，load这个url
				return false;
			}
			// 其余情况，交给手机上的其他应用处理这个url
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(intent);
			return true;
		}
	}

	
}

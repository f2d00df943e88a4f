/*
 * Shows one interactive item picked elsewhere (a vote with options, a purchase page or an activity
 * page) and lets a logged-in user submit it. onCreate reads the item map and ids from static
 * fields of MsmediaApplication, then sets up either the option list or the WebView and enables the
 * confirm button from the item's "flag". onClick checks login, finds the chosen option in isSelect
 * (the same map handed to VoteOptionAdapter) and starts SendVoteResultAsyncTask. That task posts
 * through HttpClientService off the UI thread, then reports the result, writes "flag" back into
 * the shared map and disables the button. The activity adds itself to app.activities on creation
 * and removes itself in onDestroy.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.coreservice.HttpClientService;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.RLVoteAdapter;
import com.welmemex.msmedia.adapter.VoteOptionAdapter;
import com.welmemex.msmedia.util.AlwaysMarqueeTextView;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({ "deprecation", "unchecked" })
public class RLVoteActivity extends Activity implements View.OnClickListener {
	// Tag for every Log call in this class.
	private static final String TAG = "RLVoteActivity";
	// 当前投票的ID,Id 用于提交
	private String currentVoteId;
	// 当前投票的编号用于提交
	private String currentVoteCid;
	// 提交URL
	private String sendURL;
	private Button confirmBtn;
	// 当前投票的所有数据
	private HashMap<String, Object> iteMap;
	private AlwaysMarqueeTextView txtTitle;
	// Starts empty and is replaced only for type "4", so for types "5" and "6" the adapter gets an
	// empty list and the loop in onCreate adds nothing.
	private List<HashMap<String, String>> optlist = new ArrayList<HashMap<String, String>>();
	// 保存每个选项是否被选中的类
	HashMap<Integer, Boolean> isSelect = new HashMap<Integer, Boolean>();
	private Resources resources;
	private RLVoteAdapter rlVoteAdapter;
	private VoteOptionAdapter voteOptionAdapter;
	private ProgressDialog myDialog;
	private ProgressDialog myDialog2;
	// 异步请求类,请求方法
	private HttpClientService httpService;
	// True only when the item's "flag" is "0"; it decides both the button drawable and whether the
	// button is clickable.
	private boolean isVoteAble = false;
	MsmediaApplication app;
	// 网页
	private WebView buy_webview;
	private String html_url;
	// Overwritten in onCreate by String.valueOf(iteMap.get("type")), so a missing entry yields
	// "null" and matches no branch.
	private String type = "4"; // 默认调查
	// 购买活动的链接
	private String activityURL = RuntimeVariable.SERVICE_URL
			+ "/buy/orderSYSegment";
	private Handler handler;
	private ListView vote_options_lst;
	private RelativeLayout rlvote_rlt;
	private ImageView imgBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rlvote);
		resources = this.getResources();
		app = (MsmediaApplication) this.getApplication();
		httpService = app.getHttpService();
		// Registers this screen in the application's list; onDestroy removes it again.
		app.activities.add(this);
		initView();
		// 获取的投票的参数
		currentVoteId = MsmediaApplication.currentVoteId;
		currentVoteCid = MsmediaApplication.currentVoteCid;
		iteMap = (HashMap<String, Object>) MsmediaApplication.currentVoteData;
		// The type decides the whole screen: "4" shows the option list, while "5" and "6" show a
		// web page. MmsPlayerActivity puts the chosen item in MsmediaApplication.currentVoteData
		// with "type", "title", "con" and "flag" entries; with none chosen the page stays empty.
		type = String.valueOf(iteMap.get("type"));
		if (type.equals("4")) {
			// 投票-4
			sendURL = RuntimeVariable.INTERACTIVE_URL + "/inc/srv/que/vote";
			optlist = (List<HashMap<String, String>>) iteMap.get("con");
			txtTitle.setText(iteMap.get("title").toString());
			vote_options_lst.setVisibility(View.VISIBLE);
			buy_webview.setVisibility(View.GONE);
			confirmBtn.setText("投  票");
			// Example: flag "0" gives the selector drawable and a clickable button, while flag "1"
			// gives the disabled drawable and ignores clicks.
			isVoteAble = "0".equals(iteMap.get("flag").toString());
			confirmBtn
					.setBackgroundDrawable(resources
							.getDrawable(isVoteAble ? R.drawable.img_btn_bg_selector
									: R.drawable.img_btn_bg_disabled));
			confirmBtn.setClickable(isVoteAble);
		} else if (type.equals("5")) {
			// 网页购买-5
			txtTitle.setText(iteMap.get("title").toString());
			vote_options_lst.setVisibility(View.GONE);
			buy_webview.setVisibility(View.VISIBLE);
			html_url = iteMap.get("con").toString();
			confirmBtn.setText("我要参与");
			rlvote_rlt.setBackgroundColor(Color.WHITE);
			isVoteAble = "0".equals(iteMap.get("flag").toString());
			confirmBtn
					.setBackgroundDrawable(resources
							.getDrawable(isVoteAble ? R.drawable.img_btn_bg_selector
									: R.drawable.img_btn_bg_disabled));
			confirmBtn.setClickable(isVoteAble);
			showDetails(html_url);
		} else if (type.equals("6")) {
			// 读取活动详情-6
			txtTitle.setText(iteMap.get("title").toString());
			vote_options_lst.setVisibility(View.GONE);
			html_url = iteMap.get("con").toString();
			buy_webview.setVisibility(View.VISIBLE);
			confirmBtn.setText("活动参与");
			rlvote_rlt.setBackgroundColor(Color.WHITE);
			isVoteAble = "0".equals(iteMap.get("flag").toString());
			confirmBtn
					.setBackgroundDrawable(resources
							.getDrawable(isVoteAble ? R.drawable.img_btn_bg_selector
									: R.drawable.img_btn_bg_disabled));
			confirmBtn.setClickable(isVoteAble);
			showDetails(html_url);
		}

		// With three options this leaves isSelect as {0=false, 1=false, 2=false}, so onClick finds
		// no selection until the adapter changes an entry.
		for (int i = 0; i < optlist.size(); i++) {
			isSelect.put(i, false);
		}
		voteOptionAdapter = new VoteOptionAdapter(this, optlist, isSelect);
		vote_options_lst.setAdapter(voteOptionAdapter);
	}

	/**
	 * 用WebView读取网页url链接
	 */
	private void showDetails(String htmlUrl) {
		// Logs and loads the html_url field, which onCreate sets to the same value just before
		// calling this method.
		Log.i(TAG, "html_url：" + html_url);
		myDialog2 = new ProgressDialog(this);
		myDialog2
				.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		myDialog2.setMessage("数据载入中，请稍候！");
		// Must be assigned before loadurl runs, because both the loader thread and the progress
		// callback send messages through it; message 0 marks a load start and 1 a finished page,
		// and no case handles either.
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
		WebSettings webSettings = buy_webview.getSettings();
		// 设置默认解码器为utf-8
		webSettings.setDefaultTextEncodingName("utf-8");
		// 设置可用javascript
		webSettings.setJavaScriptEnabled(true);
		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		// 启用内置缩放控件
		webSettings.setBuiltInZoomControls(true);
		webSettings
				.setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);

		// Returning true keeps every followed link inside this WebView, routed through loadurl
		// like the first page.
		buy_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(view, url);
				return true;
			}
		});

		buy_webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// Progress 100 means the page finished loading, which is reported as message 1.
				if (progress == 100) {
					handler.sendEmptyMessage(1);
				}
				super.onProgressChanged(view, progress);
			}
		});
		loadurl(buy_webview, html_url);
	}

	public void loadurl(final WebView view, final String url) {
		new Thread() {
			@Override
			public void run() {
				// Sends the start message from the worker thread, then hands the actual load to
				// the view's thread.
				handler.sendEmptyMessage(0);
				// A WebView is only called on the UI thread.
				view.post(new Runnable() {
					public void run() {
						view.loadUrl(url);
					}
				});
			}
		}.start();

	}

	private void initView() {
		txtTitle = (AlwaysMarqueeTextView) findViewById(R.id.txtTitle);
		vote_options_lst = (ListView) findViewById(R.id.vote_options_lst);
		confirmBtn = (Button) findViewById(R.id.confirmbtn);
		confirmBtn.setOnClickListener(RLVoteActivity.this);
		rlvote_rlt = (RelativeLayout) findViewById(R.id.rlvote_rlt);
		buy_webview = (WebView) findViewById(R.id.buy_webview);
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setClickable(true);
		imgBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			this.finish();
			break;
		case R.id.confirmbtn:
			// Without a login nothing is submitted; the user gets a message and the login screen
			// instead.
			if (!MsmediaApplication.isLogined()) {
				RomoteFileLoader.showMsg(RLVoteActivity.this, "请登录后操作！");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				break;
			} else {
				if ("4".equals(type)) {
					// The loop keeps the last selected index, so if several entries were true the
					// highest wins; for {0=false, 1=true, 2=true} select ends as 2, and -1 means
					// none.
					int select = -1;
					for (int i = 0; i < optlist.size(); i++) {
						if (isSelect.get(i)) {
							select = i;
						}
					}
					if (select != -1) {
						// The option's "vote_con" value travels as the second task argument and is
						// sent as the "OP" parameter.
						String selectID = optlist.get(select).get("vote_con");
						SendVoteResultAsyncTask task = new SendVoteResultAsyncTask();
						task.execute(sendURL, selectID);
					} else {
						RomoteFileLoader.showMsg(RLVoteActivity.this,
								"您没有选中任何记录！");
					}
				} else {
					SendVoteResultAsyncTask task = new SendVoteResultAsyncTask();
					// Types "5" and "6" pass only the URL; doInBackground reads strurl[0] and
					// takes the segment id from currentVoteId.
					task.execute(activityURL);
				}
			}
			break;
		}
	}

	/**
	 * @description 回退键的相应事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so all keys are consumed here; the menu key does nothing and
		// back first walks the WebView history before closing.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
			}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				if (buy_webview.canGoBack()) {
					buy_webview.goBack();
				} else {
					this.finish();
				}
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy");
		// Dismisses a progress dialog left open by a running task so it does not outlive the
		// activity's window.
		if (myDialog != null && myDialog.isShowing()) {
			myDialog.dismiss();
		}
		if (app != null) {
			app.activities.remove(this);
		}
	}

	@SuppressWarnings("unused")
	private String praseJson(String jsondata) {
		JSONObject obj;
		String rt = "0";
		try {
			obj = new JSONObject(jsondata);
			rt = obj.getString("Rt");
		} catch (JSONException e) {
			Log.e(TAG, "exception", e);
		}
		return rt;
	}

	/**
	 * @descrip 提交选项到服务器异步线程
	 */
	private class SendVoteResultAsyncTask extends
			AsyncTask<String, Integer, Integer> {
		@Override
		protected Integer doInBackground(String... strurl) {
			// Parses type again on the worker thread; only 4, 5 and 6 have cases, and any other
			// value returns -1.
			int t = Integer.parseInt(type);
			int result = -1;
			Map<String, String> params = new HashMap<String, String>();
			switch (t) {
			case 4:
				params.put("ID", currentVoteId);
				params.put("UID", RuntimeVariable.UID);
				params.put("CID", currentVoteCid);
				params.put("OP", strurl[1]);
				result = httpService.vote(strurl[0], params);
				break;
			case 5:
			case 6:
				params.put("segmentID", currentVoteId);
				result = httpService.participateInActivities(strurl[0], params);
				break;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (myDialog != null && myDialog.isShowing()) {
				myDialog.dismiss();
			}
			int t = Integer.parseInt(type);
			switch (t) {
			case 4:
				// A vote counts as successful only for result 0, whereas participation in the next
				// case needs result 1.
				switch (result) {
				case 0:
					RomoteFileLoader.showMsg(RLVoteActivity.this, "投票成功!");
					// iteMap is the same map as MsmediaApplication.currentVoteData, so flag "1" keeps
					// the button disabled when this screen is reopened.
					iteMap.put("flag", "1");
					confirmBtn.setBackgroundDrawable(resources
							.getDrawable(R.drawable.img_btn_bg_disabled));
					confirmBtn.setClickable(false);
					break;
				default:
					RomoteFileLoader.showMsg(RLVoteActivity.this, "投票失败!");
					// The button is disabled on failure too, but flag "0" in the shared map
					// re-enables it when the screen is opened again.
					iteMap.put("flag", "0");
					confirmBtn.setBackgroundDrawable(resources
							.getDrawable(R.drawable.img_btn_bg_disabled));
					confirmBtn.setClickable(false);
					break;
				}
				break;
			case 5:
			case 6:
				switch (result) {
				case 1:
					RomoteFileLoader.showMsg(RLVoteActivity.this, "参与成功!");
					iteMap.put("flag", "1");
					confirmBtn.setBackgroundDrawable(resources
							.getDrawable(R.drawable.img_btn_bg_disabled));
					confirmBtn.setClickable(false);
					break;
				default:
					RomoteFileLoader.showMsg(RLVoteActivity.this, "参与失败!");
					iteMap.put("flag", "0");
					confirmBtn.setBackgroundDrawable(resources
							.getDrawable(R.drawable.img_btn_bg_disabled));
					confirmBtn.setClickable(false);
					break;
				}
				break;
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before doInBackground starts and dismissed in onPostExecute or onDestroy;
			// setCancelable lets back close it without cancelling the request.
			myDialog = ProgressDialog.show(RLVoteActivity.this, "提示",
					"请稍候......", true);
			myDialog.setCancelable(true);
		}
	}

	// This and the following lifecycle callbacks only log the transition after calling the
	// superclass.
	@Override
	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i(TAG, "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");
	}
}

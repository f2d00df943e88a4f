/*
 * Shows one channel's segment list fetched from the server, with a second tab that loads the
 * channel introduction into a WebView. onCreate reads the channel extras, registers a broadcast
 * receiver and starts MyAsyncTask for page 0. Later pages come from GetMoreInfoAsyncTask when the
 * list footer is pulled, and both tasks refill fblist from MsmediaApplication.favorBeans before
 * notifying the adapter. Tapping a row goes through gotoPlay, which either broadcasts a login
 * request that this activity's own receiver answers or opens NovelPlayActivity and records the
 * play. Much of the state passes through static fields of MsmediaApplication and RuntimeVariable.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.NovelSpecialAdapter;
import com.welmemex.msmedia.bean.FavorBean;
import com.welmemex.msmedia.bean.PlayListBean;
import com.welmemex.msmedia.database.PlaystateDatabase;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.pulltorefresh.PullToRefreshView;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NovelSpecialActivity extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private ImageView backimg, novelimg;
	private TextView novelname, novel_num_TV, novellist_tx,
			novelintro_head_tx;
	/**
	 * jsonDate holds the raw response of the latest request, and both background tasks write it.
	 * url_API is the list endpoint without the page number, which each request appends.
	 */
	private String jsonDate, channelID, s_pic, url_API;
	private FavorBean fb;
	/**
	 * Backing list of the adapter; it is cleared and refilled in onPostExecute of either task,
	 * then the adapter is notified.
	 */
	private List<FavorBean> fblist = new ArrayList<FavorBean>();
	private NovelSpecialAdapter novelSpecialAdapter;
	private ListView novelpart_list;
	private MyHandler handler;
	private PlaystateDatabase database;
	public static String novelName;
	MsmediaApplication app;
	private ProgressDialog myDialog2;
	private WebView webview;
	private ProgressBar topic_progress;
	private LinearLayout novelintrollt;
	private RelativeLayout novelpartllt;
	private TextView novelintro_text;
	private TextView txtOndemandConut;
	private int playType;

	private PullToRefreshView pulltorefresh;
	/**
	 * Page number appended to url_API; it starts at 0 for the first request and is advanced by
	 * onFooterRefresh.
	 */
	private int currentPage;
	/**
	 * Stays -1 until the first load succeeds, so a footer pull before that finds no further page.
	 */
	private int totalPage = -1;
	private RelativeLayout Relative_nov_ac;

	private static final String TAG = "NovelSpecialActivity";

	public int item_id;
	private RelativeLayout novelitem_top_Rlt;
	private TologinReceiver tologinReceiver;// 跳转到登录
	private String playTimesStr;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.novelitem_ac);
		app = (MsmediaApplication) getApplication();
		app.activities.add(this);
		handler = new MyHandler();
		database = new PlaystateDatabase(this);
		initView();
		// 注册接收跳转到登录广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("novel.to.login");// 跳转到登录Action
		filter.addAction("com.welmemex.msmedia.finish");// 结束Action
		tologinReceiver = new TologinReceiver();
		// The receiver is unregistered in onDestroy; it handles both the login request sent by
		// gotoPlay and the list refresh broadcast.
		registerReceiver(tologinReceiver, filter);

		// 获取数据
		Bundle bundle = this.getIntent().getExtras();
		// getExtras is used without a null check, so the starting Intent must carry extras holding
		// channelID, c_name and icon.
		channelID = bundle.getString("channelID");
		novelName = bundle.getString("c_name");
		MsmediaApplication.programName = novelName;
		s_pic = bundle.getString("icon");
		// Kept as the fallback logo that gotoPlay uses when a segment has no picture of its own.
		RuntimeVariable.currentChannelLogo = s_pic;
		
		// 给栏目名/节目名以及图片赋值
		novelname.setText(novelName);
		novel_num_TV.setText(novelName);
		novelimg.setImageBitmap(RomoteFileLoader.returnBitMap2(s_pic));

		// 设置监听
		novellist_tx.setOnClickListener(this);
		novelintro_head_tx.setOnClickListener(this);
		backimg.setOnClickListener(this);

		// 允许在主线程中进行网络操作
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);

		// playType defaults to 0 when absent and is passed on both to the adapter and to
		// NovelPlayActivity.
		playType = this.getIntent().getIntExtra("playType", 0);
				
		novelSpecialAdapter = new NovelSpecialAdapter(this, fblist, playType,
				channelID, handler);
		novelpart_list.setAdapter(novelSpecialAdapter);

		novelpart_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {
						final int p = pos;

						// fb is set from the tapped row for gotoPlay, and pos is passed along as
						// the index stored in MsmediaApplication.currentSpecialId.
						fb = fblist.get(pos);
						LayoutInflater layoutInflater = LayoutInflater
								.from(NovelSpecialActivity.this);
						gotoPlay(fb, p);
					}
				});
		// [URL]/segment/list/[channelID]/

		url_API = MsmediaApplication.URL + "/segment/list/" + channelID + "/";
		
		// The task posts to url_API plus currentPage, so the first request, with currentPage 0,
		// ends in "/segment/list/<channelID>/0".
		MyAsyncTask mytask = new MyAsyncTask();
		mytask.execute(url_API);
					
		// Calling onClick directly selects the list tab at start, setting the tab styles the same
		// way a tap would.
		onClick(novellist_tx);
	}

	private void initView() {
		backimg = (ImageView) findViewById(R.id.backimg);
		novelpart_list = (ListView) findViewById(R.id.novelpart_list);
		novellist_tx = (TextView) findViewById(R.id.novellist_tx);
		novelintro_head_tx = (TextView) findViewById(R.id.novelintro_head_tx);
		topic_progress = (ProgressBar) findViewById(R.id.novelpart_list_progress);
		novelintrollt = (LinearLayout) findViewById(R.id.novelintrollt);
		novelpartllt = (RelativeLayout) findViewById(R.id.novelpartllt);
		novelintrollt.setVisibility(View.GONE);
		novelintro_text = (TextView) findViewById(R.id.novelintro_text);
		novelimg = (ImageView) findViewById(R.id.novelimg);
		txtOndemandConut = (TextView) findViewById(R.id.txtOndemandConut);
		if (MsmediaApplication.isZfVersion()) {
			txtOndemandConut.setVisibility(View.GONE);
		}
		novelname = (TextView) findViewById(R.id.novelname);
		novel_num_TV = (TextView) findViewById(R.id.novel_num_TV);
		novelitem_top_Rlt = (RelativeLayout) findViewById(R.id.novelitem_top_rlt);
		webview = (WebView) findViewById(R.id.novelintro_webview);
		// 上下滑动刷新
		Relative_nov_ac = (RelativeLayout) findViewById(R.id.Relative_nov_ac);
		pulltorefresh = (PullToRefreshView) findViewById(R.id.pulltorefresh);
		pulltorefresh.setOnFooterRefreshListener(this);//绑定上拉监听事件
		pulltorefresh.setOnHeaderRefreshListener(this);//绑定下拉监听事件
		
	}

	/**
	 * Switches between the list and intro panels by toggling visibility and swapping tab
	 * background and text color; any exception thrown here is only logged.
	 */
	public void onClick(View v) {
		try {
			switch (v.getId()) {

			case R.id.novellist_tx:
				novelpartllt.setVisibility(View.VISIBLE);
				novelintrollt.setVisibility(View.GONE);

				novellist_tx
						.setBackgroundResource(R.drawable.img_classification_bg_pressed);
				novellist_tx.setTextColor(getResources().getColor(R.color.c_326c8f));
				novelintro_head_tx
						.setBackgroundResource(R.drawable.img_classification_bg);
				novelintro_head_tx.setTextColor(getResources().getColor(R.color.c_666666));


				break;

			case R.id.novelintro_head_tx:
				novelpartllt.setVisibility(View.GONE);
				novelintrollt.setVisibility(View.VISIBLE);

				novellist_tx.setBackgroundResource(R.drawable.img_classification_bg);
				novellist_tx.setTextColor(getResources().getColor(R.color.c_666666));
				novelintro_head_tx
						.setBackgroundResource(R.drawable.img_classification_bg_pressed);
				novelintro_head_tx.setTextColor(getResources().getColor(R.color.c_326c8f));

				// With no intro path in MsmediaApplication.intro_html, a placeholder text replaces
				// the WebView; otherwise the path is appended to the server URL and loaded.
				if (!CollectionUtil
						.isNotEmptyString(MsmediaApplication.intro_html)) {
					novelintro_text.setVisibility(View.VISIBLE);
					webview.setVisibility(View.GONE);
					novelintro_text.setText("暂无简介信息");
				} else {
					String intro_html = MsmediaApplication.URL
							+ MsmediaApplication.intro_html;
					showIntroduction(intro_html);
				}

				break;

			case R.id.backimg:
				finish();

			default:
				break;
			}
		} catch (Exception e) {
			Log.i("NovelItemActivity", "" + e);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows each time the activity returns to the foreground, so they reflect
		// shared state changed on another screen.
		novelSpecialAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; the activity is also removed from the
		// application's activity list.
		if (tologinReceiver != null) {
			unregisterReceiver(tologinReceiver);
		}
		if (app != null) {
			app.activities.remove(this);
		}
	}

	/**
	 * 查看图文详情
	 * 
	 * @param html_url
	 */
	private void showIntroduction(String html_url) {
		Log.i(TAG, "html_url：" + html_url);
		myDialog2 = new ProgressDialog(this);
		myDialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myDialog2.setMessage("数据载入中，请稍候！");

		final WebSettings webSettings = webview.getSettings();
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);// 设置缓存模式

		// Returning true after loading the URL here keeps followed links inside this WebView
		// instead of handing them to another app.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadurl(url);
				return true;
			}

		});

		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);

			}
		});
		loadurl(html_url);
	}

	public void loadurl(String url) {

		webview.loadUrl(url);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reached after the receiver started LoginActivity with NOVELLISTTOLOGIN; on LOGIN_SUCCESS
		// the flag is set and this screen closes, while other result codes leave it open.
		if (resultCode == MsmediaApplication.LOGIN_SUCCESS) { // 调到登陆界面回调
			MsmediaApplication.isLoginElse = true;
			this.finish();
		}
	};

	/**
	 * Fetches the first page off the UI thread and returns a status code: 0 when
	 * RuntimeVariable.connectionStates is nonzero, -1 for an empty response, 2 when parsing
	 * returns 0, and 1 on success.
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... strURL) {
			Integer integer = 1;

			ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

			NameValuePair tokenPair = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			NameValuePair apiSecretKey = new BasicNameValuePair("apiSecretKey",
					MsmediaApplication.apiSecretKey);

			data.add(tokenPair);

			Log.i("NovelSpecialActivity", "requesturl:" + strURL[0]);
			HttpPostClient httppost = new HttpPostClient();
			jsonDate = httppost.post(strURL[0] + currentPage, tokenPair, apiSecretKey);

			if (RuntimeVariable.connectionStates != 0) {
				integer = 0;
			} else {
				if (CollectionUtil.isNotEmptyString(jsonDate)) {
					// 取得数据
					Log.i("jsondata--list", "" + jsonDate);

					// 调用Json解析出节目数据
					JsonParser jp = new JsonParser();
					// Parsing is done by JsonParser; on success this activity reads only
					// MsmediaApplication.totalPage here and MsmediaApplication.favorBeans later in
					// onPostExecute.
					int result = jp.parseJsondata(jsonDate, 2);

					if (result == 0) {
						// 成功获取到数据,解析节目列表失败
						integer = 2;
					} else {
						// 已经获得到节目列表
						totalPage = MsmediaApplication.totalPage;
						// 处理返回的数据
						Log.i("NovelSpecialActivity", "list = " + fblist.toString());
						integer = 1;
					}
				} else {
					integer = -1;
				}

			}
			return integer;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			topic_progress.setVisibility(View.GONE);

			String txtCount = txtOndemandConut.getText().toString();
			// Appends RuntimeVariable.playTimeCount to the text already in the view, so the label
			// grows instead of being replaced.
			txtOndemandConut.setText(txtCount + RuntimeVariable.playTimeCount);
			
			switch (result) {
			case -1:
				// 表示请求网络资源失败
				RomoteFileLoader.showMsg(NovelSpecialActivity.this, "获取网络资源失败");
				break;
			case 0:
				// 服务器没有响应
				RomoteFileLoader.showMsg(NovelSpecialActivity.this, "服务器没有响应");
				break;
			case 1:
				// 获取网络资源成功
				fblist.clear();
				// Clearing first means the rows show exactly the contents of
				// MsmediaApplication.favorBeans after the parse.
				fblist.addAll(MsmediaApplication.favorBeans);
				Log.i("NovelSpecialActivity", "list.size:" + fblist.size());
				novelSpecialAdapter.notifyDataSetChanged();

				break;

			case 2:
				RomoteFileLoader.showMsg(NovelSpecialActivity.this, "获取列表失败");
				break;
			default:
				break;
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * 加载更多
	 * 
	 */
	private class GetMoreInfoAsyncTask extends
			AsyncTask<Integer, Integer, Integer> {

		/**
		 * Returns the same status codes as MyAsyncTask, except that only a null response counts as
		 * -1, and parseJsondataMore is used for the later pages.
		 */
		@Override
		protected Integer doInBackground(Integer... current) {
			Integer integer = 1;

			ArrayList<NameValuePair> data = new ArrayList<NameValuePair>();

			NameValuePair tokenPair = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			NameValuePair apiSecretKey = new BasicNameValuePair("apiSecretKey",
					MsmediaApplication.apiSecretKey);
			data.add(tokenPair);

			HttpPostClient httppost = new HttpPostClient();
			jsonDate = httppost.post(url_API + current[0], tokenPair, apiSecretKey);

			if (RuntimeVariable.connectionStates != 0) {
				integer = 0;
			} else {
				if (jsonDate != null) {
					// 取得数据
					Log.i("jsondata--list", "" + jsonDate);

					// 调用Json解析出节目数据
					JsonParser jp = new JsonParser();
					int result = jp.parseJsondataMore(jsonDate, 2);

					if (result == 0) {
						// 成功获取到数据,解析节目列表失败
						integer = 2;
					} else {
						// 已经获得到节目列表
						
						// 处理返回的数据
						Log.i("NovelSpecialActivity", "list = " + fblist.toString());
						integer = 1;
					}
				} else {
					integer = -1;
				}

			}
			return integer;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The footer spinner is closed before any status message, whatever the result.
			pulltorefresh.onFooterRefreshComplete();
			switch (result) {
			case -1:
				// 表示请求网络资源失败
				RomoteFileLoader.showMsg(NovelSpecialActivity.this, "获取网络资源失败");
				break;
			case 0:
				// 服务器没有响应
				RomoteFileLoader.showMsg(NovelSpecialActivity.this, "服务器没有响应");
				break;
			case 1:
				// 获取网络资源成功
				fblist.clear();
				// As in the first load, the rows are replaced by the shared list rather than
				// appended to here; what that list holds after a later page depends on
				// parseJsondataMore.
				fblist.addAll(MsmediaApplication.favorBeans);
				novelSpecialAdapter.notifyDataSetChanged();

				break;

			case 2:
				RomoteFileLoader.showMsg(NovelSpecialActivity.this, "获取列表失败");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 跳转到点播播放界面
	 * 
	 * @param fb
	 *            要播放的节目
	 */
	private void gotoPlay(final FavorBean fb, final int p) {
		// A guest (uid "-1") may not open a priced segment. The broadcast is caught by
		// TologinReceiver, which opens LoginActivity, and nothing else happens here.
		if ("-1".equals(MsmediaApplication.uid)) {
			if (fb.isPriceAble()) {
				Intent intent1 = new Intent("novel.to.login");
				sendBroadcast(intent1);
				return;
			}
		}
		// These statics are the hand-off to NovelPlayActivity, whose Intent carries only playType
		// and channelID.
		MsmediaApplication.isSpecialCurrent = MsmediaApplication.isSpecial;
		MsmediaApplication.segmentID = fb.getSegmentID();
		MsmediaApplication.novelName = fb.getS_name();
		
		String currentProgramLog = fb.getS_pic();
		if (CollectionUtil.isNotEmptyString(currentProgramLog)) {
			RuntimeVariable.currentProgramLogo = currentProgramLog;
		}else {
			RuntimeVariable.currentProgramLogo = RuntimeVariable.currentChannelLogo;
		}
		
		MsmediaApplication.currentSpecialId = p;

		// Comments are enabled only when the segment's s_comment equals "1".
		RuntimeVariable.ondemandCommentable = CollectionUtil.stringsEquals("1", fb.getS_comment());
		Intent intent3 = new Intent(NovelSpecialActivity.this,
				NovelPlayActivity.class);
		intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle3 = new Bundle();
		bundle3.putInt("playType", playType);
		bundle3.putString("channelID", channelID);
		intent3.putExtras(bundle3);
		startActivity(intent3);

		// 播放时添加至播放记录
		long play_time = System.currentTimeMillis();
		String uid = MsmediaApplication.uid;
		String pciUrl = fb.getS_pic();
		// Only the file name is stored, so "img/cover.png" gives "cover.png". With no slash,
		// lastIndexOf returns -1 and the whole string is kept; a null picture becomes an empty
		// string.
		String s_pic = pciUrl == null ? "" : pciUrl.substring(pciUrl.lastIndexOf("/") + 1);
		PlayListBean pb = new PlayListBean(uid, fb.getSegmentID(), fb.getS_name(), s_pic,
				play_time);
		// Each play is written through PlaystateDatabase.updatePlayList with the current time in
		// milliseconds.
		database.updatePlayList(pb);
	}
	
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The old value is compared, then incremented. With totalPage 3 and currentPage 0 the test
		// passes and page 1 is requested. currentPage also grows when the test fails, so with
		// totalPage still -1 a first pull shows the no-more message and leaves currentPage at 1.
		if (currentPage++ < totalPage) {
			GetMoreInfoAsyncTask getMoreInfoAsyncTask = new GetMoreInfoAsyncTask();
			getMoreInfoAsyncTask.execute(currentPage);// 执行异步加载任务
		} else {
			pulltorefresh.onFooterRefreshComplete();
			RomoteFileLoader.showMsg(this, "没有更多数据");
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Pulling down reloads nothing; the header is just closed.
		pulltorefresh.onHeaderRefreshComplete();
	}
	
	/**
	 * 自定义Handler。用于消息的处理
	 * 
	 * 
	 */
	private class MyHandler extends Handler {

		/**
		 * What values 0 to 3 map to fixed toast messages, and other values are ignored; this
		 * handler is given to NovelSpecialAdapter in onCreate.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				RomoteFileLoader
						.showMsg(NovelSpecialActivity.this, "服务器没有响应");
				break;

			case 1:
				RomoteFileLoader.showMsg(NovelSpecialActivity.this, "已在下载列表中");
				break;

			case 2:
				RomoteFileLoader.showMsg(NovelSpecialActivity.this,
						"已经下载过,请到已下载列表查看");
				break;

			case 3:
				RomoteFileLoader.showMsg(NovelSpecialActivity.this,
						"已加入下载列表，等待下载");
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 接收跳转到登录和刷新列表的广播
	 */
	private class TologinReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The login path starts LoginActivity for a result so that onActivityResult can close
			// this screen after a successful login; the finish action only redraws the list.
			if ("novel.to.login".equals(intent.getAction())) {
				Intent intentLogin = new Intent(NovelSpecialActivity.this, LoginActivity.class);
				intentLogin.putExtra("fromwhere", 0);// 传递值给LoginActivity
				startActivityForResult(intentLogin, MsmediaApplication.NOVELLISTTOLOGIN);
			} else if ("com.welmemex.msmedia.finish".equals(intent.getAction())) {
				novelSpecialAdapter.notifyDataSetChanged();
			}
		}
	}
}

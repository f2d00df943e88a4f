/*
 * Shows the child entries of one channel, fetched once from the server, as a list or a
 * three-column grid. onCreate reads "type", "channelID" and "c_name" from the intent extras, and
 * `type` then decides four things: which panels are visible, which URL is fetched, how entries are
 * sorted and where a tapped entry leads. The AsyncTask posts the raw answer to the main-thread
 * handler, which parses it into `channelList`. Both adapters read that same list, so a tapped
 * position always indexes it directly. When the task finishes, it closes the dialog, refreshes the
 * adapter for the current type and, for types 13 and 16, loads the intro page.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solvitor.msmedia.adapter.MgFineProgramListAdapter;
import com.solvitor.msmedia.adapter.StarsDJAdapter;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.NovelSpecialActivity;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;
import com.welmemex.msmedia.service.MediaPlayService;
import com.welmemex.msmedia.util.AlwaysMarqueeTextView;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.HttpPostClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MgFineProgramActivity extends Activity implements View.OnClickListener {

	private final String TAG = getClass().getSimpleName();

	private MgFineProgramListAdapter mgFineProgramListAdapter;

	private ListView fineProgramlist;

	private RelativeLayout rlaySearch;

	private LinearLayout linSearch;

	private ImageView imgSearchClear;

	private ImageView imgBack;

	private ImageView imgPerformSearch;

	private EditText atxtSearch;

	private ImageView imgSignup;

	private String channelID;

	private String url;

	private AlwaysMarqueeTextView topnametxt;

	private ProgressDialog progressDialog;

	private StarsDJAdapter starsDJAdapter;

	private List<TopicSubscriptionsBean> channelList = new ArrayList<TopicSubscriptionsBean>();

	private LinearLayout linStarsDJ;

	private GridView grdStarsDJ;

	private ImageView imgStarsDJ;

	private ImageView imgStarsBill;

	private WebView wvIntro;

	private int type;

	private String mark = null;

	private MsmediaApplication application;

	private String introUrl;

	/**
	 * Built during activity construction, so it runs on the main thread; message 101 carries the
	 * background fetch's answer there, to be parsed into the list before the redraw.
	 */
	private Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 101:
				parseJson((String) msg.obj);
				mgFineProgramListAdapter.notifyDataSetChanged();
				break;
			}

		}

	};

	/**
	 * Executed once, from initView, with the URL chosen there. The result Integer is always null
	 * and is not read.
	 */
	AsyncTask<String, Integer, Integer> task = new AsyncTask<String, Integer, Integer>() {

		protected void onPreExecute() {
			showDiagLog("加载中...");
			super.onPreExecute();
		}

		protected void onPostExecute(Integer result) {
			dismissDiagLog();
			// Case 13 and case 16 fall through to default, so those types load the intro page and
			// also refresh the list adapter. Type 17 refreshes only the grid adapter.
			switch (type) {
			case 17:
				starsDJAdapter.notifyDataSetChanged();
				break;
			case 16:
			case 13:
				// The 101 message is queued on the main looper before doInBackground returns, so
				// parseJson normally runs first and sets introUrl before this call.
				loadIntro();
			default:
				mgFineProgramListAdapter.notifyDataSetChanged();
			}

			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(String... strURL) {

			/**
			 * 此处添加网络获取请求数据
			 */
			BasicNameValuePair pair = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			BasicNameValuePair secretPair = new BasicNameValuePair(
					"apiSecretKey", MsmediaApplication.apiSecretKey);
			String jsondata = new HttpPostClient().post(strURL[0], pair,
					secretPair);
			// On a failed request nothing is posted, so the list stays empty and onPostExecute
			// only closes the dialog.
			if (jsondata == null) {
				Log.i(TAG, "Request fail....");
			} else {
				Log.i(TAG, "jsonDate = " + jsondata);
				// channelList, which both adapters read, is appended to on the main thread: the
				// message carries the answer to parseJson there.
				// 发送一个通知类型的消息，表示可以进行UI操作。
				Message msg = new Message();
				msg.what = 101;
				msg.obj = jsondata;
				handle.sendMessage(msg);
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {

			super.onProgressUpdate(progress);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mg_fine_program);
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initView() {
		application = (MsmediaApplication) getApplication();

		Bundle bundle = getIntent().getExtras();
		// Every later branch keys on this value, including the URL, the visible panels, the sort
		// and the click target. Without a "type" extra, getInt yields 0, which none of the cases
		// match.
		type = bundle.getInt("type");
		imgBack = (ImageView) findViewById(R.id.imgBack);
		imgBack.setClickable(true);
		imgBack.setOnClickListener(this);

		wvIntro = (WebView) findViewById(R.id.wvIntro);

		rlaySearch = (RelativeLayout) findViewById(R.id.rlaySearch);
		linSearch = (LinearLayout) findViewById(R.id.linSearch);
		imgSearchClear = (ImageView) findViewById(R.id.imgSearchClear);
		imgSearchClear.setClickable(true);
		imgSearchClear.setOnClickListener(this);

		imgPerformSearch = (ImageView) findViewById(R.id.imgPerformSearch);
		imgPerformSearch.setClickable(true);
		imgPerformSearch.setOnClickListener(this);

		atxtSearch = (EditText) findViewById(R.id.edtSearch);

		imgSignup = (ImageView) findViewById(R.id.imgSignup);

		topnametxt = (AlwaysMarqueeTextView) findViewById(R.id.topnametxt);
		topnametxt.setText(bundle.getString("c_name"));
		System.out.println("==========" + bundle.getString("c_name")
				+ "===========");

		ChannelOnItemClickListener listener = new ChannelOnItemClickListener();

		linStarsDJ = (LinearLayout) findViewById(R.id.linStarsDJ);
		grdStarsDJ = (GridView) findViewById(R.id.grdStarsDJ);
		// The grid and the list share channelList, but each has its own adapter. The grid is shown
		// only in the DJ view of type 17.
		grdStarsDJ.setNumColumns(3);
		starsDJAdapter = new StarsDJAdapter(MgFineProgramActivity.this,
				channelList);
		grdStarsDJ.setAdapter(starsDJAdapter);
		grdStarsDJ.setOnItemClickListener(listener);
		imgStarsDJ = (ImageView) findViewById(R.id.imgStarsDJ);
		imgStarsBill = (ImageView) findViewById(R.id.imgStarsBill);
		imgStarsDJ.setClickable(true);
		imgStarsBill.setClickable(true);
		imgStarsDJ.setOnClickListener(this);
		imgStarsBill.setOnClickListener(this);

		fineProgramlist = (ListView) findViewById(R.id.fineProgramlist);

		mgFineProgramListAdapter = new MgFineProgramListAdapter(this,
				channelList, type);
		fineProgramlist.setAdapter(mgFineProgramListAdapter);
		fineProgramlist.setOnItemClickListener(listener);

		channelID = bundle.getString("channelID");

		// Type 13 shows the intro web view; type 14 shows the search bar; type 16 shows the intro
		// plus the sign-up button; type 17 sets up the DJ/ranking toggle. Other types keep the
		// layout defaults.
		switch (type) {
		case 13:
			wvIntro.setVisibility(View.VISIBLE);
			break;
		case 14:
			rlaySearch.setVisibility(View.VISIBLE);
			break;
		case 16:
			wvIntro.setVisibility(View.VISIBLE);
			imgSignup.setVisibility(View.VISIBLE);
			imgSignup.setClickable(true);
			imgSignup.setOnClickListener(this);
			break;
		case 17:
			mark = bundle.getString("mark");
			System.out.println(mark);
			// When opened from the "main_MgFi" entry, the page starts on the ranking list, and the
			// DJ button's tag is set to 0 to record that state.
			if (mark.equals("main_MgFi")) {
				topnametxt.setVisibility(View.GONE);
				fineProgramlist.setVisibility(View.VISIBLE);
				linStarsDJ.setVisibility(View.VISIBLE);
				grdStarsDJ.setVisibility(View.GONE);
				imgStarsDJ.setImageResource(R.drawable.startdjimageselect);
				imgStarsBill.setImageResource(R.drawable.stars_bill_pressed);
				imgStarsDJ.setTag(0);
				mark = null;
			} else {
				// Any other mark starts on the DJ grid, through the same path a tap on the DJ
				// button takes.
				onClick(imgStarsDJ);
			}
			break;
		}

		// Types -1 and -2 fetch the sub-topic list from the subscription URL. Every other type
		// fetches the segment list. For example, channelID "55" with type 13 gives SERVICE_URL +
		// "/channel/fdlist/55".
		if (-1 == type || -2 == type) {// 获取栏目列表
			url = RuntimeVariable.GET_SON_TOPICSUBSCRIBE_URL + channelID;
		} else {// 获取分段列表
			url = RuntimeVariable.SERVICE_URL + "/channel/fdlist/" + channelID;
		}

		task.execute(url);
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.imgStarsDJ:// 明星DJ
			// The DJ button's tag records the active view: 1 for the grid, 0 for the ranking list.
			// Each button acts only when the view is not already its own, so repeated taps do
			// nothing.
			int tag = Integer.parseInt(imgStarsDJ.getTag().toString());
			if (tag != 1) {
				topnametxt.setVisibility(View.GONE);
				fineProgramlist.setVisibility(View.GONE);
				linStarsDJ.setVisibility(View.VISIBLE);
				grdStarsDJ.setVisibility(View.VISIBLE);
				imgStarsDJ.setImageResource(R.drawable.startdjimage);
				imgStarsBill.setImageResource(R.drawable.stars_bill);
				imgStarsDJ.setTag(1);
			}
			break;
		case R.id.imgStarsBill:// 明星榜单
			tag = Integer.parseInt(imgStarsDJ.getTag().toString());
			if (tag != 0) {
				topnametxt.setVisibility(View.GONE);
				fineProgramlist.setVisibility(View.VISIBLE);
				linStarsDJ.setVisibility(View.VISIBLE);
				grdStarsDJ.setVisibility(View.GONE);
				imgStarsDJ.setImageResource(R.drawable.startdjimageselect);
				imgStarsBill.setImageResource(R.drawable.stars_bill_pressed);
				imgStarsDJ.setTag(0);
			}
			break;
		case R.id.imgSignup:// 歌手报名
			i = new Intent(this, SingerSignUpActivity.class);
			// The sign-up belongs to this page's channel, as the K song sign-up page's does.
			i.putExtra("activeId", channelID);
			startActivity(i);
			break;
		case R.id.imgSearchClear:
			atxtSearch.setText("");
			break;
		case R.id.imgPerformSearch:
			String txt = atxtSearch.getText().toString();
			// An empty query opens nothing. The search runs within this channel.
			if (CollectionUtil.isNotEmptyString(txt)) {
				i = new Intent();
				i.setClass(this, ChannelSearchResultActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("channelID", channelID);
				bundle.putString("searchWord", txt);
				i.putExtras(bundle);
				startActivity(i);
			}
			break;
		}
	}

	/**
	 * 
	 * @Des 解析返回的json
	 * @param jsonDate
	 * 
	 */
	private void parseJson(String jsonDate) {

		try {

			// Every entry must carry c_name, c_icon, channelID, type, order, delete and supports.
			// A missing key throws, and the loop stops there, leaving earlier entries already
			// added.
			JSONObject jsonObj = new JSONObject(jsonDate);

			JSONArray jsonArray = jsonObj.getJSONArray("con");
			TopicSubscriptionsBean tslist;
			JSONObject jsonObject;
			String c_icon;
			for (int i = 0; i < jsonArray.length(); i++) {
				jsonObject = (JSONObject) jsonArray.opt(i);
				tslist = new TopicSubscriptionsBean();
				tslist.setTitle(jsonObject.getString("c_name"));
				c_icon = jsonObject.getString("c_icon");
				tslist.setTsImage(R.drawable.search_add);
				tslist.setId(jsonObject.getString("channelID"));
				tslist.setImageUrl(c_icon);
				tslist.setType(jsonObject.getString("type"));

				// "order" and "delete" become booleans only when they equal the string "1"; any
				// other value gives false.
				tslist.setSubscribeFlag(CollectionUtil.stringsEquals("1",
						jsonObject.getString("order")));

				String isDelete = jsonObject.getString("delete");
				tslist.setDeleteAble(CollectionUtil
						.stringsEquals("1", isDelete));
				tslist.setSupportCount(jsonObject.getInt("supports"));
				// Entries are appended, never replacing what is there, so the list grows with each
				// parse.
				channelList.add(tslist);
			}

			// The intro page path comes from the top-level "fdintro" key and is made absolute with
			// SERVICE_URL. Only types 13 and 16 read it, matching the two types that call
			// loadIntro.
			if (13 == type || 16 == type) {
				introUrl = RuntimeVariable.SERVICE_URL
						+ jsonObj.getString("fdintro");
			}

			// Types 16 and 17 rank entries by support count, highest first, and equal counts
			// compare as 0. For example, supports 5, 12, 3 become 12, 5, 3.
			if (16 == type || 17 == type) {
				Collections.sort(channelList,
						new Comparator<TopicSubscriptionsBean>() {
							@Override
							public int compare(TopicSubscriptionsBean o1,
									TopicSubscriptionsBean o2) {

								int supportCountIndex1 = o1.getSupportCount();
								int supportCountIndex2 = o2.getSupportCount();

								// 按支持数降序排列
								return supportCountIndex1 > supportCountIndex2 ? -1
										: (supportCountIndex1 < supportCountIndex2 ? 1 : 0);
							}
						});

			}
		} catch (JSONException e) {
			Log.e(TAG, "parseJson", e);
		}
	}

	/*-----------------------------------------------打开原生的等待框------------------------------------------------------*/
	/**
	 * 
	 * @Des 打开progressDialog
	 * 
	 */
	private void showDiagLog(String massage) {
		synchronized (this) {
			// Any dialog still showing is closed first, so at most one is on screen. Back and an
			// outside touch can both dismiss it.
			dismissDiagLog();
			progressDialog = ProgressDialog.show(this, null,
					massage, true);
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(true);
		}
	}

	/**
	 * 
	 * @Des 关闭progressDialog
	 * 
	 */
	private void dismissDiagLog() {
		synchronized (this) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	}

	private class ChannelOnItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Both the list and the grid use this listener. Since both adapters show channelList,
			// position maps straight into it.
			TopicSubscriptionsBean bean = channelList.get(position);
			// Types -1 and -2 open the special page in replay or on-demand mode; 13 opens the live
			// player; 14 goes one level deeper; 16 and 17 open on demand. Other types ignore taps.
			switch (type) {
			case -1:
				gotoSpecial(bean, RuntimeVariable.CurrentPlayType.REPLAY.getType());
				break;
			case -2:
				gotoSpecial(bean, RuntimeVariable.CurrentPlayType.ON_DEMAND.getType());
				break;
			case 13:
				gotoLive(bean);
				break;
			case 14:
				gotoProgramList(bean);
				break;
			case 16:
				gotoSpecial(bean, RuntimeVariable.CurrentPlayType.ON_DEMAND.getType());
				break;
			case 17:
				gotoSpecial(bean, RuntimeVariable.CurrentPlayType.ON_DEMAND.getType());
				break;
			default:
				break;
			}

		}

	}

	/**
	 * Sets the global special-column flag before launching, then passes the entry's id, title,
	 * icon and chosen play mode to the special page.
	 */
	private void gotoSpecial(TopicSubscriptionsBean bean, int playType) {
		// 设置是特别栏目
		MsmediaApplication.isSpecial = true;
		Bundle bundle = new Bundle();
		Intent intent = new Intent(
				MgFineProgramActivity.this,
				NovelSpecialActivity.class);
		bundle.putString("channelID", bean.getId());
		bundle.putString("c_name", bean.getTitle());
		bundle.putInt("playType", playType);
		bundle.putString("icon", bean.getImageUrl());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void gotoLive(TopicSubscriptionsBean bean) {
		// 打开新页面
		Intent i = new Intent(MgFineProgramActivity.this, PlayerPageActivity.class);

		// Playback in progress is paused through the media service and the status reset to 0, so
		// the live stream does not play over it.
		if (RuntimeVariable.play_status == 1) {// 点播或广播正在播放，暂停播放
			Intent intent = new Intent(MgFineProgramActivity.this, MediaPlayService.class);
			intent.putExtra("play", "pause");
			intent.putExtra("url", "pasue");
			startService(intent);
			RuntimeVariable.play_status = 0;
		}
		RuntimeVariable.currentPlayType = RuntimeVariable.CurrentPlayType.LIVE;
		RuntimeVariable.CurrentLiveChannelID = bean.getId();
		RuntimeVariable.CurrentLiveChannelName = bean.getTitle();
		RuntimeVariable.CurrentLiveChannelNub = bean.getDepartmentname();
		RuntimeVariable.CurrentLiveChannelImgUrl = bean.getImageUrl();
		RuntimeVariable.currentProgramLogo = bean.getImageUrl();
		// 设置精彩直播
		RuntimeVariable.wonderfulLiveList.clear();// 清理现有节目
		// The whole fetched list, not just the tapped entry, becomes the global live list the
		// player can move through.
		RuntimeVariable.wonderfulLiveList.addAll(channelList);

		i.putExtra("channelID", bean.getId());
		i.putExtra("type", type);
		i.putExtra("liveImgeUrl", bean.getImageUrl());
		i.putExtra("channelName", bean.getTitle());
		i.putExtra("channelNub", bean.getDepartmentname());
		i.putExtra("timeTxt", bean.getTimetxt());

		startActivity(i);
	}

	private void gotoProgramList(TopicSubscriptionsBean bean) {
		// Entries whose type is not "lm" reopen this activity with type -2, which fetches their
		// sub-topics from the subscription URL. Entries typed "lm" go straight to the on-demand
		// special page.
		if (!CollectionUtil.stringsEquals("lm", bean.getType())) {
			// 打开精品节目页面
			Intent i = new Intent(MgFineProgramActivity.this,
					MgFineProgramActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("channelID", bean.getId());
			bundle.putString("c_name", bean.getTitle());
			bundle.putString("icon", bean.getImageUrl());
			bundle.putInt("type", -2);
			i.putExtras(bundle);
			startActivity(i);
		} else {
			gotoSpecial(bean, RuntimeVariable.CurrentPlayType.ON_DEMAND.getType());
		}
	}

	/**
	 * 加载底部简介
	 */
	@SuppressWarnings("deprecation")
	private void loadIntro() {

		WebSettings ws = wvIntro.getSettings();
		ws.setDefaultTextEncodingName("utf-8");
		ws.setTextSize(WebSettings.TextSize.NORMAL);
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);

		// Returning true after loading it makes links inside the intro open in this same web view.
		wvIntro.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				loadUrl(view, url);
				return true;
			}
		});

		wvIntro.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});

		// Relies on parseJson having set introUrl; before that it is still null.
		loadUrl(wvIntro, introUrl);
	}

	private void loadUrl(WebView webView, String url) {
		webView.loadUrl(url);
	}
}

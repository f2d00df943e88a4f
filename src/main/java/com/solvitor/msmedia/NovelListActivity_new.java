/*
 * Shows a paged list of program segments for a category, a keyword search or a business category,
 * chosen by the int extra "wheretonovellist". onCreate builds the page URL, picks either the
 * traffic adapter or the normal adapter, and starts MyAsyncTask for the first page. Footer pulls
 * run GetMoreInfoAsyncTask for later pages. Both tasks let JsonParser fill the shared
 * MsmediaApplication.favorBeans and then copy it into list, which backs whichever adapter exists.
 * Tapping an item opens the on-demand player directly or, for types 2 and 3, runs
 * GetPlayInfoAsyncTask before opening the page view, and a broadcast receiver refreshes rows after
 * playback ends or a fee succeeds.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvitor.msmedia.adapter.NovelTrafficListAdapter;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.NovelListen3Activity;
import com.welmemex.msmedia.NovelListenActivity;
import com.welmemex.msmedia.adapter.NovelListAdapter;
import com.welmemex.msmedia.bean.FavorBean;
import com.welmemex.msmedia.bean.PlayListBean;
import com.welmemex.msmedia.database.PlaystateDatabase;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.pulltorefresh.PullToRefreshView;
import com.welmemex.msmedia.util.AlwaysMarqueeTextView;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NovelListActivity_new extends Activity implements
		View.OnClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	MsmediaApplication app;
	/**
	 * Backing list handed to the adapter built in onCreate; it is refilled in place from
	 * MsmediaApplication.favorBeans after each successful load, so the adapter sees new data
	 * without being rebuilt and this instance must not be replaced.
	 */
	private List<FavorBean> list = new ArrayList<FavorBean>();
	NovelListAdapter adapter;
	NovelTrafficListAdapter adapters;
	private ProgressDialog mProgressDialog;
	private ImageView list_backimg;

	private ListView novelListView;
	protected static final String TAG = "NovelListActivity";
	/**
	 * Base for the detail request; startDestail appends the segment ID.
	 */
	private String getInfoURL = MsmediaApplication.URL + "/segment/view/";
	/**
	 * Raw response body written by all three background tasks; it is one shared field, so
	 * whichever request finishes last leaves its body here.
	 */
	private String jsonDate;
	/**
	 * Page index appended to request URLs. The first request sends 0, a successful first load sets
	 * it to 1, and each successful footer load increments it, so a footer request always asks for
	 * page currentPage.
	 */
	private int currentPage = 0;
	/**
	 * Stays -1 until the first successful load copies MsmediaApplication.totalPage. Example: with
	 * 3, the first load sets currentPage to 1, two footer loads raise it to 3, and isHaveMore
	 * turns false.
	 */
	private int totalPage = -1;
	/**
	 * Cleared only when currentPage equals totalPage exactly.
	 */
	private boolean isHaveMore = true;
	private PullToRefreshView pulltorefresh;
	/**
	 * Entry mode from the "wheretonovellist" extra: 129 lists a category, 130 a keyword search,
	 * 132 a category flagged as business. The background tasks also read it to choose request
	 * parameters.
	 */
	private int wheretothis = 129;
	/**
	 * Page URL prefix ending in a slash, because the tasks append the page number directly.
	 */
	private String url_API;
	private AlwaysMarqueeTextView topnametxt;
	private String channelName, searchcon, icon;
	private RelativeLayout relativeLayout1;
	/**
	 * Set only in mode 132 and forwarded to NovelListen3Activity as "isBussiness".
	 */
	private boolean isBussiness = false;
	private PlayReceiver myReceiver;
	private TextView txtIntro;
	/**
	 * Position of the last item passed to startDestail; the "fee.succeed" broadcast marks that
	 * entry as bought, and it stays -1 until an item is opened.
	 */
	private int currentIndex = -1;
	/**
	 * p is set to 1 when a footer load starts and reset to 0 by the handler. q tracks traffic
	 * paging: 1 once a traffic page returned fewer than 15 entries, 2 after the handler showed the
	 * end toast, after which footer pulls only show the bottom message.
	 */
	private int p = 0, q = 0;

	PlaystateDatabase database;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.novellist_new);
		app = (MsmediaApplication) getApplication();
		app.activities.add(this);

		myReceiver = new PlayReceiver();
		database = new PlaystateDatabase(this);

		// getExtras must not be null. channelName is dereferenced below in every mode: 129 and 132
		// read it from "c_name", 130 builds it from the search term, and any other mode leaves it
		// null.
		Bundle bundle = getIntent().getExtras();
		icon = bundle.getString("icon");
		RuntimeVariable.currentChannelLogo = icon;
		wheretothis = bundle.getInt("wheretonovellist");
		switch (wheretothis) {
		case 129:// 根据分类id进行列表的显示
			channelName = bundle.getString("c_name");
			// The traffic channel uses the listDetail endpoint instead of list; the same name
			// check later selects NovelTrafficListAdapter.
			if (channelName.equals("交通信息")) {
				url_API = MsmediaApplication.URL + "/segment/listDetail/"
						+ bundle.getString("channelID") + "/";
			} else {
				url_API = MsmediaApplication.URL + "/segment/list/"
						+ bundle.getString("channelID") + "/";
			}

			break;
		case 130:// 根据关键词进行列表的显示
			url_API = MsmediaApplication.URL + "/search/9/";
			searchcon = bundle.getString("searchcon");
			// Title is the search term in quotes followed by a search-results suffix.
			channelName = "\"" + searchcon + "\"" + "的搜索结果";
			break;
		// Case 132 has no break and runs into the empty default, ending the switch the same way.
		case 132:
			url_API = MsmediaApplication.URL + "/segment/list/"
					+ bundle.getString("channelID") + "/";
			channelName = bundle.getString("c_name");
			isBussiness = true;
		default:
			break;
		}
		Log.i(TAG, "wheretothis" + wheretothis);
		// Relaxes the StrictMode thread policy for the calling thread so it permits every
		// operation it would otherwise flag.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.permitAll().build();
		StrictMode.setThreadPolicy(policy);
		initView();
		// Listens for playback-finished and fee-succeeded broadcasts; onDestroy unregisters the
		// receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welmemex.msmedia.finish");
		intentFilter.addAction("fee.succeed");
		registerReceiver(myReceiver, intentFilter);

		list_backimg.setOnClickListener(this);
		pulltorefresh.setOnFooterRefreshListener(this);
		pulltorefresh.setOnHeaderRefreshListener(this);
		topnametxt.setText(channelName);
		// Traffic mode builds only adapters and registers no item click listener; other modes
		// build only adapter, so code touching either must check the channel name first.
		if (channelName.equals("交通信息")) {
			adapters = new NovelTrafficListAdapter(this, list, novelListView);
			novelListView.setDividerHeight(0);
			novelListView.setSelector(R.color.touming);
			novelListView.setAdapter(adapters);

		} else {
			adapter = new NovelListAdapter(this, list, novelListView);

			novelListView.setAdapter(adapter);

			/************** 列表点击的事件 ************************/
			novelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						final int index, long arg3) {
					MsmediaApplication.isSpecialCurrent = false;
					Log.i(TAG, "onItemClick");
					Log.i(TAG, "index:" + index);

					// index is the list position, used directly as an index into the shared
					// MsmediaApplication.favorBeans.
					boolean priceAble = MsmediaApplication.favorBeans.get(
							index).isPriceAble();

					// A priced item with uid "-1" goes to LoginActivity; a logged-in user with
					// consumeType "2" and the fee setting on confirms through the dialog first;
					// every other case opens the item directly.
					if (priceAble) {
						if ("-1".equals(MsmediaApplication.uid)) {// 跳转到登录界面
							Intent intent = new Intent(NovelListActivity_new.this,
									LoginActivity.class);
							intent.putExtra("fromwhere", 0);
							// onActivityResult finishes this activity when the login returns
							// LOGIN_SUCCESS.
							startActivityForResult(intent, MsmediaApplication.NOVELLISTTOLOGIN);
						} else {
							if ("2".equals(MsmediaApplication.consumeType)
									&& MsmediaApplication.getFeeSetting()) {
								showFeeEductionDialog(index);

							} else {
								startDestail(index);
							}
						}
					} else {// 跳转到列表详情
						startDestail(index);
					}

				}
			});
			/**************列表点击的事件结束************************/
		}

		MyAsyncTask myAsyncTask = new MyAsyncTask();
		myAsyncTask.execute(url_API);

	}

	/**
	 * Type "1" opens NovelListenActivity at once, types "2" and "3" fetch details first through
	 * GetPlayInfoAsyncTask, and any other type only stores currentIndex and the selected bean.
	 */
	protected void startDestail(int index) {
		currentIndex = index;
		// Returns early on an empty shared list, but currentIndex has already been set.
		if (MsmediaApplication.favorBeans == null
				|| MsmediaApplication.favorBeans.size() == 0) {
			return;
		}
		FavorBean favorBean = MsmediaApplication.favorBeans.get(index);
		MsmediaApplication.favorBean = favorBean;
		final String novelName = favorBean.getS_name();
		final String segmentID = favorBean.getSegmentID();

		final String s_picString = favorBean.getS_pic();
		String type = favorBean.getS_type();

		// For on-demand items the program logo falls back to the channel logo when the item has no
		// picture.
		if (type.equals("1")) {// 点播
			if (CollectionUtil.isNotEmptyString(s_picString)) {
				RuntimeVariable.currentProgramLogo = s_picString;
			} else {
				RuntimeVariable.currentProgramLogo = RuntimeVariable.currentChannelLogo;
			}
			MsmediaApplication.novelName = novelName;
			MsmediaApplication.segmentID = segmentID;
			RuntimeVariable.CurrentLiveProgramID = segmentID;
			RuntimeVariable.CurrentLiveProgramName = novelName;
			RuntimeVariable.ondemandCommentable = CollectionUtil
					.stringsEquals("1", favorBean.getS_comment());
			Log.i("playlist", "点播资讯");

			// Play history is written on a background thread, only for logged-in users and when a
			// database exists. Only the part of the picture path after the last slash is stored,
			// so "a/b/c.png" becomes "c.png".
			if (!MsmediaApplication.uid.equals("-1") && database != null) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						long play_time = System.currentTimeMillis();
						String userid = MsmediaApplication.uid;
						String s_pic = s_picString.substring(
								s_picString.lastIndexOf("/") + 1,
								s_picString.length());
						PlayListBean playList = new PlayListBean(userid,
								segmentID, novelName, s_pic, play_time);
						database.updatePlayList(playList);
					}
				}).start();

			}
			Intent intent = new Intent(this, NovelListenActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("playType",
					RuntimeVariable.CurrentPlayType.ON_DEMAND.getType());
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (type.equals("2") || type.equals("3")) {

			GetPlayInfoAsyncTask getPlayInfoAsyncTask = new GetPlayInfoAsyncTask();
			// Sends the detail URL and the item name; the task posts the name as "sname".
			getPlayInfoAsyncTask.execute(getInfoURL + segmentID, novelName);
		}
	}

	/**
	 * The confirm button runs startDestail for the same position; cancel only closes the dialog.
	 */
	protected void showFeeEductionDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.show_fee_price, null);
		builder.setView(view);
		builder.setTitle("扣费o醒");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startDestail(position);
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void initView() {

		novelListView = (ListView) this.findViewById(R.id.novellist);
		list_backimg = (ImageView) findViewById(R.id.list_backimg);
		topnametxt = (AlwaysMarqueeTextView) findViewById(R.id.topnametxt);
		relativeLayout1 = (RelativeLayout) findViewById(R.id.relativeLayout1);
		pulltorefresh = (PullToRefreshView) findViewById(R.id.pulltorefresh);
		txtIntro = (TextView) findViewById(R.id.txtIntro);
	}

	@Override
	protected void onResume() {
		super.onResume();
		novelListView.requestFocus();
		novelListView.requestFocusFromTouch();
		// The condition reduces to the channel not being the traffic channel, so it refreshes only
		// the normal adapter, the only one built in that case.
		if ((!channelName.equals("交通信息") || p != 1) && !channelName.equals("交通信息")) {
			adapter.notifyDataSetChanged(false);
		}
	}

	/**
	 * Only the back image is handled; it closes this activity.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.list_backimg:
				finish();
				break;
			}
		} catch (Exception e) {
			Log.i(TAG, "" + e);
		}

	}

	private void showProgressDialog() {
		// Dismisses any dialog still showing first, so at most one is on screen; the back key
		// cancels it, outside taps do not.
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(NovelListActivity_new.this,
				null, getResources().getString(R.string.loading), true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Loads the first page. doInBackground returns -1 when no body came back, 0 when
	 * RuntimeVariable.connectionStates is nonzero, 1 when parsing succeeded and 2 when it failed.
	 */
	private class MyAsyncTask extends AsyncTask<String, Integer, Integer> {

		@Override
		protected Integer doInBackground(String... strURL) {
			Integer result = -1;
			// Modes 129 and 132 post token and apiSecretKey; mode 130 also posts the search term
			// as "tag" and takes the token from RuntimeVariable.TOKEN instead of getToken. Other
			// modes post nothing.
			switch (wheretothis) {
			case 129:
			case 132:

				NameValuePair pair = new BasicNameValuePair("token",
						MsmediaApplication.getToken());
				NameValuePair apiSecretKey = new BasicNameValuePair(
						"apiSecretKey", MsmediaApplication.apiSecretKey);
				// 真正访问网络返回数据
				Log.i(TAG, "requesturl:" + strURL[0]);
				// On the first run currentPage is 0, so page 0 is requested.
				jsonDate = new HttpPostClient().post(strURL[0] + currentPage,
						pair, apiSecretKey);
				System.out.println("jsonDate:--------" + jsonDate
						+ "---------");
				break;
			case 130:

				BasicNameValuePair firstpair = new BasicNameValuePair("token",
						RuntimeVariable.TOKEN);
				NameValuePair apiSecretKey2 = new BasicNameValuePair(
						"apiSecretKey", MsmediaApplication.apiSecretKey);
				NameValuePair secondPair = new BasicNameValuePair("tag",
						searchcon);
				Log.i(TAG, "requesturl:" + strURL[0] + ",currentPage:"
						+ currentPage);
				jsonDate = new HttpPostClient().post(strURL[0] + currentPage,
						firstpair, apiSecretKey2, secondPair);
				break;
			}

			// The connection state is checked after the request, so a nonzero state wins even when
			// a body arrived.
			if (RuntimeVariable.connectionStates != 0) {
				result = 0;
				return result;
			}
			if (jsonDate != null) {
				Log.i("jsondata--list", "" + jsonDate);

				// JsonParser fills MsmediaApplication.favorBeans; any result other than 1
				// collapses to 2.
				result = new JsonParser().parseJsondata(jsonDate, 2);
				if (result != 1) {
					result = 2;
				} else {
					result = 1;
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			switch (result) {
			case -1:
				RomoteFileLoader.showMsg(NovelListActivity_new.this, "获取网络资源失败");
				break;
			case 0:
				RomoteFileLoader.showMsg(NovelListActivity_new.this, "服务器没有响应");
				break;
			case 1:
				// Replaces the backing list's contents with the shared beans.
				list.clear();
				list.addAll(MsmediaApplication.favorBeans);
				Log.i(TAG, "list = " + list.toString());
				currentPage = 1;
				totalPage = MsmediaApplication.totalPage;
				// Example: totalPage 1 means the only page is loaded, so later footer pulls just
				// show the no-more-data message.
				if (currentPage == totalPage) {
					isHaveMore = false;
				}

				// In search mode an empty result hides the pull-to-refresh container and a
				// non-empty one shows it again.
				if (wheretothis == 130) {
					if (MsmediaApplication.favorBeans.size() == 0) {
						pulltorefresh.setVisibility(View.GONE);
					} else {
						pulltorefresh.setVisibility(View.VISIBLE);
					}
				}

				// The traffic refresh goes through the handler so that it also resets p and checks
				// q.
				if (channelName.equals("交通信息")) {
					Message message = Message.obtain();
					message.what = 1000;
					handler.sendMessage(message);
				} else {
					adapter.notifyDataSetChanged();
				}

				break;
			case 2:
				RomoteFileLoader.showMsg(NovelListActivity_new.this, "获取列表失败");
				break;
			}

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Fetches a segment's details before opening it; the progress dialog opens in onPreExecute and
	 * closes when the result arrives.
	 */
	private class GetPlayInfoAsyncTask extends
			AsyncTask<String, Integer, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog();
		}

		@Override
		protected Integer doInBackground(String... strURL) {
			Integer result = -1;
			String requesturl = strURL[0];
			BasicNameValuePair pair = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			NameValuePair uname = new BasicNameValuePair("uname",
					MsmediaApplication.getPhone());
			// strURL[1] is the item name passed by startDestail.
			NameValuePair sname = new BasicNameValuePair("sname", strURL[1]);

			NameValuePair type = new BasicNameValuePair("type",
					MsmediaApplication.consumeType);
			NameValuePair apiSecretKey = new BasicNameValuePair(
					"apiSecretKey", MsmediaApplication.apiSecretKey);
			jsonDate = new HttpPostClient().post(requesturl, pair, uname,
					sname, type, apiSecretKey);
			if (RuntimeVariable.connectionStates != 0) {
				result = 0;
				return result;
			}
			if (jsonDate != null) {
				Log.i("jsondata--item", "" + jsonDate);
				// Parser mode 5; -2 is returned unchanged and shown as insufficient balance, other
				// values besides 1 become 2.
				result = new JsonParser().parseJsondata(jsonDate, 5);
				if (result == -2) {
					return -2;
				}
				if (result != 1) {
					result = 2;
				} else {
					result = 1;
				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dismissProgressDialog();
			switch (result) {
			case -2:
				RomoteFileLoader.showMsg(NovelListActivity_new.this, "余额不足，不能查看！");
				break;
			// Every failure except -2 shows the same message that the item does not exist.
			case -1:
			case 0:
			case 2:
				RomoteFileLoader.showMsg(NovelListActivity_new.this, "该资讯不存在");
				break;
			case 1:
				Intent intent = new Intent(NovelListActivity_new.this,
						NovelListen3Activity.class);
				// Reads the bean stored by startDestail, so it depends on
				// MsmediaApplication.favorBean not changing while the request runs.
				FavorBean favorBean = MsmediaApplication.favorBean;
				String s_addr = favorBean.getS_addr();
				// An empty s_addr counts as a missing item even after a successful parse.
				if (!CollectionUtil.isNotEmptyString(s_addr)) {
					RomoteFileLoader.showMsg(NovelListActivity_new.this, "该资讯不存在");
					break;
				}
				// s_addr is a path appended to MsmediaApplication.URL.
				String html_url = MsmediaApplication.URL
						+ favorBean.getS_addr();
				Bundle bundle2 = new Bundle();
				Log.i(TAG, "html_url--" + html_url);
				bundle2.putString("html_url", html_url);
				bundle2.putString("novelName", favorBean.getS_name());
				bundle2.putString("segmentID", favorBean.getSegmentID());
				bundle2.putString("s_favor", favorBean.getS_favor());
				bundle2.putBoolean("isBussiness", isBussiness);
				bundle2.putString("isbuy", favorBean.getS_buy());
				intent.putExtras(bundle2);
				startActivity(intent);
				break;

			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}
	}

	/**
	 * Unregisters the receiver from onCreate and removes this activity from the application's
	 * list.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
		if (app != null) {
			app.activities.remove(this);
		}
	}

	/**
	 * Returns at once in traffic mode, where adapter is null.
	 */
	private class PlayReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (adapter == null) {
				return;
			}
			if ("com.welmemex.msmedia.finish".equals(intent.getAction())) {
				Log.i(TAG, "播放完成");
				adapter.notifyDataSetChanged();
			} else if ("fee.succeed".equals(intent.getAction())) {
				Log.i(TAG, "扣费成功");
				// Marks the last opened entry as bought and no longer priced; this needs
				// currentIndex to be a valid position in favorBeans.
				MsmediaApplication.favorBeans.get(currentIndex).setS_price("已购买");
				MsmediaApplication.favorBeans.get(currentIndex)
						.setPriceAble(false);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Pulling down only closes the header; nothing is reloaded.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		pulltorefresh.onHeaderRefreshComplete();
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// q of 2 means the traffic list already reported its end. Otherwise a load starts while
		// isHaveMore holds, and the footer closes with a no-more-data message when it does not.
		if (q == 2) {
			pulltorefresh.onFooterRefreshComplete();
			Toast.makeText(NovelListActivity_new.this, "交通信息加载到底了", Toast.LENGTH_SHORT).show();
		} else {
			if (isHaveMore) {
				p = 1;
				// Requests page currentPage; on success currentPage increments.
				GetMoreInfoAsyncTask getMoreInfoAsyncTask = new GetMoreInfoAsyncTask();
				getMoreInfoAsyncTask.execute(currentPage);
				// In traffic mode the handler refreshes at once, before the task finishes, and
				// that message resets p to 0 straight away.
				if (channelName.equals("交通信息")) {
					Message message = Message.obtain();
					message.what = 1000;
					handler.sendMessage(message);
				}
			} else {
				pulltorefresh.onFooterRefreshComplete();
				// 提示用户
				RomoteFileLoader.showMsg(NovelListActivity_new.this, "没有更多数据");
			}
		}
	}

	/**
	 * 后台加载更多
	 */
	private class GetMoreInfoAsyncTask extends
			AsyncTask<Integer, Integer, Integer> {

		@Override
		protected Integer doInBackground(Integer... current) {
			Integer result = -1;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			BasicNameValuePair pair = new BasicNameValuePair("token",
					MsmediaApplication.getToken());
			NameValuePair apiSecretKey = new BasicNameValuePair(
					"apiSecretKey", MsmediaApplication.apiSecretKey);
			params.add(pair);

			// Search mode also posts the term as "tag".
			if (wheretothis == 130) {
				jsonDate = new HttpPostClient().post(url_API + current[0], pair,
						apiSecretKey, new BasicNameValuePair("tag", searchcon));
			} else {
				jsonDate = new HttpPostClient().post(url_API + current[0], pair,
						apiSecretKey);
			}
			if (RuntimeVariable.connectionStates != 0) {
				result = 0;
				return result;
			}
			if (jsonDate != null) {
				Log.i("jsondata--list", "" + jsonDate);
				// Traffic mode clears the shared beans before parsing, so favorBeans holds just
				// the new page and onPostExecute appends it to list. Other modes clear list and
				// copy favorBeans whole.
				if (channelName.equals("交通信息")) {
					MsmediaApplication.favorBeans.clear();
				}
				// parseJsondataMore returning 0 means failure, mapped to 2; any other value counts
				// as success.
				result = new JsonParser().parseJsondataMore(jsonDate, 2);
				if (result == 0) {
					result = 2;
				} else {
					if (channelName.equals("交通信息")) {
						// A traffic page with fewer than 15 entries sets q to 1, so the handler
						// shows the end toast once.
						if (MsmediaApplication.favorBeans.size() < 15) {
							q = 1;
						}
					}
					result = 1;
				}

			}

			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The footer is closed for every result before it is handled.
			pulltorefresh.onFooterRefreshComplete();
			switch (result) {
			case -1:
				RomoteFileLoader.showMsg(NovelListActivity_new.this, "获取网络资源失败");
				break;
			case 0:
				RomoteFileLoader.showMsg(NovelListActivity_new.this, "服务器没有响应");
				break;
			case 1:
				if (!channelName.equals("交通信息")) {
					list.clear();
				}
				list.addAll(MsmediaApplication.favorBeans);
				Log.i(TAG, "list = " + list.toString());
				currentPage++;
				if (currentPage == totalPage) {
					isHaveMore = false;
				}
				if (channelName.equals("交通信息")) {
					Message message = Message.obtain();
					message.what = 1000;
					handler.sendMessage(message);
				} else {
					adapter.notifyDataSetChanged();
				}
				break;
			case 2:
				RomoteFileLoader.showMsg(NovelListActivity_new.this, "获取列表失败");
				break;
			}

		}

	}

	/**
	 * Created in a field initializer with no Looper argument, so it runs on the thread that builds
	 * the activity. Message 1000 refreshes the traffic adapter and clears p. When q is 1 it shows
	 * a finished toast and moves q to 2, which stops later footer loads.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:
				adapters.notifyDataSetChanged();
				p = 0;
				if (q == 1) {
					Toast.makeText(NovelListActivity_new.this, "加载完了", Toast.LENGTH_SHORT).show();
					q = 2;
				}

				break;

			}

		}

	};

	/**
	 * Only LOGIN_SUCCESS sets isLoginElse and closes this activity; any other result leaves it
	 * open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == MsmediaApplication.LOGIN_SUCCESS) {
			MsmediaApplication.isLoginElse = true;
			finish();
		}
	}
}

/*
 * Shows a list of live polls copied from the shared RuntimeVariable.pollList, and opens the tapped
 * poll's page in LivePollInfoWebActivity, or LoginActivity when the user id is "-1". init builds
 * the list, adapter and click handler, then registers LiveBroadCastReceiver for the
 * "broadcast.originator.livepage" action. When a broadcast carries a "polls_updated" key, the
 * receiver refills the same list from RuntimeVariable.pollList and notifies the adapter. onDestroy
 * unregisters that receiver, so init must have run first.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.solvitor.msmedia.adapter.LivePollAdapter;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.coreservice.HttpClientService;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.LoginActivity;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 现场投票
 */
public class LivePollActivity extends Activity {

	private ListView lstLivePoll;// 投票列表
	/**
	 * The adapter was given this list object, so updates clear and refill it rather than assign a
	 * new list.
	 */
	private List<HashMap<String, Object>> pollList;// 投票列表
	private LivePollAdapter livePollAdapter;// 投票列表Adapter
	private LiveBroadCastReceiver liveBroadCastReceiver;// 直播页广播接收器

	protected MsmediaApplication application;// 全局对象
	protected HttpClientService httpService;// 全局Service

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_poll);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.live_poll, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call at the end of init.
		unregisterReceiver(liveBroadCastReceiver);
	}

	/**
	 * 初始化控件
	 */
	protected void init() {
		pollList = new ArrayList<HashMap<String, Object>>();
		// Copied rather than shared, so the rows shown change only when the receiver refills this
		// list.
		pollList.addAll(RuntimeVariable.pollList);

		lstLivePoll = (ListView) findViewById(R.id.lstLivePoll);
		livePollAdapter = new LivePollAdapter(this, pollList);
		lstLivePoll.setAdapter(livePollAdapter);

		application = (MsmediaApplication) getApplication();
		application.activities.add(this);
		httpService = application.getHttpService();

		// 直播投票列表Item单击事件
		lstLivePoll.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				HashMap<String, Object> item = (HashMap<String, Object>) livePollAdapter
						.getItem(position);
				// Stores the tapped poll in the shared RuntimeVariable.currentVoteData before any
				// login check, so it is set even when the user is sent to log in.
				RuntimeVariable.currentVoteData = item;
				String currentVoteId = item.get("id").toString();
				String token = MsmediaApplication.getToken();

				// The page address is the base URL followed by the poll id, a slash and the token;
				// for id 12 that is base + "12/" + token.
				String url = RuntimeVariable.LIVE_INTERACTIVE_INFO_URL
						+ currentVoteId + "/" + token;
				// An empty id falls to the else branch and shows a message instead of opening
				// anything.
				if (CollectionUtil.isNotEmptyString(currentVoteId)) {
					if ("-1".equals(MsmediaApplication.uid)) {
						Toast.makeText(LivePollActivity.this, "请登录",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(LivePollActivity.this,
								LoginActivity.class);
						// Starts LoginActivity with "fromwhere" set to 0 and request code 0.
						intent.putExtra("fromwhere", 0);
						startActivityForResult(intent, 0);
					} else {
						Intent i = new Intent(LivePollActivity.this,
								LivePollInfoWebActivity.class);
						i.putExtra("title", item.get("title").toString());
						i.putExtra("data", url);
						startActivity(i);
					}

				} else {
					RomoteFileLoader.showMsg(LivePollActivity.this, "当前活动不可用!");
				}
			}
		});

		liveBroadCastReceiver = new LiveBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast.originator.livepage");
		registerReceiver(liveBroadCastReceiver, filter);
	}

	/**
	 * 直播页广播接收器
	 */
	private class LiveBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			// The extras must hold a HashMap under "broadcast_key"; only the presence of its
			// "polls_updated" key matters here, and the value is not read.
			HashMap<String, String> hashMap = (HashMap<String, String>) bundle
					.get("broadcast_key");
			if (hashMap.containsKey("polls_updated")) {
				// 通知投票赛况列表
				if (null != livePollAdapter) {
					// Clears and refills the list given to the adapter, then notifyDataSetChanged
					// redraws the rows.
					pollList.clear();
					pollList.addAll(RuntimeVariable.pollList);
					livePollAdapter.notifyDataSetChanged();
				}
			}
		}
	}
}

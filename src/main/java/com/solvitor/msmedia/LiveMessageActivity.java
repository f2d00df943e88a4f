/*
 * Lists live introduction items in a ListView, from a local copy of RuntimeVariable.introList. The
 * copy is refreshed when a "broadcast.originator.livepage" broadcast carries
 * "introductions_updated", which InteractLiveActivity sends after PollVoteTask parses new items.
 * Tapping an item opens LiveInfoWebActivity with its "html_url" and trimmed "title"; with no URL,
 * a short notice is shown instead.
 */
package com.solvitor.msmedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.RLIntroAdapter;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveMessageActivity extends BaseLiveActivity {


	protected RLIntroAdapter rlIntroAdapter;
	private ListView lstLiveMessage;
	/**
	 * The adapter holds this same list instance, so refreshes clear and refill it rather than
	 * replacing it.
	 */
	private List<HashMap<String,String>> introList;
	private LiveBroadCastReceiver liveBroadCastReceiver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_message);
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.live_message, menu);
		return true;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in init, which onCreate always runs.
		unregisterReceiver(liveBroadCastReceiver);
	}
	
	@Override
	protected void init() {
		super.initService();
		introList = new ArrayList<HashMap<String,String>>();
		introList.addAll(RuntimeVariable.introList);
		lstLiveMessage = (ListView) findViewById(R.id.lstLiveMessage);
		rlIntroAdapter = new RLIntroAdapter(this, introList);
		lstLiveMessage.setAdapter(rlIntroAdapter);
		lstLiveMessage.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> item = (HashMap<String, String>) rlIntroAdapter.getItem(arg2);
				String url = item.get("html_url");
				// A null or empty URL shows a notice instead of opening a page.
				if(!CollectionUtil.isNotEmptyString(url)){
					RomoteFileLoader.showMsg(LiveMessageActivity.this, "信息暂不可用");
				}else{
					Intent i = new Intent(LiveMessageActivity.this, LiveInfoWebActivity.class);
					i.putExtra("url", url);
					i.putExtra("title", item.get("title").toString().trim());
					startActivity(i);
				}
			}
		});
		liveBroadCastReceiver = new LiveBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast.originator.livepage");
		registerReceiver(liveBroadCastReceiver, filter);
	}
	


	private class LiveBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			HashMap<String, Object> contents = (HashMap<String, Object>) intent.getExtras().get("broadcast_key");
			if (contents.containsKey("introductions_updated")) {
				if(rlIntroAdapter!=null){
					// Refilling in place and then notifying lets the adapter show the new items
					// without being rebuilt.
					introList.clear();
					introList.addAll(RuntimeVariable.introList);
					rlIntroAdapter.notifyDataSetChanged();
				}
			}
		
		}
		
	}
	
}

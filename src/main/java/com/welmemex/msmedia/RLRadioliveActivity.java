/*
 * The adapter wraps the shared RuntimeVariable.programScheduleBeans list, so code that changes
 * that list only has to send the broadcast for the rows to redraw. The receiver is registered in
 * onCreate and removed in onDestroy, so it lives exactly as long as the activity.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.ProgramScheduleAdapter;

/**
 * 直播电台的"实况"页：显示频道节目单，收到"com.welmemex.program.finish"时刷新。
 */
public class RLRadioliveActivity extends Activity {
	private ProgramScheduleAdapter programScheduleAdapter;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only redraws: the adapter holds the shared list itself, so new contents appear
			// without a new adapter.
			programScheduleAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rlradiolive);
		ListView listView = (ListView) findViewById(R.id.radiolive_list);
		programScheduleAdapter = new ProgramScheduleAdapter(this, RuntimeVariable.programScheduleBeans);
		listView.setAdapter(programScheduleAdapter);
		registerReceiver(receiver, new IntentFilter("com.welmemex.program.finish"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}

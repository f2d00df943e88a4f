/*
 * Builds the screen once in onCreate: the back image finishes the activity, and the list for
 * MsmediaApplication.uid is read once from PlaystateDatabase and handed to PlayListAdapter. The
 * list isn't reloaded while the screen stays open.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dravovel.mcpp.R;
import com.solvitor.msmedia.MsmediaApplication;
import com.welmemex.msmedia.adapter.PlayListAdapter;
import com.welmemex.msmedia.bean.PlayListBean;
import com.welmemex.msmedia.database.PlaystateDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings → 播放记录: the items this user has played, latest first.
 */
public class PsPlaylistActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.psplaylist);
		findViewById(R.id.backimg).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.playlist_listview);
		List<PlayListBean> list = new PlaystateDatabase(this).getPlayListData(MsmediaApplication.uid);
		// A null result becomes an empty list, so the adapter always gets a list.
		if (list == null) {
			list = new ArrayList<PlayListBean>();
		}
		listView.setAdapter(new PlayListAdapter(this, list, listView));
	}
}

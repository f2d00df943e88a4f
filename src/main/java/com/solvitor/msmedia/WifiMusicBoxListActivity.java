/*
 * Shows the WiFi music boxes supplied by WifiMusicBoxAdapter, with a back button that closes the
 * screen. The adapter is built from the activity alone and supplies its own data; onResume asks
 * the list to redraw each time the screen returns.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvitor.msmedia.adapter.WifiMusicBoxAdapter;
import com.dravovel.mcpp.R;

public class WifiMusicBoxListActivity extends Activity {
	private ImageView imgBack;
	private ListView lstWifiMusicBox;
	private WifiMusicBoxAdapter wifiMusicBoxAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_music_box_list);

		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}

	@Override
	protected void onResume() {
		// The adapter always exists here because onCreate runs initView before onResume.
		wifiMusicBoxAdapter.notifyDataSetChanged();
		super.onResume();
	}

	private void initView(){
		imgBack = (ImageView)findViewById(R.id.imgBack);
		imgBack.setClickable(true);
		imgBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		lstWifiMusicBox = (ListView)findViewById(R.id.lstWifiMusicBox);
		wifiMusicBoxAdapter = new WifiMusicBoxAdapter(this);
		// Hides the divider when the adapter has one or two items; the count is read only once, so
		// later changes do not restore the divider.
		if(1==wifiMusicBoxAdapter.getCount()||2==wifiMusicBoxAdapter.getCount()){
			lstWifiMusicBox.setDivider(null);
		}
		lstWifiMusicBox.setAdapter(wifiMusicBoxAdapter);
	}
}

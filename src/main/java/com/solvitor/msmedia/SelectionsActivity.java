/*
 * Lists the shared favorite entries held in MsmediaApplication.favorBeans under the program name
 * from the launching intent, and plays the one tapped. A tap either sends a "novel.to.login"
 * broadcast, when uid is "-1" and the entry is priced, or writes the choice into static state in
 * MsmediaApplication and RuntimeVariable, starts NovelPlayActivity with playType and channelID
 * forwarded, and records the play in PlaystateDatabase. In both cases the activity finishes after
 * the tap.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.NovelPlayActivity;
import com.welmemex.msmedia.adapter.SelectionAdapter;
import com.welmemex.msmedia.bean.FavorBean;
import com.welmemex.msmedia.bean.PlayListBean;
import com.welmemex.msmedia.database.PlaystateDatabase;
import com.welmemex.msmedia.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class SelectionsActivity extends Activity {

	private TextView titleTxt;
	private ImageView backImg;
	private ListView listView;
	private String programName;
	private FavorBean favorBean;
	/**
	 * Filled with the elements of favorBeans in onCreate, so later changes to that shared list do
	 * not reach this adapter.
	 */
	private List<FavorBean> fblist = new ArrayList<FavorBean>();
	private int playType;
	private String channelID;
	private PlaystateDatabase database;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selections);
		
		titleTxt = (TextView) findViewById(R.id.selections_name);
		backImg = (ImageView) findViewById(R.id.backimg);
		listView = (ListView) findViewById(R.id.selections_list);
		database = new PlaystateDatabase(this);
		
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent; it is forwarded unchanged to NovelPlayActivity.
		playType = intent.getIntExtra("playType", 0);
		channelID = intent.getStringExtra("channelID");
		programName = intent.getStringExtra("programName");
		titleTxt.setText(programName);
		
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		fblist.clear();
		fblist.addAll(MsmediaApplication.favorBeans);
		SelectionAdapter sAdapter = new SelectionAdapter(this, fblist);
		listView.setAdapter(sAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				final int p = pos;
				// pos indexes fblist directly because the adapter was built over this same list.
				favorBean = fblist.get(pos);
				LayoutInflater.from(SelectionsActivity.this);
				gotoPlay(favorBean,p);
				// Finishes whether gotoPlay started playback or sent the broadcast.
				finish();
			}
		});

	}
	
	private void gotoPlay(final FavorBean favorBean,final int position) {

		// Calling equals on the literal avoids a NullPointerException when uid is null; in this
		// branch nothing is played or recorded.
		if ("-1".equals(MsmediaApplication.uid)
				&& favorBean.isPriceAble()) {
			Intent intent = new Intent("novel.to.login");
			sendBroadcast(intent);
		}else {

			MsmediaApplication.isSpecialCurrent = MsmediaApplication.isSpecial;

			MsmediaApplication.segmentID = favorBean.getSegmentID();
			MsmediaApplication.novelName = favorBean.getS_name();
			String currentProgramLog = favorBean.getS_pic();

			// Falls back to the channel logo when the entry's picture string is empty.
			if (CollectionUtil.isNotEmptyString(currentProgramLog)) {

				RuntimeVariable.currentProgramLogo = currentProgramLog;
			} else {

				RuntimeVariable.currentProgramLogo = RuntimeVariable.currentChannelLogo;
			}


			// Stores the tapped position within fblist.
			MsmediaApplication.currentSpecialId = position;

			// Commentable only when s_comment equals "1".
			RuntimeVariable.ondemandCommentable = CollectionUtil.stringsEquals("1", favorBean.getS_comment());

			Intent intent = new Intent(this, NovelPlayActivity.class);
			// FLAG_ACTIVITY_NEW_TASK starts the player in a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			bundle.putInt("playType", playType);
			bundle.putString("channelID", channelID);
			intent.putExtras(bundle);
			startActivity(intent);
			
			  long  play_time = System.currentTimeMillis();
			  String uid = MsmediaApplication.uid;
			  String pciUrl = favorBean.getS_pic();
			  // Keeps only the part after the last slash, e.g. "a/b/c.png" gives "c.png"; with no
			  // slash lastIndexOf returns -1, so the whole string is kept.
			  String s_pic = pciUrl.substring(pciUrl.lastIndexOf("/")+1);
			  
			  PlayListBean playListBean = new PlayListBean(uid, favorBean.getSegmentID(), favorBean.getS_name(),s_pic,play_time);
			 // The play is recorded after the player activity has been started.
			 database.updatePlayList(playListBean);

		}
	}

}

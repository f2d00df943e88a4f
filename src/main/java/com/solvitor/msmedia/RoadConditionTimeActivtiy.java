/*
 * Shows a list of road-condition entries and reads one aloud through the iFlytek
 * SynthesizerPlayer. onCreate binds the views, fills roadInfoList with 20 generated entries and
 * then attaches a RoadConditionAdapter that is given this activity's handler. A message with what
 * 101 on that handler carries text under "sourceText", which is stored in mSourceTextStr and
 * spoken; the middle image speaks the first entry instead. Buffering and playback percentages
 * arrive through the listener callbacks and are shown together in one reused toast. The player is
 * created on first playback and cancelled in onDestroy.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.solvitor.msmedia.adapter.RoadConditionAdapter;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SynthesizerPlayer;
import com.iflytek.speech.SynthesizerPlayerListener;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.bean.RoadConcitionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 路况
 */
public class RoadConditionTimeActivtiy extends Activity implements View.OnClickListener, SynthesizerPlayerListener {
	private final String TAG = getClass().getSimpleName();
	private ImageView backImg;
	
	private ListView roadConditionList;
	/**
	 * Filled by getData and handed to the adapter as the same instance, so clearing and refilling
	 * it changes what the adapter shows.
	 */
	private List<RoadConcitionBean> roadInfoList = new ArrayList<RoadConcitionBean>();
	
	private ImageView leftImg;
	private ImageView playImg;
	private ImageView rightImg;
	
	private String mSourceTextStr;
	/**
	 * Each callback updates only one of these two percentages, so both are kept in fields to show
	 * the pair in every toast.
	 */
	private int mPercentForBuffering = 0;
	private int mPercentForPlaying = 0;
	private SynthesizerPlayer mSynthesizerPlayer;

	/**
	 * A single toast is reused so that frequent progress updates replace its text instead of
	 * queuing a new toast each time.
	 */
	private Toast mToast;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_road_condition);
		initView();
		// getData must run before initViewData because the adapter is built over the list that
		// getData fills.
		getData();
		initViewData();
	}
	
	private void initView(){
		backImg = (ImageView)this.findViewById(R.id.backimg);
		roadConditionList = (ListView)this.findViewById(R.id.road_condition_list);
		leftImg = (ImageView)this.findViewById(R.id.left_img);
		playImg = (ImageView)this.findViewById(R.id.mid_img);
		rightImg = (ImageView)this.findViewById(R.id.right_img);
	}
	
	private void getData(){
		roadInfoList.clear();
		// Even indexes get the "道路" name and the first text, odd ones the "事故" name and the
		// second, so i=3 yields name "事故3".
		for (int i = 0; i < 20; i++) {
			RoadConcitionBean bean = new RoadConcitionBean();
			if(i%2 == 0){
				bean.setName("道路"+i);
				bean.setRoadInfo("沈海高速宁波方向台州进口开通，出口分流结束。目前台州境内高速公路恢复正常通行。(台州交通局报送)");
			}else {
				bean.setName("事故"+i);
				bean.setRoadInfo("沈海高速(G15)往福建方向，因福建辖区事故，现分水关入口封道，出口分流。(温州交通局报送)");
			}
			
			roadInfoList.add(bean);
		}
	}
	
	private void initViewData(){
		backImg.setOnClickListener(this);
		leftImg.setOnClickListener(this);
		playImg.setOnClickListener(this);
		rightImg.setOnClickListener(this);
		
		RoadConditionAdapter roadAdapter = new RoadConditionAdapter(getApplicationContext(), roadInfoList,handler);
		roadConditionList.setAdapter(roadAdapter);
		roadAdapter.notifyDataSetChanged();
		
		// Created once with both percentages at 0; later code only calls setText and show on it.
		mToast = Toast.makeText(this, String.format(
				getString(R.string.tts_toast_format), 0, 0), Toast.LENGTH_LONG);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.backimg:
			finish();
			break;
		case R.id.left_img:
			
			break;
		case R.id.mid_img:
			// Always speaks entry 0; get(0) succeeds because getData has added 20 entries.
			mSourceTextStr = roadInfoList.get(0).getRoadInfo();
			synthetizeInSilence();
			break;
		case R.id.right_img:
			
			break;
		}
	}
	
	private void synthetizeInSilence() {
		
		  // The player is built once and reused for later plays; onDestroy cancels it and sets it
		  // back to null.
		  if (null == mSynthesizerPlayer) {
			  // 创建合成对象
			  mSynthesizerPlayer = SynthesizerPlayer.createSynthesizerPlayer(this, 
	                  "appid=YOUR_APP_ID");
		  }

		  // 设置发音人
		  final String role = "xiaoyan";
		  mSynthesizerPlayer.setVoiceName(role);
		  
		  // 设置合成语速
		  final int speed = 50;
		  mSynthesizerPlayer.setSpeed(speed);
		  
		  // 设置合成音量
		  final int volume = 50;
		  mSynthesizerPlayer.setVolume(volume);
		  
		  // 设置播放器背景音乐
		  final String music = "";
		  mSynthesizerPlayer.setBackgroundSound(music);
		  
		  // 进行合成
		  final String source = mSourceTextStr;
		  // Passing this as the listener routes onBufferPercent and onPlayPercent to this
		  // activity.
		  mSynthesizerPlayer.playText(source, null, this);
		  
		  // 显示合成进度
		  mToast.setText(String.format(getString(R.string.tts_toast_format), 0, 0));
		  mToast.show();
    }
	
	@Override
	protected void onDestroy() {
		// Stops any playback in progress before the activity goes away, so no callback touches the
		// toast afterwards.
		if (null != mSynthesizerPlayer) {
			mSynthesizerPlayer.cancel();
			mSynthesizerPlayer = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onBufferPercent(int percent, int beginPos, int endPos) {
		// 合成进度
		mPercentForBuffering = percent;
	    // Shows both values through the format string, e.g. buffering 40 and playing 10 fill its
	    // two slots with 40 and 10.
	    mToast.setText(String.format(getString(R.string.tts_toast_format),
	    		mPercentForBuffering, mPercentForPlaying));
	    mToast.show();
	}

	@Override
	public void onEnd(SpeechError error) {
		
	}

	@Override
	public void onPlayBegin() {
		
	}

	@Override
	public void onPlayPaused() {
		
	}

	@Override
	public void onPlayPercent(int percent, int beginPos, int endPos) {
		mPercentForPlaying = percent;
	    mToast.setText(String.format(getString(R.string.tts_toast_format),
	    		mPercentForBuffering, mPercentForPlaying));
	    mToast.show();
	}
	
	@Override
	public void onPlayResumed() {
		
	}
	
	/**
	 * Created at field initialisation while the activity is being built on the main thread, so
	 * handleMessage runs on the UI thread and can touch the player and the toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Messages with any other what value are ignored.
			case 101:
				Bundle bundle = msg.getData();
				mSourceTextStr = bundle.getString("sourceText");
				//开始播放语音
				synthetizeInSilence();
				break;
			}
		}
	};
	
}

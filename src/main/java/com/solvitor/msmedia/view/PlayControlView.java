/*
 * Builds and shows a playback control dialog with download, share, time and speak buttons plus a
 * volume seek bar. createDialog stores the context, online flag, volume, flag and segment id in
 * fields that the click and seek listeners read later, so it must run before either listener can
 * fire. Volume goes to the phone's music stream when RuntimeVariable.currentDevice has type 1, and
 * otherwise to the remote device's connection. The speak button opens the interactive screen for
 * flag 1 or the comment screen for flag 2, passing the segment id as the "segmentID" extra.
 */
package com.solvitor.msmedia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.solvitor.lplay.model.LPlayDeviceConnection;
import com.solvitor.lplay.model.PlaybackInfo;
import com.solvitor.msmedia.CommentInteractiveActivity;
import com.solvitor.msmedia.InteractLiveActivity;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.NovelPlayActivity;
import com.welmemex.msmedia.wifi.WifiCommond;

public class PlayControlView {

	Dialog dialog;
	Context context;
	
	int volume = 1;
	boolean isOnLine;
    /**
     * Stays -1 until createDialog sets it; with -1 the speak button starts nothing.
     */
    private int flag = -1;

    private String segmentId;

	SeekBar seekBar_dialog;

    private PlaybackInfo playbackInfo;
	
	/**
	 * 创建对话框
	 * name      ：createDialog
	 * param     ：@param context
	 * param     ：@param isOnLine
	 * param     ：@param vol--音量
	 * param     ：@param flag--互动1 评论2
	 */
	public void createDialog(Context context ,boolean isOnLine, int vol, int flag, String segmentId){
		this.context = context;
		this.isOnLine = isOnLine;
		this.volume = vol;
        this.flag = flag;
        this.segmentId = segmentId;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.playcontrol, null, false);
		ImageButton img_download = (ImageButton)view.findViewById(R.id.img_download);
		// Online content disables download; offline content leaves it clickable.
		if (isOnLine){
			img_download.setImageResource(R.drawable.play_download);
			img_download.setEnabled(false);
		}
		else {
			img_download.setEnabled(true);

		}
		
		ImageButton img_share = (ImageButton)view.findViewById(R.id.img_share);
		ImageButton img_time = (ImageButton)view.findViewById(R.id.img_time);
		ImageButton img_speak = (ImageButton)view.findViewById(R.id.img_speak);

		seekBar_dialog = (SeekBar)view.findViewById(R.id.seekBar_dialog);
		
		// Applied in both cases, so the download icon is the same whether or not it is enabled.
		img_download.setImageDrawable(context.getResources().getDrawable(R.drawable.play_download));
		img_share.setImageDrawable(context.getResources().getDrawable(R.drawable.play_share));
		img_time.setImageDrawable(context.getResources().getDrawable(R.drawable.play_time_press));

		// 类型1为本机播放
		if (RuntimeVariable.currentDevice.getType()==1){
			seekBar_dialog.setProgress(volume);
		}
		else {
			// For a non-local device the vol argument is ignored and the level is queried instead.
			volume = getVolume();
			seekBar_dialog.setProgress(volume);
		}
		seekBar_dialog.setOnSeekBarChangeListener(lis_vo);
		
		img_download.setOnClickListener(lis);
		img_share.setOnClickListener(lis);
		img_time.setOnClickListener(lis);
		img_speak.setOnClickListener(lis);

	    dialog = new Dialog(context, R.style.dialog);
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    
	    dialog.setContentView(view, params);
	    dialog.show();
	}

	private View.OnClickListener lis = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Every click closes the dialog first, including share, which does nothing else.
			dialog.dismiss();
			switch (v.getId()) {
			case R.id.img_share:{
				break;
			}
			case R.id.img_download:{
				// Only the on-demand play screen has streams to download.
				if (context instanceof NovelPlayActivity) {
					((NovelPlayActivity) context).showSelectedHLStreamDialog();
				}
				break;
			}
			case R.id.img_speak:{
                if(flag==1){
                    //互动
                    Intent intent = new Intent(context, InteractLiveActivity.class);
                    intent.putExtra("segmentID", segmentId);
                    context.startActivity(intent);
                }else if (flag==2){
                    //评论
                    Intent intent = new Intent(context, CommentInteractiveActivity.class);
                    intent.putExtra("segmentID", segmentId);
                    context.startActivity(intent);
                }
                break;
			}
			default:
				break;
			}
		}
	};
	
	private SeekBar.OnSeekBarChangeListener lis_vo = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (RuntimeVariable.currentDevice.getType()==1){
				AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				
				float max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				// Scales the seek value to the stream's range: with a stream maximum of 15 and a
				// bar maximum of 100, progress 50 gives (int)(50*0.15)=7.
				am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (progress * (max / seekBar.getMax())), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			}
			else{
                boolean isSuc=false;
                if (RuntimeVariable.currentDevice.getDevice() != null){
                    // The remote device receives the raw seek value with no scaling.
                    isSuc = ((LPlayDeviceConnection)RuntimeVariable.currentDevice.getDevice().connection).setVolume(progress);
                }
                if (isSuc) {
                    // Playback info is refreshed only when the remote call reports success.
                    playbackInfo = WifiCommond.getInstance().getPlaybackInfo(RuntimeVariable.currentDevice.getDevice());
                }
			}
		}
	};
	
	/**
	 * 获取音量大小
	 * @return
	 */
	private int getVolume(){
		int volume=0;
		// Type 2 reads the remote volume from playback info; any other type falls back to the
		// phone volume.
		switch (RuntimeVariable.currentDevice.getType()) {
			case 2:
                playbackInfo = WifiCommond.getInstance().getPlaybackInfo(RuntimeVariable.currentDevice.getDevice());
				volume = (int)playbackInfo.volume;
				break;
			default:
                volume = getPhoneVolume();
				break;
		}
		return volume;
	}
	
	private int getPhoneVolume(){
		AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		float max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Converts to a percentage: a current level of 7 out of 15 gives (int)(0.4667*100)=46.
		int volume =(int)((currentVolume / max) * 100);
		return volume;
	}

}

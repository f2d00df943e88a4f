package com.solvitor.msmedia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solvitor.lplay.model.LPlayDeviceConnection;
import com.solvitor.msmedia.bean.DeviceDisplay;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.service.MediaPlayService;
import com.welmemex.msmedia.service.MusicService;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramLiveActivity extends BaseLiveActivity {
	private ImageView imgWifi;
	private ImageView imgProlist;
	private ImageView imgPoll;
	private ImageView imgIntro;
	private ImageView imgInter;
	private ViewFlipper vfLive;
    private TextView txtPoll;
	private TextView txtIntro;
	private TextView txtInter;
    private TextView txtLiveChannelName;//直播频道名称

	private String currentTAG = "";
	private int currentPosition;

	private ImageView[] tagImageViews = new ImageView[4];
	private int[] tagNormalResID = { R.drawable.img_program,
			R.drawable.img_poll, R.drawable.img_intro,
			R.drawable.img_interactive };
	private int[] tagCheckedResID = { R.drawable.img_program_pressed,
			R.drawable.img_poll_pressed, R.drawable.img_intro_pressed,
			R.drawable.img_interactive_pressed };

	private LiveBroadCastReceiver receiver;
	private LinearLayout llayLivetag;
	private Button btnWifiList;
	private PopupWindow wifiMusicBoxPopupWindow;
	private View wifiListView;
    private ListView lstWifiList;
    private TextView lastSelectedDevice;
    private ArrayAdapter<DeviceDisplay> deviceAdapter;
	protected int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_program_live);
		this.initView();
		this.init();
		// Runs after initView() and init() because it needs vfLive and the type extra; opens the
		// program list tab first.
		this.clickedFlipper(1, "palyList");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.program_live, menu);
		return true;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
        unregisterReceiver(receiver);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		// The menu key is consumed so no options menu opens.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU)
			return handled;
		else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Back first closes an open volume popup; only when none is showing does it close the
			// page.
			if (volumControllerWindow != null
					&& volumControllerWindow.isShowing()) {
				volumControllerWindow.dismiss();
				volumControllerWindow = null;
			} else if (volumControllerWindow != null
					&& volumControllerWindow.isShowing()) {
				volumControllerWindow.dismiss();
				volumControllerWindow = null;
			} else {
				this.finish();
			}
			return handled;
		} else if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event
				.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)
				&&RuntimeVariable.play_status==1) {
			int tagInt;
			tagInt = Integer.parseInt(String.valueOf(imgVolumeController
					.getTag()));
			switch (tagInt) {
			case 1:
				volumebar.setProgress(super.getVolume());
				return handled;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void initView() {
		super.initView();
        application = (MsmediaApplication) getApplication();
		imgWifi = (ImageView) findViewById(R.id.imgWifi);
		imgWifi.setClickable(true);
		imgWifi.setOnClickListener(this);

		int screenWidth;
		screenWidth = application.dsHolder.widthPixels;

		// Four tags share the screen width equally, e.g. 1080 px gives 270 px each; one params
		// object is shared by all four.
		int tagWidth = (int) (screenWidth / 4);
		RelativeLayout.LayoutParams tagParams = new RelativeLayout.LayoutParams(
				0, ViewGroup.LayoutParams.WRAP_CONTENT);
		tagParams.width = tagWidth;
		imgProlist = (ImageView) findViewById(R.id.imgProlist);
		imgProlist.setClickable(true);
		imgProlist.setOnClickListener(this);
		tagImageViews[0] = imgProlist;
		imgProlist.setLayoutParams(tagParams);

		imgPoll = (ImageView) findViewById(R.id.imgPoll);
		imgPoll.setClickable(true);
		imgPoll.setOnClickListener(this);
		tagImageViews[1] = imgPoll;
		imgPoll.setLayoutParams(tagParams);

		imgIntro = (ImageView) findViewById(R.id.imgIntro);
		imgIntro.setClickable(true);
		imgIntro.setOnClickListener(this);
		tagImageViews[2] = imgIntro;
		imgIntro.setLayoutParams(tagParams);

		imgInter = (ImageView) findViewById(R.id.imgInter);
		imgInter.setClickable(true);
		imgInter.setOnClickListener(this);
		tagImageViews[3] = imgInter;
		imgInter.setLayoutParams(tagParams);

		txtPoll = (TextView) findViewById(R.id.txtPolling);
		txtIntro = (TextView) findViewById(R.id.txtIntroing);
		txtInter = (TextView) findViewById(R.id.txtIntering);

		vfLive = (ViewFlipper) findViewById(R.id.vfLive);
        txtLiveChannelName=(TextView)findViewById(R.id.txtLiveChannelName);
        txtLiveChannelName.setText(RuntimeVariable.CurrentLiveChannelName);
		llayLivetag = (LinearLayout) findViewById(R.id.llayLivetag);

        deviceAdapter=RuntimeVariable.deviceAdapter;
        // The device switch button is only shown when more than one device is listed.
        if(deviceAdapter.getCount()>1){
            imgWifiMusicBox.setVisibility(View.VISIBLE);
        }

        wifiListView = mLayoutInflater.inflate(R.layout.wifi_pop_window, null);
        lstWifiList = (ListView) wifiListView.findViewById(R.id.lstWifiList);
        lstWifiList.setAdapter(deviceAdapter);
        lstWifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last tapped row stays red; the previous one goes back to white.
                if(lastSelectedDevice!=null)
                    lastSelectedDevice.setTextColor(r.getColor(R.color.white));
                TextView textView=(TextView)view;
                textView.setTextColor(r.getColor(R.color.red));
                lastSelectedDevice=textView;
                DeviceDisplay selectedDevice= RuntimeVariable.deviceAdapter.getItem(position);
                // Tapping the current device again changes nothing.
                if(!RuntimeVariable.currentDevice.equals(selectedDevice)){
                    switch (selectedDevice.getType()){
                        case 1://切换为mc设备
                            // Live playback on a wifi device is stopped there and handed back with
                            // play_states 20 and the live URL.
                            if(RuntimeVariable.play_status==1&&RuntimeVariable.currentDevice.getType()==2){
                                imgWifiMusicBox.setImageResource(R.drawable.button_wifi_selector);
                                ((LPlayDeviceConnection)RuntimeVariable.currentDevice.getDevice().connection).stop();
                                switch (RuntimeVariable.currentPlayType){
                                    case LIVE:
                                        HashMap<String,Object> contents=new HashMap<String, Object>();
                                        contents.put("play_states", 20);
                                        contents.put("url",RuntimeVariable.LIVE_PLAY_URL);
                                        broadCastIntent.putExtra("broadcast_key",contents);
                                        sendBroadcast(broadCastIntent);
                                        break;
                                }
                            }
                            RuntimeVariable.currentDevice=selectedDevice;
                            break;
                        case 2://切换为wifi设备
                            // While live playback runs, the phone (play_states 21) or the box before
                            // stops and the live URL is handed to the chosen box.
                            if(RuntimeVariable.play_status==1){
                                if(RuntimeVariable.currentDevice.getType()==2)
                                    ((LPlayDeviceConnection)RuntimeVariable.currentDevice.getDevice().connection).stop();
                                switch (RuntimeVariable.currentPlayType){
                                    case LIVE:
                                        HashMap<String,Object> contents=new HashMap<String, Object>();
                                        contents.put("play_states", 21);
                                        contents.put("url",RuntimeVariable.LIVE_PLAY_URL);
                                        broadCastIntent.putExtra("broadcast_key",contents);
                                        sendBroadcast(broadCastIntent);
                                        if(((LPlayDeviceConnection)selectedDevice.getDevice().connection).play(RuntimeVariable.LIVE_PLAY_URL))
                                            imgWifiMusicBox.setImageResource(R.drawable.wifi_onair);
                                        break;
                                }
                            }
                            break;
                    }
                    RuntimeVariable.currentDevice=selectedDevice;
                }
            }
        });
        btnWifiList = (Button) wifiListView.findViewById(R.id.btnWifiList);
        btnWifiList.setOnClickListener(this);
	}

	@Override
	protected void init() {
		// The service is set up before the base init.
		super.initService();
		super.init();
        // Replay or on-demand audio is paused and local music stopped, so they do not play over
        // the live stream.
        switch (RuntimeVariable.currentPlayType){
            case ON_DEMAND:case REPLAY:
               switch (RuntimeVariable.play_status){
                   case 1://暂停回看/点播
                       Intent sintent =new Intent();
                       sintent.setClass(this, MediaPlayService.class);
                       sintent.putExtra("play", "pause");
                       sintent.putExtra("url", MsmediaApplication.novel_currentUrl);
                       startService(sintent);
                       break;
               }
                break;
            case LOCAL:
                switch (RuntimeVariable.play_status){
                    case 1://停止播放本地离线音乐
                        Intent stopIntent=new Intent();
                        stopIntent.setClass(ProgramLiveActivity.this, MusicService.class);
                        stopService(stopIntent);
                        break;
                }
                break;
        }

		// Registered here and unregistered in onDestroy(); both must stay paired.
		receiver = new LiveBroadCastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("broadcast.originator.livepage");
		filter.addAction("broadcast.originator.playbill");
		registerReceiver(receiver, filter);
        if(RuntimeVariable.currentDevice.getType()==2&&RuntimeVariable.play_status==1){
            imgWifiMusicBox.setImageResource(R.drawable.wifi_onair);
        }
        // Defaults to -1 when the starting intent has no type extra.
        type=getIntent().getIntExtra("type", -1);
	}

    @Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		switch (id) {
		case R.id.imgPoll:

			this.clickedFlipper(2, "poll");
			break;
		case R.id.imgIntro:
			this.clickedFlipper(3, "introduction");
			break;
		case R.id.imgInter:
			this.clickedFlipper(4, "interactive");
			break;
		case R.id.imgProlist:
			this.clickedFlipper(1, "palyList");
			break;
        case R.id.imgWifiMusicBox:
            showWifiListWindow();
            break;
        case R.id.btnWifiList:
            Intent i = new Intent(this, WifiMusicBoxListActivity.class);
            startActivity(i);
            break;
		default:
			break;
		}
	}

	/**
	 * Tabs are numbered 1 to 4 and map to index tagPosition - 1 in the tag arrays; currentPosition
	 * 0 means no tab has been selected yet. Choosing the tab already shown does nothing.
	 */
	private void clickedFlipper(int tagPosition, String tagDesc) {
		if (currentPosition != tagPosition) {
			tagImageViews[tagPosition - 1].setImageDrawable(r
					.getDrawable(tagCheckedResID[tagPosition - 1]));
			// On the first call there is no previous tab to switch back to its normal image.
			if (currentPosition != 0)
				tagImageViews[currentPosition - 1].setImageDrawable(r
						.getDrawable(tagNormalResID[currentPosition - 1]));
			currentPosition = tagPosition;
			currentTAG = tagDesc;
			// Only one embedded tab page is kept in the flipper; the new one replaces it.
			vfLive.removeAllViews();
			Class<?> clazz = null;
			// 0 and 8 are View.VISIBLE and View.GONE; only the interactive tab hides the player.
			int visibility = 0;// 默认显示播放器
			switch (currentPosition) {
			case 1:
				clazz = PlayBillActivity.class;
				break;
			case 2:
				txtPoll.setText("0");
                txtPoll.setVisibility(View.INVISIBLE);
				clazz = LivePollActivity.class;

				break;
			case 3:
				txtIntro.setText("0");
                txtIntro.setVisibility(View.INVISIBLE);
				clazz = LiveMessageActivity.class;
				break;
			case 4:
				txtInter.setText("0");
                txtInter.setVisibility(View.INVISIBLE);
				visibility = 8;// 消失视频播放器
				clazz = LiveInteractiveActivity.class;
				break;
			default:
				break;
			}
			// Passes on the type read in init(), so init() must run before the first tab is
			// opened.
			Intent i = new Intent(this, clazz);
			i.putExtra("type", type);
			// The tab description is the LocalActivityManager id, so reopening a tab with the same
			// description reuses that embedded activity.
			vfLive.addView(getLocalActivityManager()
					.startActivity(currentTAG,
							i.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT))
					.getDecorView());
			View v = findViewById(R.id.player);
			v.setVisibility(visibility);
		}
	}

	protected int parseFavorJsondata(String jsondata, String ret) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(jsondata);
			// getInt throws for a missing or non-numeric key, so both cases return 0 like bad
			// JSON.
			return jsonObject.getInt(ret);

		} catch (JSONException e) {
			Log.e(TAG, "json parse error", e);
			return 0;
		}

	}

    /**
     * Returns 1 only when a non-empty "device" array is present; a missing key or bad JSON gives
     * 0.
     */
    protected int parseFavorJsondata(String jsondata) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsondata);
            JSONArray jsonArr = jsonObject.getJSONArray("device");
            if(jsonArr!=null&&jsonArr.length()>0)
                return 1;
            else
                return 0;

        } catch (JSONException e) {
            return 0;
        }

    }




    private void showWifiListWindow(){
        // Width and height are fixed at 235 by 237 pixels and do not scale with the screen.
        wifiMusicBoxPopupWindow = new PopupWindow(wifiListView, 235, 237);
        wifiMusicBoxPopupWindow.setAnimationStyle(R.style.PopupAnimation);
        wifiMusicBoxPopupWindow.setOutsideTouchable(true);
		// With a background set, touches outside the window can close it.
		wifiMusicBoxPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		wifiMusicBoxPopupWindow.setFocusable(true);
		wifiMusicBoxPopupWindow.setTouchable(true);
		// dismiss the popup when a touch lands outside the device list
		wifiMusicBoxPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					int x = (int) event.getRawX();
					int y = (int) event.getRawY();

					int[] location = new int[2];
					wifiListView.getLocationOnScreen(location);
					int layX = location[0];
					int layY = location[1];
					// Comparisons are strict, so a touch exactly on the list edge counts as
					// outside.
					if (!(x > layX
							&& x < wifiListView.getWidth() + layX && y > layY
							&& y < wifiListView.getHeight() + layY)) {
						wifiMusicBoxPopupWindow.dismiss();
					}
					break;

				}
				// Returning false lets the touch go on to the popup as usual.
				return false;
			}
		});
		wifiMusicBoxPopupWindow.showAtLocation(imgBack, Gravity.CENTER, 0, 0);
		wifiMusicBoxPopupWindow.update();
	}
    /**
     * viewFlag 1, 2 and 3 select the poll, introduction and comment counters. resetFlag drops the
     * shown count before adding the new one, e.g. shown "3" plus pollCount 2 gives 5, or 2 when
     * reset. The text must hold a plain integer or "new".
     */
    private void setText(TextView textView,int viewFlag,boolean resetFlag){
        String txt = textView.getText().toString();
        // A counter showing "new" keeps that label until a reset starts it again from 0.
        if ("new".equals(txt) && !resetFlag)
            return;
        Integer txtCount = "new".equals(txt) ? 0 : Integer.parseInt(txt);
        switch (viewFlag){
            case 1:
                if (resetFlag)
                    txtCount = 0;
                Integer newCount = (Integer) RuntimeVariable.liveDate.get("pollCount");
                if (newCount != 0)
                    txtCount = txtCount + newCount;
                break;
            case 2:
                if (resetFlag)
                    txtCount = 0;
                newCount = (Integer) RuntimeVariable.liveDate.get("introCount");
                if (newCount != 0)
                    txtCount = txtCount + newCount;
                break;
            case 3:
                if (resetFlag)
                    txtCount = 0;
                newCount = (Integer) RuntimeVariable.liveDate.get("commentCount");
                if (newCount != 0)
                    txtCount = txtCount + newCount;
                break;
        }

        if (txtCount != 0)
            textView.setVisibility(View.VISIBLE);
        else
            textView.setVisibility(View.INVISIBLE);
        textView.setText(String.valueOf(txtCount));
        // The size is chosen from the length of the text as it was before this update; past four
        // characters the count is replaced by "new".
        if (txt.length() == 3)
            textView.setTextSize(10);
        else if (txt.length() == 4)
            textView.setTextSize(8);
        else if (txt.length() > 4)
            textView.setText("new");
    }
    private class LiveBroadCastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the first matching key is handled, in the order below; "program_updated" only
            // marks a counter update as a reset.
            HashMap<String, Object> contents = (HashMap<String, Object>)intent.getExtras().get("broadcast_key");
            if (contents.containsKey("channel_load_completed")) {//频道页面信息加载完成
                switch (RuntimeVariable.livePdType) {
                    case 2:
                        llayLivetag.setVisibility(View.GONE);
                        break;
                }
            } else if (contents.containsKey("polls_updated")) {//投票更新
                setText(txtPoll,1,contents.containsKey("program_updated"));
            } else if (contents.containsKey("introductions_updated")) {//介绍更新
                setText(txtIntro,2,contents.containsKey("program_updated"));
            } else if (contents.containsKey("interactives_updated")) {//评论更新
				setText(txtInter,3,contents.containsKey("program_updated"));
            }else if(contents.containsKey("channel_changed")){//channel发生改变
                // The channel name is set from the value held now, before the task has finished.
                BaseLiveActivity.LiveAsyncTask liveTask = new BaseLiveActivity.LiveAsyncTask();
                liveTask.execute(RuntimeVariable.GET_CHANNEL_INFO_URL,"android");
                txtLiveChannelName.setText(RuntimeVariable.CurrentLiveChannelName);
            }
        }
    }


}

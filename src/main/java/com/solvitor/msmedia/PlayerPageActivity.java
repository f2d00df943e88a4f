/*
 * Shows the live channel that is playing and drives its playback: devices of type 1 are controlled
 * through a broadcast or MediaPlayService, and type 2 devices through LPlayDeviceConnection. On
 * creation, and again whenever a channel is picked from the slide-out list, loadPicture and
 * loadPlayBill start worker threads that fetch the channel image and the channel info. These
 * threads report back through the Handler with codes 101/103 and 110/102, and 102 starts playback,
 * which then keeps a 109 tick running every 60 seconds to advance the seek bar. Channel, schedule,
 * device and play state are kept in static RuntimeVariable fields that the rest of the app shares.
 * Horizontal swipes flip the ViewFlipper between the channel image page and the schedule page, and
 * the device popup moves playback from one device to another.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solvitor.lplay.model.LPlayDeviceConnection;
import com.solvitor.lplay.model.PlaybackInfo;
import com.solvitor.msmedia.bean.ChannelInfo;
import com.solvitor.msmedia.bean.DeviceDisplay;
import com.solvitor.msmedia.bean.LiveJsonBean;
import com.solvitor.msmedia.bean.PlayBill;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.solvitor.msmedia.coreservice.HttpClientService;
import com.solvitor.msmedia.coreservice.McppDataBaseOperator;
import com.solvitor.msmedia.view.PlayControlView;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.PlayChannelAdapter;
import com.welmemex.msmedia.adapter.PlayLiveBillAdapter;
import com.welmemex.msmedia.bean.ProgramScheduleBean;
import com.welmemex.msmedia.bean.TopicSubscriptionsBean;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.service.MediaPlayService;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.DateUtil;
import com.welmemex.msmedia.util.RomoteFileLoader;
import com.welmemex.msmedia.wifi.WifiCommond;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerPageActivity extends Activity implements
                View.OnClickListener, GestureDetector.OnGestureListener {
        protected String TAG = getClass().getSimpleName();
        private ImageButton imgbtn_top_menu;
        private ImageButton imgbtn_back;
        private TextView txt_topbtn;
        private TextView txt_title;
        private ImageView title_line;
        private ImageView img_live;
        private ImageView img_right;
        private ImageView img_left;
        private ImageButton imgbtn_before;
        private ImageButton imgbtn_next;
        private ImageButton imgbtn_play;
        private ImageView img_control_live;
        private ImageView imgbtn_control_trun;

        private LinearLayout lin_con_player;
        private ViewFlipper vf_control;
        private ListView list_channel_bill;

        private ListView lv_control_trun;// 频道
        private SeekBar seekBar_control;
        private LinearLayout lin_control_trun;
        private TextView txt_pro_name;
        private TextView txt_pro_nub;

        private LayoutInflater mInflater;
        private View control_info;
        private View control_prolist;

        private ImageView img_channel;

        /**
         * 0 while control_info (the first ViewFlipper child) is shown and 1 while control_prolist
         * is shown; only onScroll and onFling change it, and each checks it so a swipe flips at
         * most one page.
         */
        private int infoPage = 0;// 左右翻页标示

        private String channelName = "";
        private String channelNub = "";
        private String liveImgeUrl = "";
        private String channelId = "";
        private String lastId = "";
        /**
         * Written by the loadPicture worker thread and read by the 101 case of the handler on the
         * main thread.
         */
        private Bitmap liveBitmap = null;

        /**
         * loadPicture fetches only while this is true; the 101 case clears it once the image is
         * shown, and picking a channel sets it again so the new channel's image is fetched.
         */
        private boolean isFlash = true;// 是否刷新数据
        private int state;
        /**
         * startPlay checks this: at 1 it resends the play broadcast to a type 1 device even when
         * play_status is no longer 0; pausing sets it back to -1.
         */
        private int ChannelFlag = -1;// 频道切换标识（开启服务）

        private boolean isOnLine;// 是否在线 -- 声音获取
        protected AudioManager am;// 音量获取
        private LinearLayout no_bill_lly;

        private GestureDetector gestureDetector;// 用于手势滑动
        private PlayControlView playControlView;

        private PlayChannelAdapter playchannel;
        private PlayLiveBillAdapter playLiveBillAdapter;
        private List<TopicSubscriptionsBean> channelList;
        protected MsmediaApplication application;
        // 服务
        protected HttpClientService httpService;
        // 数据解析
        protected JsonParser jsonParser;

        // gson 解析
        protected Gson gson;
        protected LiveJsonBean ljb;
        private HashMap<String, Object> contents;

        /**
         * Tells onClick whether the play button should pause (true) or start (false); the 102 case
         * sets it after every start, including the first automatic one.
         */
        private boolean isTrunFlag;
        /**
         * Seek bar position computed by getProgress; it keeps its last value when the schedule is
         * empty.
         */
        private int progre = 0;

        private LinearLayout playParentView;

        protected McppDataBaseOperator dbOperator;

        private ImageView imgWifiMusicBox;
        /**
         * Row that was highlighted red in the device popup, so the next pick can turn it white
         * again.
         */
        private TextView lastSelectedDevice;
        private ArrayAdapter<DeviceDisplay> deviceAdapter;
        private LayoutInflater mLayoutInflater;
        private View wifiListView;
        private ListView lstWifiList;
        private Button btnWifiList;

        /**
         * One intent is reused for every command; each send overwrites its "broadcast_key" extra
         * with a new map before sendBroadcast.
         */
        protected Intent broadCastIntent;
        /**
         * A new PopupWindow is created on each click of the device icon; this field holds the
         * latest one so its touch interceptor can dismiss it.
         */
        private PopupWindow wifiMusicBoxPopupWindow;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.playerpage);
                // Handler messages posted by the worker threads started in here are handled only
                // after onCreate returns to the main looper, so every view and the intent from
                // initLive exist by then.
                initLiveView();// 实例主页对象
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
                return true;
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
                // Ends the 109 progress tick, which would otherwise repost itself forever.
                handler.removeMessages(109);
        }

        private void initLiveView() {
                // Views come first because initLive and the handler cases write to them.
                findView();// 查找到控件
                // 初始化业务类: the loadPlayBill thread started by getData uses them
                initService();
                // application is set in initService, so this line must follow that call or it
                // fails on a null application.
                dbOperator = application.getDbOperator();
                // Gson must exist before getData, because the loadPlayBill worker parses the
                // server answer with it in gotoPlay and parsePlayBill.
                gson = new Gson();
                getData();// 框架数据
                // getData runs first because initLive puts channelName, which getData fills, into
                // txt_pro_nub.
                initLive();
        }

        private void getData() {
                // The channel to show is read from the shared RuntimeVariable fields, which the
                // channel-list click in initLive also updates before it reloads.
                liveImgeUrl = RuntimeVariable.CurrentLiveChannelImgUrl;
                channelName = RuntimeVariable.CurrentLiveChannelName;
                channelNub = RuntimeVariable.CurrentLiveChannelNub;

                // 加载直播图片
                loadPicture();
                loadPlayBill();

        }

        private void findView() {
                // Used below to inflate the two ViewFlipper pages.
                mInflater = (LayoutInflater) this
                                .getSystemService(LAYOUT_INFLATER_SERVICE);

                imgbtn_top_menu = (ImageButton) this
                                .findViewById(R.id.imgbtn_top_menu);
                txt_topbtn = (TextView) this.findViewById(R.id.txt_topbtn);
                txt_title = (TextView) this.findViewById(R.id.txt_top_title);
                txt_pro_name = (TextView) this.findViewById(R.id.txt_pro_name);
                txt_pro_nub = (TextView) this.findViewById(R.id.txt_pro_nub);
                title_line = (ImageView) this.findViewById(R.id.title_line);
                img_right = (ImageView) this.findViewById(R.id.img_right);
                img_left = (ImageView) this.findViewById(R.id.img_left);
                imgbtn_before = (ImageButton) this
                                .findViewById(R.id.imgbtn_before);

                imgbtn_play = (ImageButton) this.findViewById(R.id.imgbtn_play);
                imgbtn_next = (ImageButton) this.findViewById(R.id.imgbtn_next);
                imgbtn_back = (ImageButton) this.findViewById(R.id.imgBack);

                imgbtn_control_trun = (ImageView) this
                                .findViewById(R.id.imgbtn_control_trun);
                img_control_live = (ImageView) this
                                .findViewById(R.id.img_control_live);
                img_live = (ImageView) this.findViewById(R.id.img_live);
                vf_control = (ViewFlipper) this.findViewById(R.id.vf_control);
                seekBar_control = (SeekBar) this
                                .findViewById(R.id.seekBar_control);
                // Disabled so the user cannot drag it; only the 109 tick in the handler moves it.
                seekBar_control.setEnabled(false);
                lv_control_trun = (ListView) this
                                .findViewById(R.id.lv_control_trun);
                lin_control_trun = (LinearLayout) this
                                .findViewById(R.id.lin_control_trun);

                lin_con_player = (LinearLayout) this
                                .findViewById(R.id.lin_con_player);

                // Both pages are inflated without a parent, and initLive adds them to vf_control
                // in the order info then list, which the 0/1 meaning of infoPage relies on.
                control_info = mInflater.inflate(R.layout.control_info, null,
                                false);
                control_prolist = mInflater.inflate(R.layout.control_prolist,
                                null, false);

                img_channel = (ImageView) control_info
                                .findViewById(R.id.img_channel);

                list_channel_bill = (ListView) control_prolist
                                .findViewById(R.id.list_channel_bill);

                no_bill_lly = (LinearLayout) control_prolist
                                .findViewById(R.id.no_bill_lly);

                playParentView = (LinearLayout) findViewById(R.id.playParentView);

                // wifibox icon
                imgWifiMusicBox = (ImageView) findViewById(R.id.imgbtn_wifibox);
                // A click reaches the imgbtn_wifibox case of onClick, which builds and shows the
                // device popup.
                imgWifiMusicBox.setOnClickListener(this);

        }

        private void initLive() {
                // Every playback command for a type 1 device is sent with this action, carrying a
                // map under "broadcast_key".
                broadCastIntent = new Intent("broadcast.originator.livepage");
                am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

                imgbtn_top_menu.setVisibility(View.GONE);
                txt_topbtn.setVisibility(View.GONE);
                title_line.setVisibility(View.GONE);
                txt_title.setText(getString(R.string.isplaying));
                lin_control_trun.setVisibility(View.GONE);

                // Holds the channel name that getData has just read; the 103 and 110 cases
                // overwrite it later.
                txt_pro_nub.setText(channelName);
                imgbtn_back.setOnClickListener(this);
                txt_topbtn.setOnClickListener(this);
                imgbtn_play.setOnClickListener(this);
                img_control_live.setOnClickListener(this);
                imgbtn_control_trun.setOnClickListener(this);

                // Used by onSingleTapUp to open the control dialog.
                playControlView = new PlayControlView();

                // 启用滑动
                gestureDetector = new GestureDetector(this);
                // Touches on either page and on the empty-schedule placeholder go to the one
                // detector, so a swipe flips pages wherever it starts.
                control_info.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                                return gestureDetector.onTouchEvent(event);
                        }
                });
                // Returning false on ACTION_DOWN from the listener passes the event on to
                // View.onTouchEvent, and a long-clickable view consumes it, so the following move
                // and up events still reach the detector.
                control_info.setLongClickable(true);
                list_channel_bill.setOnTouchListener(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                                return gestureDetector.onTouchEvent(event);
                        }
                });
                list_channel_bill.setLongClickable(true);
                no_bill_lly.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                                return gestureDetector.onTouchEvent(event);
                        }
                });
                no_bill_lly.setLongClickable(true);

                // 控件层
                vf_control.addView(control_info);
                vf_control.addView(control_prolist);

                // The device icon becomes visible only when the shared adapter holds more than one
                // device, that is, when there is something to switch to.
                deviceAdapter = RuntimeVariable.deviceAdapter;
                if (deviceAdapter.getCount() > 1) {
                        imgWifiMusicBox.setVisibility(View.VISIBLE);
                }
                // 弹出直播频道
                lv_control_trun.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0, View view,
                                        int position, long arg3) {
                                // position indexes channelList, which is the list the adapter
                                // shows.
                                TopicSubscriptionsBean bean = channelList.get(position);
                                liveImgeUrl = bean.getImageUrl();
                                channelName = bean.getTitle();
                                channelNub = bean.getDepartmentname();

                                RuntimeVariable.CurrentLiveChannelName = bean.getTitle();
                                RuntimeVariable.CurrentLiveChannelID = bean.getId();
                                RuntimeVariable.CurrentLiveChannelImgUrl = bean.getImageUrl();
                                // The shared list is cleared and then filled from channelList, a
                                // separate copy, so clearing it does not lose the data being added
                                // back.
                                RuntimeVariable.wonderfulLiveList.clear();
                                RuntimeVariable.wonderfulLiveList
                                                .addAll(channelList);
                                RuntimeVariable.currentProgramLogo = bean.getImageUrl();

                                // 准备切换
                                isFlash = true;
                                ChannelFlag = 1;
                                loadPicture();
                                // loadPlayBill reads CurrentLiveChannelID, which was set above, so
                                // it must run after those assignments.
                                loadPlayBill();
                                lin_control_trun.setVisibility(View.GONE);
                        }
                });

                // A separate copy of wonderfulLiveList is made, so the adapter's list is not the
                // same object as the shared one.
                channelList = new ArrayList<TopicSubscriptionsBean>();
                channelList.addAll(RuntimeVariable.wonderfulLiveList);

                playchannel = new PlayChannelAdapter(this, channelList);
                lv_control_trun.setAdapter(playchannel);

                mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated once and reused by every popup that showWifiListWindow creates;
                // initWifiBox wires up its list and button.
                wifiListView = mLayoutInflater.inflate(
                                R.layout.wifi_pop_window, null);

        }

        @Override
        public boolean onDown(MotionEvent arg0) {
                return false;
        }

        @Override
        public void onShowPress(MotionEvent arg0) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
                int vol = getVolume();
                playControlView.createDialog(this, isOnLine, vol, 1, "");
                return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                        float distanceX, float distanceY) {
                // e1 is the down event of the whole drag, so the distance adds up as the finger
                // moves; for example, a drag from x = 300 to x = 220 gives 80 > 70 and counts as a
                // left swipe.
                if (e1.getX() - e2.getX() > 70) {
                        // left
                        if (infoPage == 1) {
                                Animation an = AnimationUtils.loadAnimation(this,
                                                R.anim.play_push_right_in);
                                Animation an1 = AnimationUtils.loadAnimation(this,
                                                R.anim.play_push_left_out);
                                vf_control.setInAnimation(an);
                                vf_control.setOutAnimation(an1);
                                vf_control.showPrevious();
                                img_left.setImageResource(R.drawable.page_choose);
                                img_right.setImageResource(R.drawable.page_unchoose);
                                infoPage = 0;
                                // Rebuilds the schedule adapter from the shared list, so the list
                                // shows data that arrived after the last flip.
                                flashPlayBill();
                                // The placeholder takes the list's place when the schedule is
                                // empty, including after a failed load, which clears it.
                                if (RuntimeVariable.programScheduleBeans.size() > 0) {
                                        list_channel_bill.setVisibility(View.VISIBLE);
                                        no_bill_lly.setVisibility(View.GONE);
                                } else {
                                        list_channel_bill.setVisibility(View.GONE);
                                        no_bill_lly.setVisibility(View.VISIBLE);

                                }
                                return true;
                        }
                } else if (e2.getX() - e1.getX() > 70) {
                        // right
                        if (infoPage == 0) {
                                Animation an = AnimationUtils.loadAnimation(this,
                                                R.anim.play_push_left_in);
                                Animation an1 = AnimationUtils.loadAnimation(this,
                                                R.anim.play_push_right_out);
                                vf_control.setInAnimation(an);
                                vf_control.setOutAnimation(an1);
                                vf_control.showNext();
                                img_left.setImageResource(R.drawable.page_unchoose);
                                img_right.setImageResource(R.drawable.page_choose);
                                infoPage = 1;
                                // Same refresh as the left swipe, so the list is current when the
                                // schedule page appears.
                                flashPlayBill();
                                if (RuntimeVariable.programScheduleBeans.size() > 0) {
                                        list_channel_bill.setVisibility(View.VISIBLE);
                                        no_bill_lly.setVisibility(View.GONE);
                                } else {
                                        list_channel_bill.setVisibility(View.GONE);
                                        no_bill_lly.setVisibility(View.VISIBLE);

                                }
                                return true;
                        }
                }
                return false;
        }

        private void flashPlayBill() {

                // The adapter gets a copy, so clearing the shared list on a reload does not change
                // the rows already shown.
                ArrayList<ProgramScheduleBean> list = new ArrayList<ProgramScheduleBean>();
                list.addAll(RuntimeVariable.programScheduleBeans);

                // Index of the program airing now; 0 when none matches.
                int pos = getCurrentPosition(list);

                playLiveBillAdapter = new PlayLiveBillAdapter(this, list);

                list_channel_bill.setAdapter(playLiveBillAdapter);
                playLiveBillAdapter.notifyDataSetChanged();

                // Scrolls so one row is above the current program; for example pos = 5 selects row
                // 4, and for pos 0 or 1 the list stays at the top.
                if (pos > 1) {
                        list_channel_bill.setSelection(pos - 1); // 跳转
                }

        }

        @Override
        public void onLongPress(MotionEvent arg0) {

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                        float velocityY) {
                // Same page flip as onScroll, but without rebuilding the schedule; when onScroll
                // has already flipped during this drag, infoPage has changed and this does
                // nothing.
                if (e1.getX() - e2.getX() > 70) {
                        // left
                        if (infoPage == 1) {
                                Animation an = AnimationUtils.loadAnimation(this,
                                                R.anim.play_push_right_in);
                                Animation an1 = AnimationUtils.loadAnimation(this,
                                                R.anim.play_push_left_out);
                                vf_control.setInAnimation(an);
                                vf_control.setOutAnimation(an1);
                                vf_control.showPrevious();
                                img_left.setImageResource(R.drawable.page_choose);
                                img_right.setImageResource(R.drawable.page_unchoose);
                                infoPage = 0;
                                if (RuntimeVariable.programScheduleBeans.size() > 0) {
                                        list_channel_bill.setVisibility(View.VISIBLE);
                                        no_bill_lly.setVisibility(View.GONE);
                                } else {
                                        list_channel_bill.setVisibility(View.GONE);
                                        no_bill_lly.setVisibility(View.VISIBLE);

                                }
                                return true;
                        }
                } else if (e2.getX() - e1.getX() > 70) {
                        // right
                        if (infoPage == 0) {
                                Animation an = AnimationUtils.loadAnimation(this,
                                                R.anim.play_push_left_in);
                                Animation an1 = AnimationUtils.loadAnimation(this,
                                                R.anim.play_push_right_out);
                                vf_control.setInAnimation(an);
                                vf_control.setOutAnimation(an1);
                                vf_control.showNext();
                                img_left.setImageResource(R.drawable.page_unchoose);
                                img_right.setImageResource(R.drawable.page_choose);
                                infoPage = 1;
                                if (RuntimeVariable.programScheduleBeans.size() > 0) {
                                        list_channel_bill.setVisibility(View.VISIBLE);
                                        no_bill_lly.setVisibility(View.GONE);
                                } else {
                                        list_channel_bill.setVisibility(View.GONE);
                                        no_bill_lly.setVisibility(View.VISIBLE);

                                }
                                return true;
                        }
                }
                return false;
        }

        @Override
        public void onClick(View v) {
                // Buttons are told apart by view id; every handler here is registered with this
                // activity as the listener.
                switch (v.getId()) {
                // 返回
                case R.id.imgBack:
                        finish();
                        break;
                case R.id.img_control_live:
                        // 跳转到互动直播
                        Intent intent = new Intent(this, InteractLiveActivity.class);
                        startActivity(intent);
                        Log.i(TAG, "interact live.....");
                        break;
                case R.id.imgbtn_play:
                        // 播放
                        if (isTrunFlag) {
                                ChannelFlag = -1;
                                isTrunFlag = false;
                                imgbtn_play
                                                .setImageResource(R.drawable.playcontrol_play);
                                // The pause runs as handler message 108, under the same lock and
                                // on the same thread as the other playback steps.
                                Message msg = new Message();
                                msg.what = 108;
                                handler.sendMessage(msg);

                        } else {
                                isTrunFlag = true;
                                // With ChannelFlag = 1, the 102 case's startPlay sends the play
                                // broadcast even when play_status is not 0.
                                ChannelFlag = 1;
                                imgbtn_play
                                                .setImageResource(R.drawable.playcontrol_pause);
                                Message msg = new Message();
                                msg.what = 102;
                                handler.sendMessage(msg);
                        }
                        break;
                case R.id.imgbtn_wifibox: {
                        // wifi icon
                        // 初始化
                        initWifiBox();
                        // 显示
                        showWifiListWindow();
                        break;
                }
                case R.id.imgbtn_control_trun:
                        lin_control_trun.setVisibility(View.VISIBLE);
                        // Index of CurrentLiveChannelID in channelList, or 0 when it is absent.
                        int pos = getCurrentChannel(channelList);
                        // setSelection is skipped on an empty list.
                        if (channelList.size() > 0) {
                                lv_control_trun.setSelection(pos);
                        }
                        // 直播频道
                        playchannel.notifyDataSetChanged();
                        break;
                case R.id.txt_topbtn:
                        // Closes the screen only when the hidden top button shows that exact text.
                        if (txt_topbtn.getText().toString().equals("选集")) {
                                finish();
                        }
                        break;

                default:
                        break;
                }// end switch
        }// end onClick

        // 加载图片
        private void loadPicture() {
                // The network fetch runs off the main thread; the result is handed back through
                // the handler.
                new Thread(new Runnable() {

                        @Override
                        public void run() {
                                // Does nothing unless a fresh image is wanted; isFlash stays true
                                // after a failed fetch, so the next call tries again.
                                if (isFlash) {
                                        // A null bitmap means the fetch failed and leads to
                                        // message 103, which shows text instead of the image.
                                        liveBitmap = RomoteFileLoader
                                                        .returnBitMap(liveImgeUrl);
                                        if (liveBitmap != null) {
                                                Message msg = new Message();
                                                msg.what = 101;
                                                handler.sendMessage(msg);
                                        } else {
                                                // 加载失败
                                                Message msg = new Message();
                                                msg.what = 103;
                                                handler.sendMessage(msg);
                                        }

                                }// end if

                        }
                }).start();

        }// end loadPicture

        protected void initService() {
                // The activity registers itself in the application's list and takes the shared
                // HTTP service and parser from it.
                application = (MsmediaApplication) getApplication();
                application.activities.add(this);
                // 统一初始化服务
                httpService = application.getHttpService();
                jsonParser = application.getJsonParser();
        }

        /**
         * Created while the activity object is built on the main thread, so every message,
         * including those sent from worker threads, is handled on the main thread.
         */
        private Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                        // Locks the handler instance itself while one message runs.
                        synchronized (this) {
                                // drop queued duplicates first so the rescheduled progress tick survives
                                removeMessages(msg.what);
                                switch (msg.what) {
                                // The bitmap is checked again because another loadPicture thread
                                // may have stored null after this message was sent.
                                case 101:
                                        if (liveBitmap != null) {
                                                img_channel.setImageBitmap(liveBitmap);
                                                isFlash = false;
                                        } else {
                                                vf_control.showNext();
                                        }
                                        break;
                                // Sent after every channel load: it refreshes the schedule list,
                                // starts playback with LIVE_PLAY_URL and records the channel name
                                // as the program name.
                                case 102:
                                        flashPlayBill();
                                        // 开启播放
                                        startPlay();

                                        RuntimeVariable.CurrentLiveProgramName = channelName;
                                        isTrunFlag = true;
                                        break;
                                // Image fetch failed: the name line shows the channel name, or the
                                // no-schedule text when CollectionUtil rejects the name as empty.
                                case 103:
                                        if (!CollectionUtil
                                                        .isNotEmptyString(channelName)) {
                                                txt_pro_name.setText("无节目单！");
                                        } else {
                                                txt_pro_name.setText(channelName);
                                        }
                                        txt_pro_nub.setText(channelNub);
                                        break;
                                // Pause; only the type 2 branch changes play_status (to 2) and the
                                // icon, and only when pause() reports success.
                                case 108:
                                        // 暂停
                                        if (RuntimeVariable.currentDevice.getType() == 1) {
                                                HashMap<String, Object> contents = new HashMap<String, Object>();
                                                contents.put("play_states", 21);
                                                broadCastIntent.putExtra("broadcast_key",
                                                                contents);
                                                sendBroadcast(broadCastIntent);
                                        } else {
                                                boolean result = ((LPlayDeviceConnection) RuntimeVariable.currentDevice
                                                                .getDevice().connection).pause();
                                                if (result == true) {
                                                        imgWifiMusicBox
                                                                        .setImageResource(R.drawable.button_wifi_selector);
                                                        RuntimeVariable.play_status = 2;
                                                }

                                        }

                                        break;
                                // Progress tick: each run sets the seek bar and reposts itself
                                // after 60000 ms; removeMessages above drops any queued 109, so
                                // repeated startPlay calls still leave a single chain.
                                case 109:
                                        // 定时增长进度条
                                        getProgress();
                                        seekBar_control.setProgress(progre);
                                        Message mg = new Message();
                                        mg.what = 109;
                                        handler.sendMessageDelayed(mg, 60000);
                                        break;
                                // Shows the name of the program airing now; sent by
                                // parseChannelData only after a load with ret 1.
                                case 110:
                                        ArrayList<ProgramScheduleBean> list = new ArrayList<ProgramScheduleBean>();
                                        list.addAll(RuntimeVariable.programScheduleBeans);
                                        if (list.size() > 0) {
                                                int pos = getCurrentPosition(list);
                                                ProgramScheduleBean bean = list.get(pos);
                                                txt_pro_name.setText(bean.getPragramName());
                                                txt_pro_nub.setText(channelName);
                                        }

                                        break;

                                default:
                                        break;
                                }
                                // After the custom cases the message is passed on to the base
                                // Handler.
                                super.handleMessage(msg);
                        }// end sync
                }
        };// end  handler

        private void loadPlayBill() {
                // The HTTP request runs on its own thread; each channel switch starts another one.
                new Thread(new Runnable() {

                        @Override
                        public void run() {
                                // "android" is passed as the second argument of gotoPlay and goes
                                // on to the HTTP service.
                                gotoPlay(RuntimeVariable.GET_CHANNEL_INFO_URL, "android");

                                // 开启播放
                                Message msg = new Message();
                                msg.what = 102;
                                handler.sendMessage(msg);

                        }
                }).start();
        }

        /**
         * Requests channel info for CurrentLiveChannelID. params[0] is the base URL the id is
         * appended to; params[1] is passed on to the HTTP service. Returns the server's ret code
         * when connectionStates is 0, otherwise the connectionStates value. Only ret 1 updates
         * RuntimeVariable and the database. An answer that can't be read returns -1.
         */
        private int gotoPlay(final String... params) {
                // The schedule is emptied before the request, so on any failure the pages show the
                // placeholder instead of the previous channel's schedule.
                RuntimeVariable.programScheduleBeans.clear();
                RuntimeVariable.LivePastChannelID = RuntimeVariable.CurrentLiveChannelID;

                // The channel id is appended directly: with id "12" the request goes to the base
                // URL followed by "12".
                String strurl = params[0] + RuntimeVariable.CurrentLiveChannelID;
                String jsondata = httpService.getCurrentChannelInfo(strurl,
                                params[1]);

                // connectionStates is read after the request; any value other than 0 skips parsing
                // and becomes the return value.
                int flag = RuntimeVariable.connectionStates;
                switch (flag) {
                case 0: {// 正常
                        // 请求成功 解析json数据(解析json存储实体类)

                        Log.i(TAG,
                                        "request channel info succeed,connection states "
                                                        + RuntimeVariable.connectionStates);
                        Log.i(TAG, "channel info json:" + jsondata);
                        // An empty or unreadable answer, or one without "con", counts as a failure.
                        try {
                                // The whole answer is mapped to LiveJsonBean, which is stored in
                                // the field so the database write below can save it.
                                ljb = gson.fromJson(jsondata, new TypeToken<LiveJsonBean>() {
                                }.getType());
                                ChannelInfo ch = ljb.getCon();
                                // The segment list is parsed from the raw JSON and attached before
                                // parseChannelData reads it from ch.
                                ch.setPlaybills(parsePlayBill(jsondata));
                                // From here on the server's ret code is the result; only 1 goes on
                                // to update RuntimeVariable and the database.
                                flag = ljb.getRet(); // 返回状态码
                                if (flag == 1) {
                                        // 解析实体类
                                        parseChannelData(ch);
                                        // 存储数据库
                                        dbOperator.insertOrUpateLiveJsonBean(ljb);
                                }
                        } catch (RuntimeException e) {
                                Log.e(TAG, "gotoPlay", e);
                                flag = -1;
                        }
                }
                        break;
                }// end swith
                // A failed request leaves the channel to be loaded again when it next opens.
                if (flag != 1) {
                        RuntimeVariable.LivePastChannelID = null;
                }
                return flag;
        }

        private List<PlayBill> parsePlayBill(String jsonStr) {
                // Stays null when "con" has no c_seglist array or when parsing throws;
                // parseChannelData then adds no schedule items.
                List<PlayBill> playBills = null;
                try {
                        // getJSONObject throws JSONException when "con" is missing, while
                        // optJSONArray simply returns null for a missing "c_seglist".
                        JSONArray jsonSegmentList = new JSONObject(jsonStr).getJSONObject(
                                        "con").optJSONArray("c_seglist");
                        if (jsonSegmentList != null) {
                                playBills = gson.fromJson(jsonSegmentList.toString(),
                                                new TypeToken<List<PlayBill>>() {
                                                }.getType());
                        }
                } catch (JSONException e) {
                        Log.e(TAG, "parsePlayBill", e);
                }
                return playBills;
        }

        /**
         * Copies the channel's URLs, icon, type and segments into RuntimeVariable, then posts 110
         * so the main thread shows the current program.
         */
        private void parseChannelData(ChannelInfo ch) {
                // 初始化
                RuntimeVariable.programScheduleBeans.clear();
                RuntimeVariable.LivePastChannelID = RuntimeVariable.CurrentLiveChannelID;
                RuntimeVariable.INTERACTIVE_URL = ch.getRemoteURL();
                RuntimeVariable.CHANNEL_INTRO_URL = ch.getIntro();
                RuntimeVariable.CHANNEL_ICON = ch.getC_icon();
                String pdType = ch.getPdtype();
                // livePdType keeps its previous value when pdtype is empty; a non-numeric value
                // throws NumberFormatException, which gotoPlay catches and turns into -1, leaving
                // the fields set above in place.
                if (CollectionUtil.isNotEmptyString(pdType)) {
                        RuntimeVariable.livePdType = Integer.parseInt(pdType);
                }
                RuntimeVariable.LIVE_PLAY_URL = ch.getC_addr();
                // 解析节目单
                List<PlayBill> playBills = ch.getPlaybills();
                // An empty or null segment list adds nothing, and the 110 case then leaves the
                // labels unchanged.
                if (CollectionUtil.isNotEmptyCollection(playBills)) {
                        parsePlayBills(playBills);
                }
                // Posted from the worker thread, so it is handled before the 102 that loadPlayBill
                // sends after gotoPlay returns.
                Message msg = new Message();
                msg.what = 110;
                handler.sendMessage(msg);
        }

        private void parsePlayBills(List<PlayBill> playBills) {
                // Each segment becomes one schedule entry in server order; getCurrentPosition and
                // the adapters rely on that order.
                for (PlayBill pb : playBills) {
                        ProgramScheduleBean item = new ProgramScheduleBean();
                        item.setProgramid(pb.getSegid());
                        item.setStartTime(pb.getStarttime());
                        item.setEndTime(pb.getEndtime());
                        item.setPragramName(pb.getSegname());
                        item.setIntroUrl(pb.getIntro());
                        item.setIcon(pb.getIcon());
                        RuntimeVariable.programScheduleBeans.add(item);
                }
        }

        private void startPlay() {
                // Type 1 devices are driven by broadcast: 20 with the URL starts playback, and
                // play_status becomes 1.
                if (RuntimeVariable.currentDevice.getType() == 1) {
                        // The first start, at play_status 0, always broadcasts; after that only a
                        // channel switch or the play button (ChannelFlag == 1) sends the URL
                        // again.
                        if (RuntimeVariable.play_status == 0) {
                                HashMap<String, Object> contents = new HashMap<String, Object>();
                                contents.put("play_states", 20);// 定义播放命令，20播放，21暂停
                                contents.put("url", RuntimeVariable.LIVE_PLAY_URL);
                                broadCastIntent.putExtra("broadcast_key", contents);
                                sendBroadcast(broadCastIntent);
                                RuntimeVariable.play_status = 1;
                        } else {
                                if (ChannelFlag == 1) {
                                        HashMap<String, Object> contents = new HashMap<String, Object>();
                                        contents.put("play_states", 20);
                                        contents.put("url", RuntimeVariable.LIVE_PLAY_URL);
                                        broadCastIntent.putExtra("broadcast_key", contents);
                                        sendBroadcast(broadCastIntent);
                                        RuntimeVariable.play_status = 1;
                                }

                        }
                } else {
                        // Any other type plays the URL through the device's LPlayDeviceConnection;
                        // play_status and the icon change only when play() returns true.
                        boolean wifiPlayResult = false;
                        if (RuntimeVariable.currentDevice != null) {
                                wifiPlayResult = ((LPlayDeviceConnection) RuntimeVariable
                                                .currentDevice.getDevice().connection)
                                                .play(RuntimeVariable.LIVE_PLAY_URL);
                        }
                        if (wifiPlayResult) {
                                RuntimeVariable.play_status = 1;
                                imgWifiMusicBox.setImageResource(R.drawable.wifi_onair);
                        }

                }

                // Starts or restarts the progress tick; the handler's removeMessages keeps it to
                // one chain.
                Message msg = new Message();
                msg.what = 109;
                handler.sendMessage(msg);
        }

        private void getProgress() {
                // Works on a copy of the shared schedule, which a loader thread may clear or
                // refill.
                ArrayList<ProgramScheduleBean> list = new ArrayList<ProgramScheduleBean>();
                list.addAll(RuntimeVariable.programScheduleBeans);
                if (list.size() > 0) {
                        int pos = getCurrentPosition(list);
                        ProgramScheduleBean bean = list.get(pos);
                        // Progress for the program airing now, computed by DateUtil from its start
                        // and end times; with an empty schedule progre is left as it was.
                        progre = DateUtil.getPlayDuration(bean.getStartTime(),
                                        bean.getEndTime());
                }
        }

        private int getCurrentPosition(ArrayList<ProgramScheduleBean> list) {
                // Walks the whole list and keeps the last index whose time span contains now; when
                // none matches the result stays 0, so the first program counts as current.
                int pos = 0;

                for (int i = 0; i < list.size(); i++) {
                        ProgramScheduleBean bean = list.get(i);

                        String stTime = bean.getStartTime();
                        String edTime = bean.getEndTime();
                        boolean timeflag = DateUtil.timeBetweenNow(stTime, edTime);

                        if (timeflag) {
                                // 获取正在播放下标;
                                pos = i;
                        }

                }

                return pos;
        }

        protected int getVolume() {
                int volume;
                // Type 2 devices report their own volume through WifiCommond; every other type
                // uses the phone's music stream as a percentage.
                switch (RuntimeVariable.currentDevice.getType()) {
                case 2:
                        PlaybackInfo playbackInfo = WifiCommond.getInstance()
                                        .getPlaybackInfo(
                                                        RuntimeVariable.currentDevice
                                                                        .getDevice());
                        volume = (int) playbackInfo.volume;
                        break;
                default:
                        volume = getMediaVolume();
                }
                return volume;
        }

        protected int getMediaVolume() {
                // maxVolume is a float, so the division is not integer division; for example 6 of
                // 15 gives 0.4 × 100 = 40.
                final float maxVolume = am
                                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                final int volume = (int) ((am
                                .getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume) * 100);
                return volume;
        }

        private int getCurrentChannel(List<TopicSubscriptionsBean> list) {
                // Last index whose id equals CurrentLiveChannelID; when there is none the result
                // stays 0, so the first row is selected.
                int flag = 0;
                for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getId().equals(RuntimeVariable.CurrentLiveChannelID)) {
                                flag = i;
                        }
                }

                return flag;
        }

        private void showWifiListWindow() {
                // The popup is 60% of the screen width and 28% of its height; on 1080 × 1920 that
                // is 648 × 537 pixels, since integer division drops the fraction.
                int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
                int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
                int pwith = (screenWidth * 60) / 100;
                int pheight = (screenHeight * 28) / 100;
                wifiMusicBoxPopupWindow = new PopupWindow(wifiListView, pwith, pheight);
                wifiMusicBoxPopupWindow.setAnimationStyle(R.style.PopupAnimation);
                wifiMusicBoxPopupWindow.setOutsideTouchable(true);
                // A background drawable is needed for PopupWindow to react to outside touches and
                // the back key.
                wifiMusicBoxPopupWindow.setBackgroundDrawable(new BitmapDrawable());
                wifiMusicBoxPopupWindow.setFocusable(true);
                wifiMusicBoxPopupWindow.setTouchable(true);
                // The interceptor returns false, so touches inside the popup still reach its list
                // and button.
                wifiMusicBoxPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
                        public boolean onTouch(View v, MotionEvent event) {
                                int action = event.getAction();
                                if (action == MotionEvent.ACTION_DOWN) {
                                        int x = (int) event.getRawX();// 获得按下时的屏幕化座标
                                        int y = (int) event.getRawY();// 获得按下时的屏幕化座标
                                        int[] location = new int[2];
                                        wifiListView.getLocationOnScreen(location);
                                        int layX = location[0];
                                        int layY = location[1];
                                        // touches inside the popup are left alone, outside ones close it
                                        if ((x > layX)
                                                        && (x < layX + wifiListView.getWidth())
                                                        && (y > layY)
                                                        && (y < layY + wifiListView.getHeight())) {

                                        } else {
                                                wifiMusicBoxPopupWindow.dismiss();
                                        }
                                }
                                return false;
                        }
                });
                // Centred over the player page's root layout.
                wifiMusicBoxPopupWindow.showAtLocation(playParentView, Gravity.CENTER,
                                0, 0);
                wifiMusicBoxPopupWindow.update();
        }

        private void initWifiBox() {
                // The shared device adapter is read again on every open, so the list shows the
                // current devices.
                deviceAdapter = RuntimeVariable.deviceAdapter;
                lstWifiList = (ListView) wifiListView.findViewById(R.id.lstWifiList);
                lstWifiList.setAdapter(deviceAdapter);
                lstWifiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                                // 设备 选中切换
                                if (lastSelectedDevice != null) {
                                        lastSelectedDevice.setTextColor(getResources()
                                                        .getColor(R.color.white));
                                }
                                TextView textView = (TextView) view;
                                textView.setTextColor(getResources().getColor(R.color.red));
                                lastSelectedDevice = textView;
                                // The device is looked up in the shared adapter by row position,
                                // since the list shows that adapter.
                                DeviceDisplay selectedDevice = RuntimeVariable.deviceAdapter
                                                .getItem(position);
                                // Picking the device that is already current changes nothing.
                                if (!RuntimeVariable.currentDevice.equals(selectedDevice)) {
                                        switch (selectedDevice.getType()) {
                                        // Moving to a type 1 device: remote playback is stopped
                                        // and replaced locally only when something is playing on a
                                        // type 2 device.
                                        case 1:
                                                if (RuntimeVariable.play_status == 1
                                                                && RuntimeVariable.currentDevice
                                                                                .getType() == 2) {
                                                        boolean wifiPlayResult = ((LPlayDeviceConnection) RuntimeVariable
                                                                        .currentDevice.getDevice().connection)
                                                                        .stop();
                                                        System.out.println("ret=" + wifiPlayResult);
                                                        imgWifiMusicBox
                                                                        .setImageResource(R.drawable.button_wifi_selector);
                                                        // A play type other than LIVE, including one that is
                                                        // not listed, takes the default branch and starts
                                                        // MediaPlayService with "playing" and the live URL.
                                                        switch (RuntimeVariable.currentPlayType) {
                                                        case LIVE:
                                                                HashMap<String, Object> contents = new HashMap<String, Object>();
                                                                contents.put("play_states", 20);// 定义播放命令，20播放，21暂停
                                                                contents.put("url",
                                                                                RuntimeVariable.LIVE_PLAY_URL);
                                                                broadCastIntent.putExtra(
                                                                                "broadcast_key", contents);
                                                                sendBroadcast(broadCastIntent);
                                                                break;
                                                        case LOCAL:
                                                        default:
                                                                Intent intent = new Intent();
                                                                intent.setClass(
                                                                                PlayerPageActivity.this,
                                                                                MediaPlayService.class);
                                                                intent.putExtra("play", "playing");
                                                                intent.putExtra("url",
                                                                                RuntimeVariable.LIVE_PLAY_URL);
                                                                startService(intent);
                                                                break;
                                                        }
                                                }
                                                RuntimeVariable.currentDevice = selectedDevice;
                                                break;
                                        // Moving to a type 2 device: local playback is paused
                                        // first, then the URL is sent to the new device, but only
                                        // when something is playing.
                                        case 2:
                                                if (RuntimeVariable.play_status == 1) {
                                                        // A play type other than LIVE takes the default
                                                        // branch, which pauses through MediaPlayService.
                                                        switch (RuntimeVariable.currentPlayType) {
                                                        case LIVE:
                                                                HashMap<String, Object> contents = new HashMap<String, Object>();
                                                                contents.put("play_states", 21);// 定义播放命令，20播放，21暂停
                                                                contents.put("url",
                                                                                RuntimeVariable.LIVE_PLAY_URL);
                                                                broadCastIntent.putExtra(
                                                                                "broadcast_key", contents);
                                                                sendBroadcast(broadCastIntent);
                                                                break;
                                                        case LOCAL:
                                                        default:
                                                                Intent intent = new Intent();
                                                                intent.setClass(
                                                                                PlayerPageActivity.this,
                                                                                MediaPlayService.class);
                                                                intent.putExtra("play", "pause");
                                                                intent.putExtra("url",
                                                                                RuntimeVariable.LIVE_PLAY_URL);
                                                                startService(intent);
                                                                break;
                                                        }
                                                        // The remote device gets the same LIVE_PLAY_URL that
                                                        // was playing locally.
                                                        boolean wifiPlayResult = false;
                                                        if (selectedDevice != null) {
                                                                wifiPlayResult = ((LPlayDeviceConnection) selectedDevice
                                                                                .getDevice().connection)
                                                                                .play(RuntimeVariable.LIVE_PLAY_URL);
                                                        }
                                                        // On success the play button shows pause and the
                                                        // icon shows the on-air state.
                                                        if (wifiPlayResult) {
                                                                RuntimeVariable.play_status = 1;
                                                                imgbtn_play
                                                                                .setImageDrawable(getResources()
                                                                                                .getDrawable(
                                                                                                                R.drawable.playcontrol_pause));
                                                                imgWifiMusicBox
                                                                                .setImageResource(R.drawable.wifi_onair);
                                                                RuntimeVariable.currentDevice = selectedDevice;
                                                        } else {
                                                                // On failure local playback is resumed the way it
                                                                // was paused; NO_PLAY is the only type that skips
                                                                // this.
                                                                switch (RuntimeVariable.currentPlayType) {
                                                                case NO_PLAY:
                                                                        break;
                                                                case LIVE:
                                                                        HashMap<String, Object> contents = new HashMap<String, Object>();
                                                                        contents.put("play_states", 20);// 定义播放命令，20播放，21暂停
                                                                        contents.put(
                                                                                        "url",
                                                                                        RuntimeVariable.LIVE_PLAY_URL);
                                                                        broadCastIntent.putExtra(
                                                                                        "broadcast_key",
                                                                                        contents);
                                                                        sendBroadcast(broadCastIntent);
                                                                        break;
                                                                case LOCAL:
                                                                default:
                                                                        Intent intent = new Intent();
                                                                        intent.setClass(
                                                                                        PlayerPageActivity.this,
                                                                                        MediaPlayService.class);
                                                                        intent.putExtra("play", "playing");
                                                                        intent.putExtra(
                                                                                        "url",
                                                                                        RuntimeVariable.LIVE_PLAY_URL);
                                                                        startService(intent);
                                                                        break;
                                                                }
                                                                imgWifiMusicBox
                                                                                .setImageResource(R.drawable.button_wifi_selector);
                                                                // Falls back to the adapter's first device, which
                                                                // the assignment after the switch makes current.
                                                                selectedDevice = RuntimeVariable.deviceAdapter.getItem(0);
                                                        }
                                                }
                                                break;
                                        default:
                                                break;
                                        }
                                        // Whichever branch ran, the chosen device (the phone after
                                        // a failed play) becomes current here.
                                        RuntimeVariable.currentDevice = selectedDevice;
                                }
                        }
                });
                // The button in the popup reports to this activity's onClick.
                btnWifiList = (Button) wifiListView.findViewById(R.id.btnWifiList);
                btnWifiList.setOnClickListener(this);
        }
}

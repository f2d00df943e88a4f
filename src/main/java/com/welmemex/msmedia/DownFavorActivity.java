/*
 * Shows one of two views, chosen by an intent extra: the download area, with in-progress and
 * finished downloads, or the favourites list fetched from the server. Tapping a finished download
 * makes an XOR-transformed copy of the file on a worker thread, then drives MusicService through
 * intents. A bottom player bar is kept in step by broadcasts for progress and completion, by
 * phone-call state and by the seek bar. Favourites are loaded, opened and deleted through HTTP
 * posts. Their results come back to the UI thread through AsyncTask callbacks or runOnUiThread.
 * State is shared through MsmediaApplication statics (downloadlist, songBeans, favorBeanList,
 * currentPlay, playingName, localPlayPath) and through currentid, which ties the player bar to one
 * downloaded row.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.DownAdapter;
import com.welmemex.msmedia.adapter.DownloadedAdapter;
import com.welmemex.msmedia.adapter.FavorAdapter;
import com.welmemex.msmedia.bean.FavorBean;
import com.welmemex.msmedia.bean.PlayListBean;
import com.welmemex.msmedia.bean.SongBean;
import com.welmemex.msmedia.database.PlaystateDatabase;
import com.welmemex.msmedia.download.FileService;
import com.welmemex.msmedia.parse.JsonParser;
import com.welmemex.msmedia.service.AACPlayerService;
import com.welmemex.msmedia.service.DownloadService;
import com.welmemex.msmedia.service.MediaPlayService;
import com.welmemex.msmedia.service.MusicService;
import com.welmemex.msmedia.util.GetParams;
import com.welmemex.msmedia.util.HttpPostClient;
import com.welmemex.msmedia.util.MusicList;
import com.welmemex.msmedia.util.RomoteFileLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载和收藏显示的页面
 */

public class DownFavorActivity extends Activity implements View.OnClickListener {

    protected static final String TAG = "DownFavorActivity";
    private FrameLayout download;
    private LinearLayout favor;
    private TextView downloadtxt, favortxt;
    private ListView downloadlst, favorlst;
    private ImageView backimg;
    private Button deleteBtn;

    /**
     * Static, so the selection outlives this instance. It is handed to DownAdapter in initView.
     * The delete handler sorts it, walks it and clears it.
     */
    public static ArrayList<Integer> idList2 = new ArrayList<Integer>();
    /**
     * Read once in initView. It picks both the visible area and which branch the delete button
     * runs.
     */
    private int isSelector;
    /**
     * Registered in onCreate for the updatebar, finish and error actions, and unregistered in
     * onDestroy.
     */
    public MyReceiver receiver = new MyReceiver();
    /**
     * Last download percentage taken from an updatebar broadcast, then re-read in the handler.
     */
    private int progress;
    private DownAdapter downadapter;

    private ListView downlistedview;
    private LinearLayout downfavor_center;
    private RelativeLayout downloadingrtl, downloadedrtl;
    private TextView downloadingnumtxt, downloadednumtxt, favornumtxt;
    private DownloadedAdapter downloadedAdapter;
    /**
     * True while the downloaded sublist is showing. The delete button uses it to choose between
     * songBeans and downloadlist.
     */
    public Boolean isDownloaded = false;
    private FavorAdapter favoradapter;
    /**
     * Built during field initialisation, before onCreate runs. Here it is used only to delete
     * stored records by download URL.
     */
    private FileService fileService = new FileService(this);
    /**
     * Written by MyAsyncTask on its worker thread and read in its onPostExecute. Only 1 counts as
     * a usable favourites list.
     */
    private int resultCode;
    String favorURL = MsmediaApplication.URL + "/favor/order/list";
    private RelativeLayout playlocaldisplayll;
    private RelativeLayout downfavor_rlt;
    private ProgressBar favorProgressbar;
    private PlaystateDatabase database;// 播放记录的数据库
    private ProgressDialog myDialog;

    private ImageView playlocal_play_pause, playlocal_voiceImg;
    /**
     * Whether the player bar treats local playback as running. It decides whether the play button
     * sends pause or resume, and whether an incoming call pauses playback.
     */
    private Boolean isPlaying = false;
    private MyProgressBroadCastReceiver playlocalreceiver;
    private TextView playlocal_runtime, playlocal_totaltime, playlocal_nameTxt;
    private SeekBar playlocal_progressBar;
    /**
     * Ends with a slash, so "downloaded/" and "decry/" can be appended directly.
     */
    private String SdCardPath;
    private String play_name;
    private ProgressDialog progressDialog;
    private String[] lrc_url;
    /**
     * Row position carried by the latest PlayTask, parsed from its third parameter.
     */
    private int id = 0;
    /**
     * Row whose decoded copy is loaded in the player, or -1 for none. Starting at -1 makes the
     * first tap always run the decode.
     */
    private int currentid = -1;
    /**
     * Defaults to 12 when the extra is missing. Only the value 11 is tested, in the
     * downloaded-list click.
     */
    private int fromWhere;

    private MyCompletionListner completionListner;// 本地音乐播放完成的广播接相器
    /**
     * Set only when a call paused playback, so that the end of the call resumes only what the call
     * stopped.
     */
    private boolean isPlayingPhone = false;
    /**
     * Music-stream volume saved when muting. A copy also goes to MsmediaApplication.currentVoice
     * so unmuting can restore it.
     */
    private int currentVoice;
    private boolean isTimeFirst = true;
    private ProgressDialog myDialog2;
    /**
     * Mirrors the mute icon. initView sets it when the stream volume is already 0 at start.
     */
    private boolean isSilence = false;

    /**
     * True while the player bar is shown. The downloading header then leaves a bottom margin of
     * the bar's height.
     */
    private boolean isLocalPlaying = false;
    /**
     * Path of the decoded copy now loaded. It is set on the PlayTask worker thread, or restored
     * from MsmediaApplication.localPlayPath in onResume. Completion and deletion delete the file
     * at this path.
     */
    private String currentPath;
    /**
     * The segment ID of the tapped favourite is appended before posting.
     */
    private String getInfoURL = MsmediaApplication.URL + "/segment/view/";
    private String getWifiURL = MsmediaApplication.URL + "/wifi/state";
    private String wifiOperateURL = MsmediaApplication.URL + "/wifi/remotecommand";
    private ImageView wifiImg;
    /**
     * Becomes true only when GetWifiStateAsyncTask returns 1. Until then taps on wifiImg do
     * nothing.
     */
    private boolean isWifiClickable = false;
    private AudioManager am;
    private MsmediaApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The activity adds itself to the application's activity list here and removes itself in
        // onDestroy.
        app = ((MsmediaApplication)getApplication());
        app.activities.add(this);

        setContentView(R.layout.downfavor);

        File sdcard = Environment.getExternalStorageDirectory();
        SdCardPath = sdcard.getPath() + "/LinkerData/download/";

        // 初始化播放记录数据库
        database = new PlaystateDatabase(this);
        // Must be read before the click listeners below use it.
        fromWhere = getIntent().getIntExtra("fromWhere", 12);

        // 广播接收事件
        IntentFilter filter = new IntentFilter();
        // Download progress, download completion and download error broadcasts all go to the same
        // MyReceiver.
        filter.addAction("android.intent.action.updatebar");
        filter.addAction("android.intent.action.finish");
        filter.addAction("android.intent.action.error");
        registerReceiver(receiver, filter);
        // The favourites list starts empty on every creation. The count below therefore shows zero
        // until MyAsyncTask succeeds.
        MsmediaApplication.favorBeanList.clear();
        // Binds every view and builds the adapters. It must run before any view field below is
        // touched.
        initView();
        playlocal_progressBar.setThumb(MsmediaApplication.context.getResources()
                .getDrawable(R.drawable.novellisten_seekbar_thumb));
        playlocal_progressBar.setThumbOffset(1);

        // initView already sets this adapter in favourites mode. In download mode this is the only
        // place the favourites list gets one.
        favorlst.setAdapter(favoradapter);

        playlocal_play_pause.setOnClickListener(new MyListener());
        playlocal_voiceImg.setOnClickListener(this);

        // 电话监听
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Kept in a field so onDestroy can pass the same instance with LISTEN_NONE.
        phoneStateListener = new MobliePhoneStateListener();
        telManager
                .listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        // seekbar监听事件
        playlocal_progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the thumb broadcasts its position and marks playback as running again.
                // It restores the now-playing name and path that onStartTrackingTouch cleared.
                if (MusicService.player != null) {

                    playlocal_progressBar.setProgress(seekBar.getProgress());

                }
                Intent intent = new Intent("cn.com.karl.seekBar");
                intent.putExtra("seekBarPosition", seekBar.getProgress());
                sendBroadcast(intent);
                playlocal_progressBar.setProgress(seekBar.getProgress());
                playlocal_play_pause.setImageResource(R.drawable.novellisten_play);

                MsmediaApplication.playingName = play_name;// 正在播放的名字
                MsmediaApplication.localPlayPath = currentPath;// 本地播放的地址

                isPlaying = true;

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                // Grabbing the thumb pauses MusicService and blanks the application's now-playing
                // state until the thumb is released.
                Intent intent = new Intent(DownFavorActivity.this, MusicService.class);
                intent.putExtra("play", "pause");
                intent.putExtra("url", currentPath);
                startService(intent);

                isPlaying = false;
                playlocal_play_pause.setImageResource(R.drawable.novellisten_pause);
                MsmediaApplication.playingName = "";
                MsmediaApplication.localPlayPath = "";
                MsmediaApplication.isLocalPlayNow = false;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only user drags seek the player. The progress receiver calls setProgress, which
                // arrives with fromUser false, so its updates never seek.
                if (fromUser) {
                    if (MusicService.player != null) {
                        MusicService.player.seekTo(seekBar.getProgress());
                    }

                }

            }
        });
        // 本地音乐播放完成的广播监听
        completionListner = new MyCompletionListner();
        IntentFilter filter1 = new IntentFilter("local_player_is_finish");
        registerReceiver(completionListner, filter1);

        // Counts are shown from the shared lists as they stand at creation. Handler message 2 and
        // the delete paths refresh them later.
        downloadingnumtxt.setText("正在下载(" + MsmediaApplication.downloadlist.size() + ")");
        downloadednumtxt.setText("已下载(" + MsmediaApplication.songBeans.size() + ")");
        favornumtxt.setText("共有" + MsmediaApplication.favorBeanList.size() + "个收藏");
        favortxt.setOnClickListener(this);
        backimg.setOnClickListener(this);
        deleteBtn.setOnClickListener(this);
        downloadingrtl.setOnClickListener(this);
        downloadedrtl.setOnClickListener(this);
        wifiImg.setOnClickListener(this);

        // Tapping a finished download loads it into the local player.
        downlistedview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url;
                String decryptionFilePath;

                // When another player owns playback (currentPlay not 3), the bar is shown and that
                // player is stopped first. Value 1 pauses MediaPlayService, and value 2 sends
                // RADIO_STOP to AACPlayerService.
                if (MsmediaApplication.currentPlay != 3) {

                    displayPlaylocal();
                    isLocalPlaying = true;

                    if (MsmediaApplication.currentPlay == 1) {
                        Intent sintent = new Intent();
                        sintent.setClass(DownFavorActivity.this, MediaPlayService.class);
                        sintent.putExtra("play", "pause");
                        sintent.putExtra("url", MsmediaApplication.novel_currentUrl);
                        startService(sintent);
                        // From caller 11 only the global playing flag is cleared. From any other
                        // caller the novel URL is emptied instead.
                        if (fromWhere==11) {
                            MsmediaApplication.isPlaying = false;
                        } else {
                            MsmediaApplication.novel_currentUrl="";
                        }
                    } else if(MsmediaApplication.currentPlay == 2) {
                        Intent mintent = new Intent();
                        mintent.setClass(DownFavorActivity.this, AACPlayerService.class);
                        mintent.putExtra("RADIO_MSG", MsmediaApplication.RADIO_STOP);
                        startService(mintent);
                    }
                } else {

                    // Local playback is already running and a different row was tapped.
                    // isLocalSame makes the progress receiver keep showing 00:00 while it stays
                    // true.
                    if (position!=currentid) {
                        Log.i(TAG, "进度条清零");
                        MsmediaApplication.isLocalSame = true;

                        playlocal_runtime.setText("00:00");
                        playlocal_totaltime.setText("00:00");
                    }
                }

                SongBean map = (SongBean) downlistedview.getAdapter().getItem(position);
                play_name = map.getName();

                if (play_name != null) {
                    playlocal_nameTxt.setText(play_name);
                    // The downloaded file is the source, and the decoded copy goes under decry/
                    // with a fixed prefix before the same name.
                    url = SdCardPath + "downloaded/" + play_name;


                    // Decoded copies are named after the downloaded file, so a copy left under
                    // decry/ by an earlier tap still holds the same song after rows are deleted.
                    decryptionFilePath = SdCardPath + "decry/ggghtfgtr" + play_name; // 本次播放完成后需删除该文件
                    // The position travels as text because the task takes only String parameters.
                    // doInBackground parses it back with Integer.valueOf.
                    String[] urlStrings = {url, decryptionFilePath, position + ""};
                    PlayTask task = new PlayTask();
                    task.execute(urlStrings);
                }

            }

        });


        favorlst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i(TAG, "onItemClick");
                Intent intent;

                // Guards the lookup below. The position is used directly as an index into the
                // shared favourites list.
                if (MsmediaApplication.favorBeanList != null && MsmediaApplication.favorBeanList.size() != 0) {

                    final FavorBean favorBean = MsmediaApplication.favorBeanList.get(position);
                    final String novelName = favorBean.getS_name();
                    final String segmentID = favorBean.getSegmentID();
                    final String s_picString = favorBean.getS_pic();
                    // Name and segment ID are stored globally before either branch, so later
                    // screens can read them.
                    MsmediaApplication.novelName = novelName;
                    MsmediaApplication.segmentID = segmentID;
                    String type = favorBean.getS_type();

                    // Type "1" opens the local play screen at once. Type "2" fetches segment
                    // details first. Any other type does nothing.
                    if (type.equals("1")) {
                        Log.i("playlist", "点播资讯");
                        // A play record is written only when uid is not "-1". The write runs on
                        // its own thread, away from the UI.
                        if (!MsmediaApplication.uid.equals("-1") && database != null) {
                            Thread thread = new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // 用户登录了
                                    long play_time = System.currentTimeMillis();
                                    String uid = MsmediaApplication.uid;
                                    // Keeps only the text after the last slash, for example
                                    // "a/b/c.jpg" becomes "c.jpg". Without a slash, lastIndexOf
                                    // gives -1 and the whole string is kept.
                                    int lastIndexOf = s_picString.lastIndexOf("/");
                                    String s_pic = s_picString.substring(lastIndexOf + 1);
                                    PlayListBean playListBean = new PlayListBean(uid, segmentID, novelName,
                                            s_pic, play_time);
                                    database.updatePlayList(playListBean);
                                }
                            });
                            thread.start();
                        }

                        intent = new Intent(DownFavorActivity.this, NovelPlayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("playType", RuntimeVariable.CurrentPlayType.LOCAL.getType());
                        intent.putExtras(bundle);
                        startActivity(intent);

                    } else if (type.equals("2")) {
                        // Details are fetched on a worker thread. GetPlayInfoAsyncTask opens the
                        // next screen only if the server knows the segment.
                        GetPlayInfoAsyncTask getPlayInfoAsyncTask = new GetPlayInfoAsyncTask();
                        getPlayInfoAsyncTask.execute(getInfoURL + segmentID);
                    }

                }
            }
        });
        // Changed and refreshed here, on the UI thread, where the adapter reads the list.
        // The head entry must have a "downstate" key. If it is "0", it is changed to 2 and
        // isDdContinue is set.
        if (MsmediaApplication.downloadlist.size() != 0
                && "0".equals(MsmediaApplication.downloadlist.get(0).get("downstate").toString())) {

            MsmediaApplication.isDdContinue = true;

            // Logged only. The head entry's progress is left as it was.
            Log.i(TAG, "is--progress:" + MsmediaApplication.downloadlist.get(0).get("progress"));
            MsmediaApplication.downloadlist.get(0).remove("downstate");
            MsmediaApplication.downloadlist.get(0).put("downstate", 2);
            downadapter.notifyDataSetChanged();
        }

        // 本地播放定时注册器
        playlocalreceiver = new MyProgressBroadCastReceiver();
        IntentFilter filter5 = new IntentFilter("cn.com.karl.progress");
        registerReceiver(playlocalreceiver, filter5);

    }

    /**
     * Copies url1 to url2 with each byte XORed with a fixed constant; for example 0x41 becomes
     * 0x53. Applying the same XOR twice gives back the original byte. It returns true when url2
     * already exists, without reading it, or when the whole source was copied. Any open, read or
     * write error is logged and gives false.
     */
    private boolean xorEn(String url1, String url2) {
        boolean isTurn = false;
        FileInputStream in = null;
        FileOutputStream out = null;
        File encryFile = new File(url1);
        File decryFile = new File(url2);

        // Both parent directories are created first, so opening the output stream does not fail on
        // a missing folder.
        if (!encryFile.getParentFile().exists()) {
            encryFile.getParentFile().mkdirs();
        }
        if (!decryFile.getParentFile().exists()) {
            decryFile.getParentFile().mkdirs();
        }
        // An existing copy is reused as it is. Repeated taps on the same name skip the transform.
        if (!decryFile.exists()) {
            isTurn = false;
            try {
                in = new FileInputStream(encryFile);
                out = new FileOutputStream(decryFile);
                if (in != null && out != null) {
                    // 将文件异或解密后存到解密目录下
                    byte[] buffer = new byte[1024];
                    // Reads up to 1024 bytes at a time and transforms and writes only the count
                    // actually read, so a short final block is not padded.
                    while (true) {
                        int temp = in.read(buffer);
                        if (temp == -1) {
                            break;
                        }
                        for (int j = 0; j < temp; j++) {
                            buffer[j] = (byte) (buffer[j] ^ 0x12);
                        }
                        out.write(buffer, 0, temp);
                    }
                    // Set only after the loop reaches end of file. An exception part-way leaves it
                    // false.
                    isTurn = true;
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "exception", e);
            } catch (IOException e) {
                Log.e(TAG, "exception", e);
            } finally {
                // Output is closed before input, each in its own try, so a failure closing one
                // still lets the other close.
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "exception", e);
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "exception", e);
                }
            }
            return isTurn;
        } else {
            return true;
        }
    }

    /**
     * Binds views, reads the volume and builds the three adapters over the application's shared
     * lists. It then sets up download mode or favourites mode from the isSelector extra, which
     * defaults to 1.
     */
    private void initView() {
        playlocaldisplayll = (RelativeLayout) findViewById(R.id.playlocaldisplayll);
        playlocal_runtime = (TextView) findViewById(R.id.playlocal_runtime);
        playlocal_totaltime = (TextView) findViewById(R.id.playlocal_totaltime);
        playlocal_play_pause = (ImageView) findViewById(R.id.playlocal_play_pause);
        playlocal_voiceImg = (ImageView) findViewById(R.id.playlocal_voiceImg);
        playlocal_progressBar = (SeekBar) findViewById(R.id.playlocal_progressBar);
        playlocal_nameTxt = (TextView) findViewById(R.id.playlocal_nameTxt);
        favorProgressbar = (ProgressBar) findViewById(R.id.favorProgressbar);

        wifiImg = (ImageView)findViewById(R.id.favor_wifi_Img);

        am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // A stream already at volume 0 starts in the muted state. MsmediaApplication.currentVoice
        // is not written here, so a later unmute may fall back to level 4.
        currentVoice = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVoice==0) {
            playlocal_voiceImg.setImageResource(R.drawable.silence);
            isSilence = true;
        }

        download = (FrameLayout) findViewById(R.id.downloadfl);
        favor = (LinearLayout) findViewById(R.id.favorll);
        downloadtxt = (TextView) findViewById(R.id.downloadtxt);
        favortxt = (TextView) findViewById(R.id.favortxt);
        downloadlst = (ListView) findViewById(R.id.downlistview);
        favorlst = (ListView) findViewById(R.id.favorlistview);
        backimg = (ImageView) findViewById(R.id.backimg);
        deleteBtn = (Button) findViewById(R.id.deletebtn);
        downfavor_center = (LinearLayout) findViewById(R.id.downfavor_center);

        downlistedview = (ListView) findViewById(R.id.downlistedview);
        downloadingrtl = (RelativeLayout) findViewById(R.id.downloadingrtl);
        downloadedrtl = (RelativeLayout) findViewById(R.id.downloadedrtl);
        downloadingnumtxt = (TextView) findViewById(R.id.downloadingnumtxt);
        downloadednumtxt = (TextView) findViewById(R.id.downloadednumtxt);
        favornumtxt = (TextView) findViewById(R.id.favornumtxt);
        downfavor_rlt = (RelativeLayout) findViewById(R.id.downfavor_rlt);

        // Height 60 is in raw pixels, because LayoutParams sizes are pixels.
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 60);

        downloadingrtl.setLayoutParams(params1);
        // The adapters get the same list objects that this screen and the handler later change.
        // Each change is followed by notifyDataSetChanged.
        downadapter = new DownAdapter(this, MsmediaApplication.downloadlist, idList2);
        downloadedAdapter = new DownloadedAdapter(this, MsmediaApplication.songBeans);
        favoradapter = new FavorAdapter(this, MsmediaApplication.favorBeanList, favorlst);

        // isSelector的值：0：显示下载 1：显示收藏
        isSelector = getIntent().getIntExtra("isSelector", 1);
        if (isSelector == 0) {
            download.setVisibility(View.VISIBLE);
            favor.setVisibility(View.GONE);
            downlistedview.setAdapter(downloadedAdapter);
            /** 正在下载 **/
            downloadlst.setAdapter(downadapter);
            downloadtxt.setVisibility(View.VISIBLE);
            favortxt.setVisibility(View.GONE);

        } else if (isSelector == 1) {
            download.setVisibility(View.GONE);
            favor.setVisibility(View.VISIBLE);
            favorlst.setAdapter(favoradapter);

            favorProgressbar.setVisibility(View.VISIBLE);

            downloadtxt.setVisibility(View.GONE);
            favortxt.setVisibility(View.VISIBLE);
            // 收藏列表
            MyAsyncTask favorTask = new MyAsyncTask();
            favorTask.execute(favorURL);
            new GetWifiStateAsyncTask().execute(getWifiURL);

        }

    }

    // 已下载
    private void showDownloadedList() {
        // Same layout as the downloadedrtl click in onClick. The downloaded header goes 2 px below
        // the downloading header, and the downloaded list replaces the in-progress one.
        downloadedAdapter.notifyDataSetChanged();
        downlistedview.setVisibility(View.VISIBLE);
        downloadlst.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 60);
        params2.addRule(RelativeLayout.BELOW, R.id.downloadingrtl);
        params2.topMargin = 2;
        downloadedrtl.setLayoutParams(params2);
        isDownloaded = true;

    }

    // 正在下载
    private void showDownloadingList() {
        // Pins the downloaded header to the bottom with no margin. Unlike the downloadingrtl
        // click, it leaves no room for the player bar. onResume calls it only when local playback
        // is off.
        downloadlst.setVisibility(View.VISIBLE);
        downlistedview.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 60);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        downloadedrtl.setLayoutParams(params1);
        isDownloaded = false;

    }

    /**
     * Takes {source path, decoded path, row position}. doInBackground decodes only for a row other
     * than the one loaded. onPostExecute starts MusicService, or sends "replaying" for the same
     * row. A progress dialog covers the wait.
     */
    class PlayTask extends AsyncTask<String, Void, Boolean> {
        String filePath1 = null;
        String filePath2 = null;

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isReady = false;
            filePath1 = params[0];
            filePath2 = params[1];
            // currentPath changes before the decode runs, so it holds the new path even when the
            // decode fails.
            currentPath = filePath2;
            id = Integer.valueOf(params[2]);

            // Tapping the loaded row again skips the transform and assumes its decoded copy still
            // exists.
            if (id != currentid) {
                Log.i(TAG, "filePath1 = " + filePath1);
                Log.i(TAG, "filePath2 = " + filePath2);
                // 从加密目录将文件解密到解密目录
                isReady = xorEn(filePath1, filePath2);

            } else {
                isReady = true;
            }
            return isReady;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(DownFavorActivity.this, null,
                    "正在缓冲数据");
            // Cancelable only lets the user dismiss the dialog. Nothing here cancels the task, so
            // onPostExecute still runs.
            progressDialog.setCancelable(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (result) {
                // The song's time data is read from the decoded file only when none is stored yet.
                // onResume uses its time for the total label.
                if (MsmediaApplication.currentSongBean==null) {
                    MusicList music=new MusicList(DownFavorActivity.this);
                    MsmediaApplication.currentSongBean = music.getTotalTime(filePath2);
                }

                // 正在播放的名称
                MsmediaApplication.playingName = play_name;
                // 本地播放的地址
                MsmediaApplication.localPlayPath = currentPath;
                // currentPlay 3 marks playback started from this screen. The click listener,
                // onResume and the delete handler all test for it.
                MsmediaApplication.isLocalPlayNow = true;
                MsmediaApplication.currentPlay = 3;

                // Same row while the player is running: send "replaying" instead of a fresh
                // "play". Because of the short-circuit &&, MusicService.player is read only when
                // the ids match and a player exists.
                if (id == currentid&&MusicService.player != null&&MusicService.player.isPlaying()) {

                    Intent intent = new Intent(DownFavorActivity.this, MusicService.class);
                    intent.putExtra("play", "replaying");
                    intent.putExtra("url", currentPath);
                    startService(intent);
                    // Clearing isPlaying means the next tap on the play button sends "playing"
                    // rather than "pause".
                    isPlaying = false;
                } else {
                    // A new row, or a stopped player, gets a fresh "play" command. currentid is
                    // updated only here, so a failed decode leaves the loaded row unchanged.
                    playlocal_play_pause.setImageResource(R.drawable.novellisten_play);
                    Intent intent = new Intent(DownFavorActivity.this, MusicService.class);
                    intent.putExtra("play", "play");
                    intent.putExtra("url", currentPath);
                    startService(intent);
                    currentid = id;
                }
            } else {
                // On a failed decode only a toast appears. The player state and currentid stay as
                // they were.
                Toast.makeText(DownFavorActivity.this, "音频加载失败", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onCancelled() {
            // Only dismisses the dialog. No playback state was changed before onPostExecute, so
            // there is nothing to undo.
            super.onCancelled();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Dispatches on the clicked view's id. The whole switch is wrapped so any exception is logged
     * at info level and the click simply ends.
     */
    @Override
    public void onClick(View v) {
        try {

            switch (v.getId()) {
                case R.id.favor_wifi_Img:
                    // Ignored until the Wi-Fi state query has returned 1.
                    if (isWifiClickable) {
                        new WifiOperateAsyncTask().execute(wifiOperateURL);
                    }
                    break;
                case R.id.playlocal_voiceImg:

                    // Unmuting restores the saved application volume, or level 4 when the saved
                    // value is 0, as after starting muted. Muting saves the current level first
                    // and then sets 0.
                    if (isSilence) {

                        if (MsmediaApplication.currentVoice==0) {
                            am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        }else {
                            am.setStreamVolume(AudioManager.STREAM_MUSIC, MsmediaApplication.currentVoice, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        }


                        playlocal_voiceImg.setImageResource(R.drawable.novellisten_voice);
                        isSilence = false;
                    } else {

                        currentVoice = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                        MsmediaApplication.currentVoice=currentVoice;
                        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        playlocal_voiceImg.setImageResource(R.drawable.silence);
                        isSilence = true;
                    }
                    break;
                case R.id.backimg:
                    finish();
                    break;
                // Shows the in-progress list. When the player bar is visible, the downloaded
                // header is lifted by the bar's measured height so the two do not overlap.
                case R.id.downloadingrtl:
                    downloadlst.setVisibility(View.VISIBLE);
                    downlistedview.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, 60);
                    int height = GetParams.getViewHeight(playlocaldisplayll);
                    Log.i(TAG, "playlocaldisplayll:" + height);
                    params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    Log.i(TAG, "isplaying:" + isLocalPlaying);
                    if (isLocalPlaying) {
                        params1.bottomMargin = height;
                    }

                    downloadedrtl.setLayoutParams(params1);
                    isDownloaded = false;
                    break;
                case R.id.downloadedrtl:
                    downloadedAdapter.notifyDataSetChanged();
                    downlistedview.setVisibility(View.VISIBLE);
                    downloadlst.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, 60);
                    params2.addRule(RelativeLayout.BELOW, R.id.downloadingrtl);
                    params2.topMargin = 2;
                    downloadedrtl.setLayoutParams(params2);
                    isDownloaded = true;


                    break;

                // Deletes the checked rows of whichever list is showing: downloaded files,
                // in-progress downloads, or favourites on the server.
                case R.id.deletebtn:
                    if (isSelector == 0) {
                        if (isDownloaded) {

                            if (downloadedAdapter.idList.size() != 0) {
                                Log.i("选中的要删除个数", downloadedAdapter.idList.size() + "");

                                // While local playback is active (currentPlay 3), a selection that
                                // holds the row loaded for playback deletes nothing, with a message.
                                if (downloadedAdapter.idList.contains(currentid)
                                        && MsmediaApplication.currentPlay == 3) {
                                    // Returns before any file or list is touched.
                                    RomoteFileLoader.showMsg(this, "请您停掉播放再删除！");
                                    return;
                                }

                                // Each deleted position is overwritten with this one placeholder
                                // during the loop, so the positions still to visit stay valid.
                                // Entries equal to it are removed afterwards.
                                SongBean item = new SongBean();
                                // Selected rows above the loaded one, by which it moves up.
                                int movedUp = 0;

                                // For example, with songBeans [A,B,C,D], selection {1,3} and
                                // currentid 2: movedUp ends at 1, B and D become the placeholder,
                                // the list becomes [A,C], and currentid becomes 1, still pointing
                                // at C.
                                for (int idx = 0; idx < downloadedAdapter.idList.size(); idx++) {

                                    int j = downloadedAdapter.idList.get(idx);
                                    Log.i("下面确定删除 in·····", j + "");
                                    if (j < currentid) {
                                        movedUp++;
                                    }

                                    // The row being deleted is the one loaded for playback. The
                                    // player bar is reset and the decoded copy at currentPath is
                                    // removed along with the encrypted download.
                                    if (j==currentid) {
                                        hidePlaylocal();
                                        isLocalPlaying = false;
                                        currentid = -1;
                                        playlocal_runtime.setText("00:00");
                                        playlocal_totaltime.setText("00:00");
                                        MsmediaApplication.playingName = "";
                                        MsmediaApplication.localPlayPath = "";
                                        MsmediaApplication.currentPlay = 0;
                                        File file = new File(currentPath);
                                        if (file!=null) {
                                            file.delete();
                                        }

                                    }

                                    // The name is read before the entry is overwritten. The folder
                                    // is the same downloaded/ folder that SdCardPath leads to.
                                    String nameString = MsmediaApplication.songBeans.get(j).getName();
                                    Log.i("要删除的文件名", nameString);
                                    File file = new File(Environment.getExternalStorageDirectory()
                                            .getPath()
                                            + "/LinkerData/download/downloaded/"
                                            + nameString);
                                    file.delete();
                                    MsmediaApplication.songBeans.set(j, item);

                                }
                                // A loaded row that stays keeps its place as currentid.
                                if (currentid != -1) {
                                    currentid -= movedUp;
                                }
                                Iterator<SongBean> it = MsmediaApplication.songBeans.iterator();
                                while (it.hasNext()) {
                                    SongBean ss = it.next();
                                    if (ss.equals(item)) {
                                        it.remove();
                                    }
                                }


                                RomoteFileLoader.showMsg(this, "删除成功");
                                downloadednumtxt.setText("已下载("
                                        + MsmediaApplication.songBeans.size() + ")");
                                downloadedAdapter.idList.clear();
                                downloadedAdapter.notifyDataSetChanged();
                            } else {
                                RomoteFileLoader.showMsg(this,
                                        "您没有选中任何记录！");
                            }

                        } else {
                            // Rows are removed from the shared downloadlist directly, except row
                            // 0, which is handed to DownloadService.
                            if (idList2.size() != 0) {
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                String strurl = null;
                                boolean isDelete = false;
                                List<String> urlList = new ArrayList<String>();
                                int pastone=-1;
                                // Rows already removed from downloadlist, by which the later
                                // positions have moved up. The positions are taken in order.
                                int removedNum = 0;
                                // Ascending order keeps the removedNum offset correct. For
                                // example, [H,A,B,C] with selection {3,1} removes index 1 (A) and
                                // then index 3-1=2 (C), which leaves [H,B].
                                Collections.sort(idList2);
                                int position;
                                for (Integer in : idList2) {
                                    Log.i("下面确定删除 in·····", in + "");
                                    position = in;
                                    // Row 0 is the download in progress. It stays in the list
                                    // here. The service gets DELETEDOWNLOAD_MSG with its position
                                    // and URL, and isSendbroadcast 1 makes MyReceiver abort later
                                    // updatebar broadcasts. Its URL is queued so the record can be
                                    // deleted below.
                                    if (position == 0) {
                                        MsmediaApplication.isSendbroadcast = 1;
                                        MsmediaApplication.isStop = true;

                                        isDelete = true;

                                        map = MsmediaApplication.downloadlist.get(position);
                                        map.get("name").toString();
                                        strurl = map.get("strurl").toString();
                                        urlList.add(strurl);
                                        Intent intent = new Intent();
                                        intent.setClass(DownFavorActivity.this, DownloadService.class);

                                        intent.putExtra("MSG", MsmediaApplication.DELETEDOWNLOAD_MSG);
                                        intent.putExtra("position", in);
                                        intent.putExtra("strurl", strurl);
                                        startService(intent);
                                    } else {
                                        Log.i(TAG, "MainDateBean.downloadlist.size():" + MsmediaApplication.downloadlist.size());
                                        Log.i(TAG, "i:" + position);
                                        Log.i(TAG, "idList2.get(0):" + String.valueOf(idList2.get(0)));
                                        Log.i(TAG, "pastone:" + pastone);
                                        Log.i(TAG, "i - pastone:" + (position - pastone));


                                        MsmediaApplication.downloadlist.remove(position - removedNum);
                                        removedNum++;
                                    }
                                    pastone=position;

                                }

                                RomoteFileLoader.showMsg(this, "删除成功");
                                idList2.clear();
                                downadapter.notifyDataSetChanged();

                                // If the head row was handed to the service, it is still in
                                // downloadlist, so one is subtracted from the shown count.
                                if (isDelete) {
                                    downloadingnumtxt.setText("正在下载("
                                            + (MsmediaApplication.downloadlist.size() - 1) + ")");
                                } else {
                                    downloadingnumtxt.setText("正在下载("
                                            + MsmediaApplication.downloadlist.size() + ")");
                                }
                                // Stored records are deleted only for the head row's URL, after
                                // the list and the counts have been updated.
                                for (int i2 = 0; i2 < urlList.size(); i2++) {
                                    Log.i("remove", "删除对应数据库信息");
                                    fileService.delete(urlList.get(i2).toString());
                                }

                            } else {
                                RomoteFileLoader.showMsg(this,
                                        "您没有选中任何记录！");
                            }

                        }
                    }
                    // A separate check from the download branch above. isSelector can only hold
                    // one value, so at most one branch does any work.
                    if (isSelector == 1) {

                        if (favoradapter.idList.size() == 0) {
                            RomoteFileLoader.showMsg(this,
                                    "您没有选中任何记录！");
                            return;
                        }

                        // Highest position first, so that removing one favourite leaves the
                        // positions still to go in place.
                        final List<Integer> selected = new ArrayList<Integer>(favoradapter.idList);
                        // The selection is copied on the UI thread, so the worker never reads the
                        // adapter's own list while it may change.
                        Collections.sort(selected, Collections.reverseOrder());
                        final List<Integer> removed = new ArrayList<Integer>();
                        // The posts run off the UI thread; each answer is shown on it.
                        new Thread() {
                            public void run() {
                                FavorBean favorBean = new FavorBean();

                                for (Integer in : selected) {
                                    Log.i("下面确定删除 in·····", in + "");
                                    int position = in;
                                    // The worker only reads favorBeanList by position. Nothing
                                    // changes it until the final runnable, so positions stay valid
                                    // for every post.
                                    favorBean = MsmediaApplication.favorBeanList.get(position);
                                    String segmentID = favorBean.getSegmentID();
                                    String favorURL =  MsmediaApplication.URL + "/favor/dele/"+segmentID;
                                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                                    BasicNameValuePair token = new BasicNameValuePair("token", MsmediaApplication.getToken());
                                    BasicNameValuePair secretKey = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
                                    params.add(token);

                                    HttpPostClient putClient = new HttpPostClient();
                                    // The params list is built but unused. The post sends the
                                    // token and secret-key pairs directly.
                                    String jsondata = putClient.post(favorURL, token,secretKey);
                                    Log.i("favor", "connectstate: " + RuntimeVariable.connectionStates);

                                    // A null response shows no message and keeps the entry.
                                    if (jsondata == null) {
                                        Log.i("favor", "null");
                                    } else {
                                        Log.i("favor", jsondata);
                                        int result = parseFavorJsondata(jsondata);
                                        // ret 1 means the server removed the favorite. Only then is the
                                        // local entry dropped, below, with the list's refresh.
                                        final String answer;
                                        if (result == 1) {

                                            answer = "取消收藏成功";
                                            removed.add(position);
                                        } else {
                                            answer = "您没有收藏过这个资讯";
                                        }
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                RomoteFileLoader.showMsg(DownFavorActivity.this, answer);
                                            }
                                        });
                                    }
                                }
                                // removed keeps the descending order of selected, so each
                                // remove(int) leaves the lower indexes valid. For example, {4,1}
                                // removes index 4 and then index 1. The loop variable is an int,
                                // so the index overload of remove is called, not the object one.
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The list changes only here, together with its refresh.
                                        for (int position : removed) {
                                            MsmediaApplication.favorBeanList.remove(position);
                                        }
                                        favornumtxt.setText("共有" + MsmediaApplication.favorBeanList.size() + "个收藏");
                                        favoradapter.idList.clear();
                                        favoradapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }.start();
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            Log.i(TAG, "" + e);
        }

    }

    /**
     * Returns the integer under "ret", or 0 when the text is not JSON or has no "ret", because
     * getInt then throws JSONException. The favourites deletion and both Wi-Fi tasks use it.
     */
    protected int parseFavorJsondata(String jsondata) {
        JSONObject jsonObject;
        int ret = 0;
        try {
            jsonObject = new JSONObject(jsondata);
            ret = jsonObject.getInt("ret");

        } catch (JSONException e) {
            Log.e(TAG, "json parse error", e);
        }
        return ret;
    }

    /**
     * 刷新收藏列表
     */
    private class MyAsyncTask extends AsyncTask<String, Integer, Integer> {

        /**
         * Returns 0 when connectionStates is nonzero after the post, -1 for a null body and 1
         * otherwise. The parse outcome goes to resultCode, and onPostExecute accepts the list only
         * when that is 1.
         */
        @Override
        protected Integer doInBackground(String... url) {
            Integer result = 1;
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            BasicNameValuePair token = new BasicNameValuePair("token", MsmediaApplication.getToken());
            BasicNameValuePair secretKey = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
            params.add(token);

            HttpPostClient putClient = new HttpPostClient();
            String jsondata = putClient.post(url[0], token,secretKey);
            Log.i("favor", "connectstate: " + RuntimeVariable.connectionStates);

            // The connection state is checked before the body, so a nonzero state means failure
            // even when some text came back.
            if (RuntimeVariable.connectionStates != 0) {
                return 0;
            }
            if (jsondata == null) {
                Log.i("favor", "null");
                return -1;
            } else {
                Log.i(TAG, "favor-jsondata" + ":" + jsondata);
                resultCode = new JsonParser().parseJsondata(jsondata, 1);
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // The spinner is hidden on every outcome. The three failure paths show the same
            // message.
            favorProgressbar.setVisibility(View.GONE);
            if (result.intValue() == 0) {
                RomoteFileLoader.showMsg(DownFavorActivity.this, "收藏列表获取失败");
                isTimeFirst = true;
            } else if (result.intValue() == -1) {
                RomoteFileLoader.showMsg(DownFavorActivity.this, "收藏列表获取失败");
                isTimeFirst = true;
            } else {
                if (resultCode != 1) {
                    RomoteFileLoader.showMsg(DownFavorActivity.this, "收藏列表获取失败");
                    isTimeFirst = true;
                } else {
                    isTimeFirst = false;

                    // The adapter is refreshed and the count label rewritten only on a full
                    // success.
                    favoradapter.notifyDataSetChanged();
                    favornumtxt.setText("共有" + MsmediaApplication.favorBeanList.size() + "个收藏");
                }
            }

        }
    }

    /**
     * 获取播放路径
     */
    private class GetPlayInfoAsyncTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... strURL) {
            // Result codes are 0 for a network state error, -1 for no body, 1 when the parser
            // returned 1 and 2 otherwise. Only 1 goes on to open a screen.
            String jsonDate = null;
            Integer integer = 0;
            String url = strURL[0];
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            BasicNameValuePair token = new BasicNameValuePair("token", MsmediaApplication.getToken());
            BasicNameValuePair secretKey = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
            params.add(token);

            HttpPostClient putClient = new HttpPostClient();
            jsonDate = putClient.post(url, token, secretKey);
            if (RuntimeVariable.connectionStates != 0) {
                integer = 0;
            } else {
                if (jsonDate != null) {
                    Log.i("jsondata--item", jsonDate + "");

                    int parseJsondata = new JsonParser().parseJsondata(jsonDate, 5);
                    if (parseJsondata==1) {
                        integer = 1;
                    } else {
                        integer = 2;
                    }

                } else {
                    integer = -1;
                }

            }
            return integer;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (myDialog != null && myDialog.isShowing()) {
                myDialog.dismiss();
            }
            switch (result) {
                case -1:
                case 0:
                case 2:
                    RomoteFileLoader.showMsg(DownFavorActivity.this, "该资讯不存在");
                    break;
                case 1:
                    Intent intent = new Intent(DownFavorActivity.this, NovelListen3Activity.class);
                    // The address is compared with the literal text "null", which the JSON can
                    // hold when the field is empty. The address is appended to the base URL to
                    // make html_url.
                    if (MsmediaApplication.favorBean.getS_addr().equals("null")) {
                        RomoteFileLoader.showMsg(DownFavorActivity.this, "该资讯不存在");
                        return;
                    }
                    String html_url = MsmediaApplication.URL + MsmediaApplication.favorBean.getS_addr();
                    Bundle bundle2 = new Bundle();
                    Log.i(TAG, "html_url--" + html_url);
                    bundle2.putString("html_url", html_url);
                    bundle2.putString("novelName", MsmediaApplication.favorBean.getS_name());
                    bundle2.putString("segmentID", MsmediaApplication.favorBean.getSegmentID());
                    intent.putExtras(bundle2);
                    startActivity(intent);
                    break;

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown before the request starts. onPostExecute dismisses it on every outcome, and
            // the user can cancel it before that.
            myDialog = ProgressDialog.show(DownFavorActivity.this, null,
                    "正在加载数据,请稍候", true);
            myDialog.setCancelable(true);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // No-op. doInBackground never publishes progress.
            super.onProgressUpdate(values);

        }

    }

    // 转换时分秒
    public static String toTime(int time) {

        // Converts milliseconds to "mm:ss". Hours are computed but not shown, so minutes wrap at
        // 60. For example, 3,725,000 ms is 3725 s, 62 min and 1 h, which gives "02:05".
        int second = time / 1000;
        int minute = second / 60;
        int hour = minute / 60;
        second = second % 60;
        minute = minute % 60;
        return String.format("%02d:%02d", minute, second);
    }


    @Override
    protected void onPause() {

        // These lifecycle callbacks only log and call through to the superclass.
        Log.i(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart");


        super.onStart();

    }

    // 收到广播后执行UI界面变化
    public class MyReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread. Progress and finish events are passed to the handler as
         * messages 1 and 2. An error refreshes the in-progress list and broadcasts a
         * download-again request.
         */
        @Override
        public void onReceive(Context context, final Intent intent) {

            if ("android.intent.action.finish".equals(intent.getAction())) {
                handler.sendEmptyMessage(2);

            } else if ("android.intent.action.updatebar".equals(intent
                    .getAction())) {
                // Progress is forwarded only while isSendbroadcast is 0. At 1, set when the head
                // download is deleted, the broadcast is aborted instead. Other values do nothing.
                if (MsmediaApplication.isSendbroadcast == 0) {
                    Bundle bundle = intent.getExtras();
                    progress = bundle.getInt("progress");
                    // The row ID arrives as a long and is narrowed to int before being put into
                    // the message.
                    int rowid = (int) bundle.getLong("rowId");
                    Message message = new Message();
                    Bundle data = new Bundle();
                    data.putInt("progress", progress);
                    data.putInt("rowid", rowid);
                    message.setData(data);
                    message.what = 1;
                    handler.sendMessage(message);
                } else if (MsmediaApplication.isSendbroadcast == 1) {
                    Log.i("broad", "广播中断");
                    abortBroadcast();
                }
            } else if ("android.intent.action.error".equals(intent.getAction())) {

                downadapter.notifyDataSetChanged();
                Intent intent_downloadagain = new Intent(
                        "android.intent.action.downloadagain");
                sendBroadcast(intent_downloadagain);

            }
        }

    }

    /**
     * Every message updates the shared lists and adapters on the main thread. Case 1 writes the
     * progress into the head entry of downloadlist, case 2 refreshes both counts and lists, and
     * case -1 shows the error string.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    progress = msg.getData().getInt("progress");
                    int rowid = msg.getData().getInt("rowid");
                    // Guards against an empty list, for example after the head row was deleted,
                    // before reading index 0.
                    if (MsmediaApplication.downloadlist.size() != 0) {
                        HashMap<String, Object> map = MsmediaApplication.downloadlist.get(0);
                        map.remove("progress");
                        map.put("progress", progress);
                        String strurl = map.get("name").toString();
                    }
                    downadapter.notifyDataSetChanged();
                    break;
                case 2:
                    downloadingnumtxt.setText("正在下载(" + MsmediaApplication.downloadlist.size()
                            + ")");
                    downloadednumtxt.setText("已下载(" + MsmediaApplication.songBeans.size() + ")");

                    downloadedAdapter.notifyDataSetChanged();
                    downadapter.notifyDataSetChanged();
                    break;
                case -1:

                    RomoteFileLoader.showMsg(DownFavorActivity.this, getResources()
                            .getString(R.string.error));
                    break;
            }
        }
    };


    // 显示播放控制
    private void displayPlaylocal() {
        // Shows the player bar and places the downloaded list under its header. The list gets a
        // bottom margin equal to the bar height that GetParams reports, so its last rows are not
        // covered.
        playlocaldisplayll.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        int height = GetParams.getViewHeight(playlocaldisplayll);
        Log.i(TAG, "playlocaldisplayll:" + height);

        params1.addRule(RelativeLayout.BELOW, R.id.downloadedrtl);
        params1.bottomMargin = height;

        downlistedview.setLayoutParams(params1);

    }

    // 隐藏播放控制
    private void hidePlaylocal() {
        // Hides the bar and resets the downloaded list to the same placement with no bottom
        // margin.
        playlocaldisplayll.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params1.addRule(RelativeLayout.BELOW, R.id.downloadedrtl);
        params1.bottomMargin = 0;

        downlistedview.setLayoutParams(params1);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the first press of Back finishes the screen. Repeat events from holding the key go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    // 播放完成
    private class MyCompletionListner extends BroadcastReceiver {

        /**
         * Handles "local_player_is_finish": resets the bar and timers, sets currentid to -1 so the
         * next tap decodes again, and deletes the decoded copy at currentPath. A decoded copy
         * therefore lasts for only one playback.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            playlocal_play_pause.setImageResource(R.drawable.novellisten_pause);
            isPlaying = false;
            playlocal_progressBar.setProgress(0);

            hidePlaylocal();
            isLocalPlaying = false;
            currentid = -1;
            playlocal_runtime.setText("00:00");
            playlocal_totaltime.setText("00:00");
            MsmediaApplication.playingName = "";
            MsmediaApplication.currentPlay = 0;
            File file = new File(currentPath);
            if (file!=null) {
                file.delete();
            }

        }

    }


    // 本地计时器
    private class MyProgressBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Both extras default to 0. The percentage is position times 100 over total; for
            // example, 30,000 of 120,000 gives 25.
            int position = intent.getIntExtra("position", 0);
            int total = intent.getIntExtra("total", 0);
            int progress = position * 100 / total;
            // While isLocalSame is set, the labels keep showing 00:00 but the seek bar still
            // moves.
            if (MsmediaApplication.isLocalSame) {
                playlocal_runtime.setText("00:00");
                playlocal_totaltime.setText("00:00");
            } else {
                playlocal_runtime.setText(toTime(position));
                playlocal_totaltime.setText(toTime(total));
            }

            playlocal_progressBar.setProgress(progress);
            playlocal_progressBar.invalidate();

        }


    }

    // 电话监听
    private MobliePhoneStateListener phoneStateListener;

    /**
     * A ringing or active call pauses local playback only if it is running and remembers that in
     * isPlayingPhone. Returning to idle resumes it only when that flag is set.
     */
    private class MobliePhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    if (isPlayingPhone) {
                        Intent intent = new Intent(DownFavorActivity.this, MusicService.class);
                        intent.putExtra("play", "playing");
                        intent.putExtra("url", currentPath);
                        startService(intent);
                        MsmediaApplication.currentPlay = 3;
                        isPlaying = true;
                        playlocal_play_pause.setImageResource(R.drawable.novellisten_play);
                        isPlayingPhone = false;
                    }
                    // 电话结束
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (isPlaying) {
                        isPlayingPhone = true;
                        Intent intent = new Intent(DownFavorActivity.this, MusicService.class);
                        intent.putExtra("play", "pause");
                        intent.putExtra("url", currentPath);
                        // currentPlay goes to 0 while a call holds playback. It returns to 3 in
                        // the idle branch.
                        MsmediaApplication.currentPlay = 0;
                        startService(intent);
                        isPlaying = false;
                        playlocal_play_pause.setImageResource(R.drawable.novellisten_pause);
                    }
                    break;
            }
        }

    }


    private class MyListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Toggles local playback. Pause sends "pause" and clears the global now-playing state.
            // Resume sends "playing" rather than the "play" command that PlayTask uses for a new
            // track, and restores the name and path.
            if (v == playlocal_play_pause) {

                Log.i(TAG, " 是否正在播放 isPlaying ==" + String.valueOf(isPlaying));

                if (isPlaying) { // 暂停播放
                    Log.i(TAG, "isPlaying == true");

                    Intent intent = new Intent(DownFavorActivity.this, MusicService.class);
                    intent.putExtra("play", "pause");
                    intent.putExtra("url", currentPath);
                    MsmediaApplication.currentPlay = 0;
                    startService(intent);
                    isPlaying = false;
                    playlocal_play_pause.setImageResource(R.drawable.novellisten_pause);
                    MsmediaApplication.isLocalPlayNow = false;
                    MsmediaApplication.playingName = "";
                    MsmediaApplication.localPlayPath = "";
                } else {// 开始播放
                    Log.i(TAG, "isPlaying == false");

                    Intent intent = new Intent(DownFavorActivity.this, MusicService.class);
                    intent.putExtra("play", "playing");
                    intent.putExtra("url", currentPath);
                    MsmediaApplication.currentPlay = 3;
                    startService(intent);
                    isPlaying = true;
                    playlocal_play_pause.setImageResource(R.drawable.novellisten_play);
                    MsmediaApplication.isLocalPlayNow = true;
                    MsmediaApplication.playingName = play_name;
                    MsmediaApplication.localPlayPath = currentPath;

                }
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        // Another screen can set favorRefresh to ask for a fresh favourites fetch. The flag is
        // cleared at once, so the fetch runs once per request.
        if (RuntimeVariable.favorRefresh) {
            favorProgressbar.setVisibility(View.VISIBLE);
            MyAsyncTask favorTask = new MyAsyncTask();
            favorTask.execute(favorURL);

            RuntimeVariable.favorRefresh = false;
        }

        // When local playback is active, the bar, name, path and total time are restored from
        // application state and the downloaded list is shown. Otherwise the bar is hidden and the
        // in-progress list is shown. This runs after onCreate, so its layout applies on top of
        // initView's.
        if (MsmediaApplication.currentPlay == 3) {
            displayPlaylocal();
            isLocalPlaying = true;
            isPlaying = true;
            play_name = MsmediaApplication.playingName;
            currentPath = MsmediaApplication.localPlayPath;

            if (MsmediaApplication.currentSongBean != null) {
                Log.i(TAG, "totaltime:" + MsmediaApplication.currentSongBean.getTime());
                playlocal_totaltime.setText(toTime((int) MsmediaApplication.currentSongBean.getTime()));
                playlocal_nameTxt.setText(MsmediaApplication.playingName);
            }

            showDownloadedList();

        } else {
            hidePlaylocal();
            isLocalPlaying = false;
            isPlaying = false;
            showDownloadingList();
        }

    }

    @Override
    protected void onStop() {

        Log.i(TAG, "onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy");
        // Unregisters the three receivers registered in onCreate and stops phone-state callbacks,
        // then drops this activity from the application list after super.onDestroy.
        unregisterReceiver(playlocalreceiver);
        unregisterReceiver(receiver);
        unregisterReceiver(completionListner);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        super.onDestroy();

        if (app != null) {
            app.activities.remove(this);
        }
    }

    private class WifiOperateAsyncTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... strURL) {
            String jsonDate = null;
            Integer integer = 0;
            String url = strURL[0];
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            BasicNameValuePair token = new BasicNameValuePair("token", MsmediaApplication.getToken());
            BasicNameValuePair commandtype = new BasicNameValuePair("commandtype", "1");
            BasicNameValuePair sid = new BasicNameValuePair("sid", "");
            BasicNameValuePair addr = new BasicNameValuePair("addr", "");
            BasicNameValuePair secretKey = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);

            params.add(token);

            HttpPostClient putClient = new HttpPostClient();
            jsonDate = putClient.post(url, token, commandtype, sid, addr, secretKey);
            if (RuntimeVariable.connectionStates != 0) {
                integer = 0;
            } else {
                if (jsonDate != null) {
                    Log.i(TAG, "wifiOperate:" + jsonDate);

                    int code = parseFavorJsondata(jsonDate);

                    if (code==1) {
                        integer = 1;
                    } else {
                        integer = 2;
                    }

                } else {
                    integer = -1;
                }

            }
            return integer;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (myDialog2 != null
                    && myDialog2.isShowing()) {
                myDialog2.dismiss();
            }
            switch (result) {
                case -1:
                    RomoteFileLoader.showMsg(DownFavorActivity.this, "服务器没有响应，请稍后再试！");
                    break;
                case 0:
                    RomoteFileLoader.showMsg(DownFavorActivity.this, "网络错误，请稍后再试！");
                    break;
                case 1:
                    RomoteFileLoader.showMsg(DownFavorActivity.this, "同步操作成功!");
                    // After a successful sync the icon is hidden. Only initView runs the state
                    // query, so nothing on this screen shows it again.
                    wifiImg.setVisibility(View.GONE);
                    wifiImg.setImageResource(R.drawable.novel_scroll_wifi_nomal);

                    break;
                case 2:
                    RomoteFileLoader.showMsg(DownFavorActivity.this, "请求失败，请稍后再试！");
                    break;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            myDialog2 = ProgressDialog.show(DownFavorActivity.this, null,
                    "正在同步收藏列表到云端，请稍候...", true);
            myDialog2.setCancelable(true);

        }
    }
    private class GetWifiStateAsyncTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... strURL) {
            // Decides whether the Wi-Fi icon shows: "ret" 1 shows it and enables taps. A network
            // error, no body or any other "ret" hides it and disables taps.
            String jsonDate = null;
            Integer integer = 0;
            String url = strURL[0];
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            BasicNameValuePair token = new BasicNameValuePair("token", MsmediaApplication.getToken());
            BasicNameValuePair secretKey = new BasicNameValuePair("apiSecretKey", MsmediaApplication.apiSecretKey);
            params.add(token);

            HttpPostClient putClient = new HttpPostClient();
            jsonDate = putClient.post(url, token, secretKey);
            if (RuntimeVariable.connectionStates != 0) {
                integer = 0;
            } else {
                if (jsonDate != null) {
                    Log.i(TAG, "getWifijson:" + jsonDate);

                    int state = parseFavorJsondata(jsonDate);
                    if (state == 1) {
                        integer = 1;
                    } else {
                        integer = 2;
                    }

                } else {
                    integer = -1;
                }

            }
            return integer;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            switch (result) {
                case -1:
                case 0:
                case 2:
                    wifiImg.setVisibility(View.GONE);
                    isWifiClickable = false;
                    break;
                case 1:
                    wifiImg.setVisibility(View.VISIBLE);
                    wifiImg.setImageResource(R.drawable.novel_scroll_wifi_nomal);
                    isWifiClickable = true;
                    break;
            }
        }

    }
}

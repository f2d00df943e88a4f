/*
 * Drives a speaker remote-control screen made of command buttons, a volume bar and a tappable list
 * of fixed rows. onCreate binds the views and takes the current speaker from RuntimeVariable,
 * handing it to the WifiCommond instance. It then wires each button to onClick, which shows a
 * toast and dispatches to a small command method. The command methods that reach WifiCommond do so
 * only when device is non-null, so with no speaker the screen still toasts and updates its icons
 * but sends nothing. The list rows live in listItem, which the adapter and the row click handler
 * address by the same positions.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.solvitor.lplay.model.Device;
import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.adapter.WifiFileListAdapter;
import com.welmemex.msmedia.util.CollectionUtil;
import com.welmemex.msmedia.util.RomoteFileLoader;
import com.welmemex.msmedia.util.UpnpParam;
import com.welmemex.msmedia.view.WifiFileListViewItem;
import com.welmemex.msmedia.wifi.WifiCommond;

import java.util.ArrayList;

public class OapControlActivity extends Activity implements View.OnClickListener
{
    private final String TAG = this.getClass().getSimpleName();

    private ListView filelist;

    /**
     * Target of remote commands; stays null when RuntimeVariable has no current device, and then
     * every WifiCommond call in the command methods is skipped.
     */
    private Device device = null;

    private SeekBar volumeBar = null;

    /**
     * Rows of the file list in display order, so ListView position i is listItem.get(i). Each row
     * must hold a WifiFileListViewItem as child 0 and a Button as child 1, because
     * initWifiLocalList and the item click handler cast by those indexes.
     */
    private ArrayList<RelativeLayout> listItem = new ArrayList<RelativeLayout>();
    
    private ImageView backimg;
    
    private RelativeLayout layout_reomte;

    private RelativeLayout layout_local;
    
    /**
     * 0 means the play button shows the play icon and the next tap sends play; 1 means it shows
     * the pause icon and the next tap sends pause.
     */
    private int playstate = 0;
    
    /**
     * Tracks which on/off icon is shown; starts true and flips on every tap of button_wifi_onoff.
     */
    private boolean deviceStatus = true;
    
    private Button button_show_local_files;
    private Button button_show_remote_files;
    private Button button_volume_down;
    private Button button_volume_up;
    private Button button_wifi_setting;
    private Button button_prev_channel;
    private Button button_wifi_onoff;
    private Button button_prev_item;
    private Button button_wifi_play;
    private Button button_next_item;
    private Button button_next_channel;
    private Button button_wifi_second_buy;
    private Button button_random;
    private Button button_hot_play;
    private Button button_download;
    private Button button_favor;

    /**
     * Set in onCreate; onDestroy uses it to take this activity back out of app.activities.
     */
    private MsmediaApplication app;
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oap);
        
        app = (MsmediaApplication) getApplication();
        app.activities.add(this);
        // Commands go to the current speaker; none when the phone is the current device.
        if (RuntimeVariable.currentDevice != null)
            device = RuntimeVariable.currentDevice.getDevice();
        // Pushes the chosen device, possibly null, into the WifiCommond instance that the command
        // methods call later.
        WifiCommond.getInstance().setDevice(device);
        
        // initView must run first, because the onClick call and the listener setup below
        // dereference the fields it fills.
        initView();
        // Calls the handler directly to open on the remote tab: the remote layout becomes visible,
        // the local one hidden and the tab backgrounds set, before any click listener is attached.
        onClick(button_show_remote_files);

        // init the volume bar
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Maps the bar position to a 0..100 percentage with truncating integer math; with
                // max 15, progress 6 gives 600/15 = 40 and progress 1 gives 100/15 = 6. fromUser
                // is ignored, so every change is sent.
                int volume = (volumeBar.getProgress() * 100) / volumeBar.getMax();
                setVolume(volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        // Only a reading within 0..100 moves the bar. Without a speaker (or on a failed read)
        // get_volume returns -1, which leaves the bar at its layout default. The seek listener is already registered, so any setProgress here
        // also reaches setVolume.
        int volume = get_volume();
        if ((volume >= 0) && (volume <= 100))
        {
            volumeBar.setProgress(volume);
        }
        
        
        backimg.setOnClickListener(this);
        
        button_show_local_files.setOnClickListener(this);
        button_show_remote_files.setOnClickListener(this);
        button_volume_down.setOnClickListener(this);
        button_volume_up.setOnClickListener(this);
        button_wifi_setting.setOnClickListener(this);
        button_prev_channel.setOnClickListener(this);
        button_wifi_onoff.setOnClickListener(this);
        button_prev_item.setOnClickListener(this);
        button_wifi_play.setOnClickListener(this);
        button_next_item.setOnClickListener(this);
        button_next_channel.setOnClickListener(this);
        button_wifi_second_buy.setOnClickListener(this);
        button_random.setOnClickListener(this);
        button_hot_play.setOnClickListener(this);
        button_download.setOnClickListener(this);
        button_favor.setOnClickListener(this);

        initLoalListView();
    }

    /**
     * Fills listItem, styles every row, binds the rows to a WifiFileListAdapter and installs the
     * single-selection click handler. getData appends rows, so calling this twice would duplicate
     * the four fixed entries.
     */
    private void initLoalListView()
    {
        getData();

        showLocalFiles();
        initWifiLocalList();
        final WifiFileListAdapter flAdapter = new WifiFileListAdapter(listItem);

        filelist.setAdapter(flAdapter);
        filelist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        filelist.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The adapter remembers the selected position; -1 counts as no previous selection,
                // so nothing is restored on the first tap.
                int lastIndex = flAdapter.getIndex();
                final int index = position;
                // 删除上次的状态

                if (-1 != lastIndex)
                {
                    RelativeLayout rlLast = (RelativeLayout) flAdapter
                            .getView(lastIndex);

                    // Restores the previous row's zebra colour by index parity, the same rule
                    // initWifiLocalList uses: even rows get dfdeda and odd rows f0efea, so row 2
                    // goes back to dfdeda.
                    int color = 0;
                    if (lastIndex % 2 == 0)
                    {
                        color = R.color.dfdeda;
                    }
                    else
                    {
                        color = R.color.f0efea;
                    }
                    rlLast.setBackgroundColor(rlLast.getResources().getColor(
                            color));

                    Button imgLast = (Button) rlLast.getChildAt(1);
                    // The previous row's button is hidden with GONE, whereas initWifiLocalList
                    // starts every button as INVISIBLE.
                    imgLast.setVisibility(View.GONE);
                }

                // Records the new selection before highlighting, so the next tap knows which row
                // to restore.
                flAdapter.setIndex(position);
                RelativeLayout rl = (RelativeLayout) view;

                rl
                        .setBackgroundColor(rl.getResources().getColor(
                                R.color.fe9900));
                final Button img = (Button) rl.getChildAt(1);
                img.setVisibility(View.VISIBLE);
                
                // Each selection installs a fresh touch listener on this row's button, replacing
                // any earlier one. The captured index makes the messages 1-based: the third row
                // reports "key down3" and "key up3".
                img.setOnTouchListener(new View.OnTouchListener(){

                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        int action = event.getAction();
                        switch (action){
                        case MotionEvent.ACTION_DOWN:
                            RomoteFileLoader.showMsg(OapControlActivity.this, "key down" + (index+1));
                            break;
                            
                        case MotionEvent.ACTION_UP:
                            RomoteFileLoader.showMsg(OapControlActivity.this, "key up" + (index+1));
                            break;
                            
                        default:
                            break;
                        }
                        // Returning true consumes every touch event, so the button's own click
                        // handling never runs.
                        return true;
                    }
                    
                });
            }
        });
    }

    /**
     * Appends four fixed rows, each built as text view then Button; the rest of the class depends
     * on that child order.
     */
    private void getData()
    {
        //手动数据

        RelativeLayout r1 = new RelativeLayout(this);
        WifiFileListViewItem item1 = new WifiFileListViewItem(this);
        item1.setText("美丽之说");
        r1.addView(item1);
        Button im1 = new Button(this);
        r1.addView(im1);
        listItem.add(r1);

        RelativeLayout r2 = new RelativeLayout(this);
        WifiFileListViewItem item2 = new WifiFileListViewItem(this);
        item2.setText("晚间新闻");
        r2.addView(item2);

        Button im2 = new Button(this);
        r2.addView(im2);
        listItem.add(r2);

        RelativeLayout r3 = new RelativeLayout(this);
        WifiFileListViewItem item3 = new WifiFileListViewItem(this);
        item3.setText("华城新都");
        r3.addView(item3);
        Button im3 = new Button(this);
        r3.addView(im3);
        listItem.add(r3);

        RelativeLayout r4 = new RelativeLayout(this);
        WifiFileListViewItem item4 = new WifiFileListViewItem(this);
        item4.setText("武当之巅");
        r4.addView(item4);
        Button im4 = new Button(this);
        r4.addView(im4);
        listItem.add(r4);

    }

    /**
     * Delegates to the two-argument form with start index 0, then appends that list to listItem
     * after the fixed rows.
     */
    void showLocalFiles()
    {
        ArrayList<RelativeLayout> list = new ArrayList<RelativeLayout>();
        showLocalFiles(list, 0);
        listItem.addAll(list);
    }

    /**
     * Gives each row its zebra background, text padding, colour and size, and positions its Button
     * beside the text. Buttons start INVISIBLE until their row is selected. Nothing is styled when
     * the collection check fails.
     */
    private void initWifiLocalList()
    {
        if (CollectionUtil.isNotEmptyCollection(listItem))
        {
            for (int i = 0; i < listItem.size(); i++)
            {
                RelativeLayout rl = listItem.get(i);
                int color = 0;
                if (i % 2 == 0)
                {
                    color = R.color.dfdeda;
                }
                else
                {
                    color = R.color.f0efea;
                }

                rl.setBackgroundColor(getResources().getColor(color));

                WifiFileListViewItem v = (WifiFileListViewItem) rl.getChildAt(0);
                v.setPadding(50, 15, 20, 15);
                v.setTextColor(getResources().getColor(R.color.c_4d4d4d));
                v.setTextSize(16);

                Button img = (Button) rl.getChildAt(1);
                img.setBackgroundResource(R.drawable.del_local);
                img.setVisibility(View.INVISIBLE);

                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);

                // setMargins takes pixels, so the 320 and 6 offsets do not scale with screen
                // density.
                layoutParam.setMargins(320, 6, 0, 0);
                img.setLayoutParams(layoutParam);
            }
        }
    }

    /**
     * Builds a ShowLocalFiles request whose SongIndex is startIndex as a decimal string, so 0
     * becomes "0".
     */
    void showLocalFiles(ArrayList<RelativeLayout> list, int startIndex)
    {
        UpnpParam[] input = new UpnpParam[2];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "ShowLocalFiles";
        input[1] = new UpnpParam();
        input[1].name = "SongIndex";
        input[1].val = new String(String.valueOf(startIndex));
    }

    /**
     * Looks up every widget in R.layout.oap. findViewById returns null for an id missing from that
     * layout, and the later calls on that field would then throw.
     */
    private void initView()
    {
        volumeBar = (SeekBar) findViewById(R.id.volumebar);
        
        backimg = (ImageView) findViewById(R.id.backimg);
        
        button_show_local_files = (Button) findViewById(R.id.button_show_local_files);
        button_show_remote_files = (Button) findViewById(R.id.button_show_remote_files);
        button_volume_down = (Button) findViewById(R.id.button_volume_down);
        button_volume_up = (Button) findViewById(R.id.button_volume_up);
        button_wifi_setting = (Button) findViewById(R.id.button_wifi_setting);
        button_prev_channel = (Button) findViewById(R.id.button_prev_channel);
        button_wifi_onoff = (Button) findViewById(R.id.button_wifi_onoff);
        button_prev_item = (Button) findViewById(R.id.button_prev_item);
        button_wifi_play = (Button) findViewById(R.id.button_wifi_play);
        button_next_item = (Button) findViewById(R.id.button_next_item);
        button_next_channel = (Button) findViewById(R.id.button_next_channel);
        button_wifi_second_buy = (Button) findViewById(R.id.button_wifi_second_buy);
        button_random = (Button) findViewById(R.id.button_random);
        button_hot_play = (Button) findViewById(R.id.button_hot_play);
        button_download = (Button) findViewById(R.id.button_download);
        button_favor = (Button) findViewById(R.id.button_favor);
        
        
         
        filelist = (ListView) findViewById(R.id.filelist);
        
        layout_reomte  = (RelativeLayout) findViewById(R.id.layout_reomte);
        layout_local  = (RelativeLayout) findViewById(R.id.layout_local);
    }

    /**
     * The command methods below share one pattern: build a UpnpParam list naming the command, then
     * call the matching WifiCommond method only when a device is set.
     */
    private void next_channel()
    {
        UpnpParam[] input = new UpnpParam[1];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "NextChannel";
        if (device != null)
            WifiCommond.getInstance().next_channel();
    }

    private void prev_channel()
    {
        UpnpParam[] input = new UpnpParam[1];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "PreviousChannel";
        if (device != null)
            WifiCommond.getInstance().prev_channel();
    }

    private void next_item()
    {
        UpnpParam[] input = new UpnpParam[1];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "NextItem";
        if (device != null)
            WifiCommond.getInstance().next_item();
    }

    private void prev_item()
    {
        UpnpParam[] input = new UpnpParam[1];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "PreviousItem";
        if (device != null)
            WifiCommond.getInstance().prev_item();
    }

    private void show_local_files()
    {
        UpnpParam[] input = new UpnpParam[1];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "ShowLocalFiles";
        if (device != null)
            WifiCommond.getInstance().show_local_files();
    }

    private void play()
    {
        UpnpParam[] input = new UpnpParam[1];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "Play";
        if (device != null)
            WifiCommond.getInstance().play();
    }

    private void pause()
    {
        UpnpParam[] input = new UpnpParam[1];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "Pause";
        if (device != null)
            WifiCommond.getInstance().pause();
    }

    /**
     * Describes a relative change of 10 percent upward; the WifiCommond call itself takes no
     * amount.
     */
    private void volume_up()
    {
        UpnpParam[] input = new UpnpParam[3];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "VolumeChange";

        input[1] = new UpnpParam();
        input[1].name = "MoveDir";
        input[1].val = "+";

        input[2] = new UpnpParam();
        input[2].name = "Percentage";
        input[2].val = new String(String.valueOf(10));
        if (device != null)
            WifiCommond.getInstance().volume_up();
    }

    private void volume_down()
    {
        UpnpParam[] input = new UpnpParam[3];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "VolumeChange";

        input[1] = new UpnpParam();
        input[1].name = "MoveDir";
        input[1].val = "-";

        input[2] = new UpnpParam();
        input[2].name = "Percentage";
        input[2].val = "10";
        if (device != null)
            WifiCommond.getInstance().volume_down();
    }

    /**
     * Percentage is the decimal string of volume, so 40 becomes "40"; the WifiCommond call
     * receives the int directly.
     */
    private void setVolume(int volume)
    {
        UpnpParam[] input = new UpnpParam[2];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "Volume";

        input[1] = new UpnpParam();
        input[1].name = "Percentage";
        input[1].val = new String(String.valueOf(volume));
        if (device != null)
            WifiCommond.getInstance().setVolume(volume);
    }

    private void mute()
    {
        UpnpParam[] input = new UpnpParam[1];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "Mute";
        if (device != null)
            WifiCommond.getInstance().mute();
    }

    private void unmute()
    {
        UpnpParam[] input = new UpnpParam[1];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "UnMute";
        if (device != null)
            WifiCommond.getInstance().unmute();
    }

    /**
     * The speaker's volume; -1 (outside 0..100, so callers treat it as no reading) without one.
     */
    private int get_volume()
    {
        UpnpParam[] input = new UpnpParam[1];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "GetVolume";

        if (device != null)
            return WifiCommond.getInstance().get_volume();
        return -1;
    }

    private void download()
    {
        UpnpParam[] input = new UpnpParam[1];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "Download";
    }

    private void random_play()
    {
        UpnpParam[] input = new UpnpParam[1];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "PlayRandom";
        if (device != null)
            WifiCommond.getInstance().random_play();
    }

    private void hot_play()
    {
        UpnpParam[] input = new UpnpParam[1];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "PlayHot";

    }

    private void reboot()
    {
    }

    private void repeat()
    {
        UpnpParam[] input = new UpnpParam[1];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "Repeat";
        if (device != null)
            WifiCommond.getInstance().repeat();
    }

    private void stop()
    {
        UpnpParam[] input = new UpnpParam[1];
        input[0] = new UpnpParam();
        input[0].name = "Command";
        input[0].val = "Stop";
        if (device != null)
            WifiCommond.getInstance().stop();

    }
    /**
     * Opens WifiSettingsActivity; if starting it fails, for example because the activity is not
     * declared, the error is logged instead of crashing the screen.
     */
    protected void launchWifiSetting()
    {
        Intent i = new Intent(this, WifiSettingsActivity.class);
        try
        {
            startActivity(i);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "launchWifiSetting", ex);
        }
    }
    /**
     * Works like launchWifiSetting but opens FileBrowserActivity.
     */
    protected void launchFileBrowser()
    {
        Intent i = new Intent(this, FileBrowserActivity.class);
        try
        {
            startActivity(i);
        }
        catch (Exception ex)
        {
            Log.e(TAG, "launchFileBrowser", ex);
        }
    }

    /**
     * Removes this activity from the application's list, pairing the add in onCreate.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        if (app != null)
        {
            app.activities.remove(this);
        }
    }

    /**
     * Single dispatcher for all buttons and the back image, keyed by view id. Most command cases
     * toast a label and then call a command method. The two tab cases only swap which layout is
     * visible and which tab background is highlighted.
     */
    @Override
    public void onClick(View v)
    {
        boolean processing = false;

        switch (v.getId())
        {
            case R.id.backimg:
                finish();
                break;
            
            case R.id.button_show_remote_files:
                layout_local.setVisibility(View.INVISIBLE);
                layout_reomte.setVisibility(View.VISIBLE);
                button_show_remote_files.setBackgroundResource(R.drawable.wifi_tab);
                button_show_local_files.setBackgroundResource(R.drawable.wifi_tab_1);
                
                break;
            case R.id.button_show_local_files:
                layout_local.setVisibility(View.VISIBLE);
                layout_reomte.setVisibility(View.INVISIBLE);
                button_show_remote_files.setBackgroundResource(R.drawable.wifi_tab_1);
                button_show_local_files.setBackgroundResource(R.drawable.wifi_tab);
                
                break;
            case R.id.button_wifi_setting:
                launchWifiSetting();
                break;
            case R.id.button_wifi_second_buy:
                RomoteFileLoader.showMsg(this, "秒杀");
                break;
            case R.id.button_prev_channel:
                RomoteFileLoader.showMsg(this, "上一频道");
                if(!processing)
                {
                    prev_channel();
                }
                break;
            case R.id.button_prev_item:
                RomoteFileLoader.showMsg(this, "上一曲");
                if(!processing)
                {
                    prev_item();
                }
                
                break;
                
            case R.id.button_next_item:
                RomoteFileLoader.showMsg(this, "下一曲");
                if(!processing)
                {
                    next_item();
                }
                break;
            case R.id.button_next_channel:
                RomoteFileLoader.showMsg(this, "下一频道");
                if(!processing)
                {
                    next_channel();
                }
                break;
            case R.id.button_random:
                RomoteFileLoader.showMsg(this, "随便听听");
                if(!processing)
                {
                    random_play();
                }
                break;
            case R.id.button_hot_play:
                RomoteFileLoader.showMsg(this, "热点听听");
                if(!processing)
                {
                    hot_play();
                }
                break;
            case R.id.button_download:
                RomoteFileLoader.showMsg(this, "下载");
                if(!processing)
                {
                    download();
                }
                break;
            case R.id.button_favor:
                RomoteFileLoader.showMsg(this, "收藏");
                break;
            case R.id.button_volume_up:
                RomoteFileLoader.showMsg(this, "音量+");
                if(!processing)
                {
                    volume_up();
                }
                break;
            case R.id.button_volume_down:
                RomoteFileLoader.showMsg(this, "音量—");
                if(!processing)
                {
                    volume_down();
                }
                
                break;
            
            // Toggles between play and pause. In state 0 it shows the pause icon, sends play and
            // moves to 1; in state 1 it shows the play icon, sends pause and returns to 0. The
            // icon and state change even when no device is set.
            case R.id.button_wifi_play:
                switch(playstate)
                {
                    case 0:
                        RomoteFileLoader.showMsg(this, "播放");
                        if(!processing)
                        {
                            button_wifi_play.setBackgroundResource(R.drawable.wifi_pause_selector);
                            play();
                            playstate = 1;
                        }
                        
                        break;
                    case 1:
                        RomoteFileLoader.showMsg(this, "暂停");
                        if(!processing)
                        {
                            button_wifi_play.setBackgroundResource(R.drawable.wifi_play_selector);
                            pause();
                            playstate = 0;
                        }
                        
                        break;
                }
                
                break;
                
            // Picks the icon from the current deviceStatus and then flips it: true shows wifi_off
            // and becomes false. No WifiCommond call is made here.
            case R.id.button_wifi_onoff:
                RomoteFileLoader.showMsg(this, "开关");
                if(!processing)
                {
                    if(deviceStatus)
                    {
                        button_wifi_onoff.setBackgroundResource(R.drawable.wifi_off);
                    }
                    else
                    {
                        button_wifi_onoff.setBackgroundResource(R.drawable.wifi_on);
                    }
                    deviceStatus = !deviceStatus;
                }
                
                break;
                
        }
    }

}

/*
 * Lists the tracks the connected device reports and lets the user play one from a chosen offset or
 * step through the device's list. onCreate takes the device from RuntimeVariable.currentDevice,
 * hands it to WifiCommond, wires the buttons, then fills listItem once through showLocalFiles.
 * FileListAdapter draws listItem with MyView rows, which turn green while checked in single-choice
 * mode. A tap stores the row index in selectedId, which the start buttons read. Play, seek,
 * stepping and the listing are each skipped while device is null.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solvitor.lplay.model.Device;
import com.solvitor.lplay.model.LPlayDeviceConnection;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.welmemex.msmedia.wifi.WifiCommond;
import com.solvitor.msmedia.MsmediaApplication;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.UpnpParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileBrowserActivity extends Activity {
    private final String TAG = getClass().getSimpleName();
    /**
     * Null when no current device was set; playurl, next_local_item, prev_local_item and
     * showLocalFiles check it before use.
     */
    private Device device;
    /**
     * Backing rows for the list, one map per track with its name under "ItemText"; filled once in
     * onCreate and read by the adapter and the start buttons.
     */
    ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();

    MsmediaApplication app;
    
    SimpleAdapter listItemAdapter = null;
    /**
     * Row the start buttons play; it stays 0 until a row is tapped, so without a tap the first
     * track is used.
     */
    int selectedId = 0;
    
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.filebrwoser);

        /** Set Application **/
        app = (MsmediaApplication) this.getApplication();
        app.activities.add(this);
        if (RuntimeVariable.currentDevice != null)
            device = RuntimeVariable.currentDevice.getDevice();
        // WifiCommond gets the same device, null included, before showLocalFiles queries it.
        WifiCommond.getInstance().setDevice(device);
        
        
        ListView filelist = (ListView)findViewById(R.id.filelist);
        
        
        listItemAdapter = new SimpleAdapter(this,listItem,
                R.layout.filelist,
                new String[]{"ItemText"}, 
                new int[]{R.id.nameText}
            );
        
        // FileListAdapter supplies the rows as MyView instances, which single-choice mode checks
        // and unchecks.
        filelist.setAdapter(new FileListAdapter());
        filelist.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A transparent selector leaves MyView's green checked background as the only highlight.
        filelist.setSelector(android.R.color.transparent);
        filelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                selectedId = position;
            }
          });

        
        Button buttonOk = (Button)findViewById(R.id.button_filebrowser_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Button buttonNext = (Button)findViewById(R.id.button_filebrowser_next);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stepping is ignored while the list is empty.
                if( listItem.size() > 0 )
                    next_local_item();
            }
        });
      
        Button buttonPrev = (Button)findViewById(R.id.button_filebrowser_prev);
        buttonPrev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if( listItem.size() > 0 )
                    prev_local_item();
            }
        });

        // The start buttons differ only in the offset in seconds they hand to playurl: 0, 10, 30
        // or 60.
        Button buttonStart0 = (Button)findViewById(R.id.button_filebrowser_start_0);
        buttonStart0.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no rows, get(selectedId) would throw, so the button does nothing.
                if(listItem.size() != 0) {
                    String selectedStr
                        = listItem.get(selectedId).get("ItemText").toString();
                    if(selectedStr != null)
                    	playurl(selectedStr, 0);
                }
            }
        });

        Button buttonStart10 = (Button)findViewById(R.id.button_filebrowser_start_10);
        buttonStart10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if( listItem.size() != 0) {
                    String selectedStr
                        = listItem.get(selectedId).get("ItemText").toString();
                    if(selectedStr != null)
                    	playurl(selectedStr, 10);
                }
            }
        });

        Button buttonStart30 = (Button)findViewById(R.id.button_filebrowser_start_30);
        buttonStart30.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if( listItem.size() != 0) {
                    String selectedStr
                        = listItem.get(selectedId).get("ItemText").toString();
                    if(selectedStr != null)
                    	playurl(selectedStr, 30);
                }
            }
        });

        Button buttonStart60 = (Button)findViewById(R.id.button_filebrowser_start_60);
        buttonStart60.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if( listItem.size() != 0) {
                    String selectedStr
                        = listItem.get(selectedId).get("ItemText").toString();
                    if(selectedStr != null)
                    	playurl(selectedStr, 60);
                }
            }
        });

        showLocalFiles();
    }

    /**
     * Fills a fresh list from index 0 and appends it, so listItem ends up holding every track the
     * device reports.
     */
    void showLocalFiles() {
        final ArrayList<HashMap<String, Object>> list
            = new ArrayList<HashMap<String, Object>>();
        showLocalFiles(list, 0);
        listItem.addAll(list);
    }

    void showLocalFiles(final ArrayList<HashMap<String, Object>> list,
                        int startIndex) {
        UpnpParam inParams[] = new UpnpParam[2];
        {
            inParams[0] = new UpnpParam();
            inParams[0].name = "Command";
            inParams[0].val = "ShowLocalFiles";
            inParams[1] = new UpnpParam();
            inParams[1].name = "SongIndex";
            inParams[1].val = new String(String.valueOf(startIndex));
        }
        // The speaker's playlist, one row per <string> from startIndex on.
        String plist = device != null ? WifiCommond.getInstance().show_local_files() : null;
        if (plist != null) {
            // The non-greedy (.*?) stops at the first closing tag, so
            // "<string>a</string><string>b</string>" gives two rows, a and b; matches before
            // startIndex are counted but not added.
            Matcher m = Pattern.compile("<string>(.*?)</string>").matcher(plist);
            for (int i = 0; m.find(); i++) {
                if (i < startIndex)
                    continue;
                HashMap<String, Object> row = new HashMap<String, Object>();
                // &lt; is decoded before &amp;, so an escaped "&amp;lt;" becomes "&lt;" and is not
                // decoded twice into "<"; a name like "b&amp;c" becomes "b&c".
                row.put("ItemText", m.group(1).replace("&lt;", "<").replace("&amp;", "&"));
                list.add(row);
            }
        }
    }

    void playurl(final String url, final int seconds) {
    	UpnpParam inParams[] = new UpnpParam[3];
    	inParams[0] = new UpnpParam();
    	inParams[0].name = "Command";
    	inParams[0].val = "PlayUrl";
    	inParams[1] = new UpnpParam();
    	inParams[1].name = "Second";
    	inParams[1].val = new String(String.valueOf(seconds));
    	inParams[2] = new UpnpParam();
    	inParams[2].name = "AudioUrl";
    	inParams[2].val = new String(url);
    	// Seeks only when a device exists, play returns true and the offset is positive. With 30
    	// the track starts and then jumps 30 seconds in; with 0 it only starts. The && chain stops
    	// at the first false.
    	if (device != null && ((LPlayDeviceConnection) device.connection).play(url) && seconds > 0)
    		((LPlayDeviceConnection) device.connection).seekSeconds(seconds);

        ListView list = (ListView)findViewById(R.id.filelist);
    }

    void next_local_item() {
    	UpnpParam inParams[] = new UpnpParam[1];
    	inParams[0] = new UpnpParam();
    	inParams[0].name = "Command";
    	inParams[0].val = "NextInList";
    	if (device != null)
    		WifiCommond.getInstance().next_item();

        ListView list = (ListView)findViewById(R.id.filelist);
    }

    void prev_local_item() {
    	UpnpParam inParams[] = new UpnpParam[1];
    	inParams[0] = new UpnpParam();
    	inParams[0].name = "Command";
    	inParams[0].val = "PreviousInList";
    	if (device != null)
    		WifiCommond.getInstance().prev_item();

        ListView list = (ListView)findViewById(R.id.filelist);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        /** Remove Activity **/
        if (app != null) {
            app.activities.remove(this);
        }
    }


    /**
     * Reads listItem directly, so getCount and getView follow its size; getItemId is 0 for every
     * row.
     */
    private class FileListAdapter extends BaseAdapter {
      public FileListAdapter() {
        super();
      }

      public View getView(int position, View convertView, ViewGroup parent) {
        TextView v;
        // Every row this adapter creates is a MyView, so a recycled convertView can be cast to
        // TextView; new rows start with a transparent background.
        if (convertView == null) {
            v = new MyView(FileBrowserActivity.this);
            v.setBackgroundColor(Color.TRANSPARENT);
        } else {
            v = (TextView) convertView;
        }
        v.setText(listItem.get(position).get("ItemText").toString());
        return v;
      }

      public final int getCount() {
        return listItem.size();
      }

      public final Object getItem(int position) {
        return listItem.get(position).get("ItemText");
      }

      public final long getItemId(int position) {
        return 0;
      }
    }

    // List row that highlights itself while checked
    private class MyView extends TextView implements Checkable {

        public MyView(Context context) {
            super(context);
        }

        /**
         * State set used to show a StateListDrawable background as checked.
         */
        private final int[] STATE_CHECKED = { android.R.attr.state_checked };
        private boolean mChecked = false;
    
        /**
         * State of the background before it was forced to checked, restored on uncheck; null until
         * the first check.
         */
        int[] mSavedState;
        
        @Override
        public void setChecked(boolean check) {
            // Only a real change runs, so repeated calls with the same value leave the background
            // alone.
            if (mChecked != check) {
                mChecked = check;
                updateBackground();
                if( check ) {
                    // The solid colour set here is what the row finally shows: green when checked
                    // and transparent when not.
                    setBackgroundColor(Color.GREEN);
                } else {
                    setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }

        @Override
        public boolean isChecked() {
            return mChecked;
        }

        @Override
        public void toggle() {
            setChecked(!mChecked);
        }

        private void updateBackground()
        {
            Drawable bg = getBackground();
            // Exact class match, so subclasses of StateListDrawable are left as they are.
            if (bg.getClass().equals(StateListDrawable.class)) {
                if ( isChecked() )
                {
                    mSavedState = bg.getState();
                    bg.setState(STATE_CHECKED);
                }
                else if ( mSavedState != null )
                {
                    bg.setState(mSavedState);
                }
            }
        }
    }
}

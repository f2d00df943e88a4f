/*
 * Shows a settings screen for one music box taken from the shared device adapter, where the user
 * can rename it and optionally send it Wi-Fi settings. onCreate binds the views, then init copies
 * the device's name and id into the fields, registers a receiver for scan-result broadcasts and
 * starts one Wi-Fi scan on a timer thread. Each scan broadcast refills the spinner with networks
 * sorted strongest first, each tagged with an encryption mode parsed from its capabilities string.
 * The search icon's string tag, "1" or "0", opens or closes the Wi-Fi section and tells submit
 * whether to also send the chosen network after a successful rename.
 */
package com.solvitor.msmedia;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.solvitor.lplay.model.Device;
import com.solvitor.lplay.model.LPlayDeviceConnection;
import com.solvitor.msmedia.bean.DeviceDisplay;
import com.solvitor.msmedia.bean.McppWifiScanResult;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.CollectionUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/*
 *音乐盒子无线网络配置界面
 */
public class WifiMusicBoxSettingActivity extends Activity implements View.OnClickListener{

	//编辑修改设备名称
	private EditText edtMusicboxName;
	private EditText edtMusicboxID;
	private EditText edtWifiSecType;
	private EditText edtWifiPassword;
	private Spinner spnWifiID;
	private ImageView imgBack;
	
	private Button btnSave;
	private ImageView imgMusicboxSearch;
	private LinearLayout llayWifiSetting;

	/**
	 * Filled only by WifiScanReceiver; the spinner listener and submit read the selected
	 * McppWifiScanResult back from it.
	 */
	private ArrayAdapter<McppWifiScanResult> wifiArrayAdapter;
	/**
	 * Assigned at the end of init, after the receiver is registered; the receiver runs on the main
	 * thread, which is still busy in init, so it cannot see this field unset.
	 */
	private WifiComparator wifiComparator;
	private WifiManager wifiManager;
	private WifiScanReceiver wifiScanReceiver;
	private Timer timer;

	/**
	 * Display entry from RuntimeVariable.deviceAdapter; it is set to null once the box accepts new
	 * Wi-Fi settings and is removed from that adapter.
	 */
	private DeviceDisplay device;
	/**
	 * Underlying Device whose connection receives the rename and Wi-Fi commands.
	 */
	private Device wifiBoxDevice;
	
	private MsmediaApplication application;
	private final String TAG=this.getClass().getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wifi_music_box_setting);
		initView();
		init();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true with nothing inflated gives this screen an empty options menu.
		return true;
	}
	
	private void initView(){
		imgBack = (ImageView)findViewById(R.id.imgBack);
		imgBack.setClickable(true);
		imgBack.setOnClickListener(this);
		
		edtMusicboxName = (EditText)findViewById(R.id.edtMusicboxName);
		edtMusicboxID = (EditText)findViewById(R.id.edtMusicboxID);
		edtWifiSecType = (EditText)findViewById(R.id.edtWifiSecType);
		edtWifiPassword = (EditText)findViewById(R.id.edtWifiPassword);
		
		imgMusicboxSearch = (ImageView)findViewById(R.id.imgMusicboxSearch);
		imgMusicboxSearch.setClickable(true);
		imgMusicboxSearch.setOnClickListener(this);
		llayWifiSetting = (LinearLayout)findViewById(R.id.llayWifiSetting);
		
		btnSave = (Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(this);
		spnWifiID = (Spinner)findViewById(R.id.spnWifiID);
	}

	private void init() {
		application = (MsmediaApplication)getApplication();
		// Without the extra the position defaults to 0, so the first device in the shared adapter
		// is edited.
		int position = getIntent().getIntExtra("devicePosition", 0);
		device = RuntimeVariable.deviceAdapter.getItem(position);
		wifiBoxDevice = device.getDevice();

		// The Device's current name and id overwrite the display bean's copies, so the list entry
		// matches what the fields show.
		String name = wifiBoxDevice.getName();		
		edtMusicboxName.setText(name);
		device.setName(name);
		
		String id = wifiBoxDevice.getId();
		edtMusicboxID.setText(id);
		device.setId(id);

		edtMusicboxName.setText(device.getName());
		edtMusicboxID.setText(device.getId());
		wifiScanReceiver = new WifiScanReceiver();
		// Registered before the scan starts so the SCAN_RESULTS_AVAILABLE_ACTION broadcast from
		// that scan is not missed.
		IntentFilter filter = new IntentFilter();   
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiScanReceiver, filter);
        
		wifiManager = (WifiManager)this.getSystemService(Context.WIFI_SERVICE);
       timer = new Timer();
       // With delay 0 the task runs startScan once, right away, on the Timer's own thread rather
       // than the UI thread.
       timer.schedule(new TimerTask() {
		
	           	public void run() {
	           		wifiManager.startScan();
				}
		}, 0);
      
    	// Each row shows the McppWifiScanResult's toString, which is what ArrayAdapter binds into
    	// simple_spinner_item.
    	wifiArrayAdapter = new ArrayAdapter<McppWifiScanResult>(this, android.R.layout.simple_spinner_item);
        wifiArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnWifiID.setAdapter(wifiArrayAdapter);
        
        spnWifiID.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				
				McppWifiScanResult selected = wifiArrayAdapter.getItem(position);
				ScanResult sr = selected.getScanResult();
				Log.i(TAG, "selected item "+sr.SSID);
				
				// Only the description is shown here; nothing reaches the device until Save calls
				// submit.
				String encryptionMode = selected.getEncryptionMode().getDes();
				edtWifiSecType.setText(encryptionMode);
				Log.i(TAG, "encryption mode"+encryptionMode);
					
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
        wifiComparator = new WifiComparator();
	}

	@Override
	protected void onDestroy() {
		if(timer!=null){
			// cancel stops the scan task if it has not run yet, and purge drops cancelled tasks
			// from the timer's queue.
			timer.cancel();
			timer.purge();
		}
		
		// Matches the registerReceiver call in init, so the receiver does not outlive the
		// activity.
		unregisterReceiver(wifiScanReceiver);
		
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.imgMusicboxSearch:
			Resources r = getResources();
			// parseInt throws if the tag is missing or not numeric.
			Integer tag = Integer.parseInt((String) this.imgMusicboxSearch.getTag());
			// These defaults show the section and set the tag to "1"; only a current tag of 1
			// hides it and sets "0". Example: tag "0" gives VISIBLE, wifi_search_on and a new tag
			// "1".
			int visible = View.VISIBLE;
			int drawable = R.drawable.wifi_search_on;
			String tagStr = "1";
			switch (tag) {
			case 1:
				visible = View.GONE;
				drawable= R.drawable.wifi_search_off;
				tagStr = "0";
				break;
			default:
				break;
			}	
			
			this.llayWifiSetting.setVisibility(visible);
			this.imgMusicboxSearch.setImageDrawable(r.getDrawable(drawable));
			this.imgMusicboxSearch.setTag(tagStr);
			break;
			
		case R.id.btnSave:
			submit();

			break;
		default:
			break;
		}
	}
	
	/**
	 * Renames the device first; only if that succeeds and the Wi-Fi section is open does it also
	 * send the chosen network. The last subResult decides the toast and whether the screen closes.
	 */
	private void submit(){
		
		boolean subResult = false;
		String musicboxName = edtMusicboxName.getText().toString();
		if(!CollectionUtil.isNotEmptyString(musicboxName)){
			showToast("设备名称不能为空");
			edtMusicboxName.requestFocus();
			return;
		}
		
		// Blocking call on the UI thread; its boolean result drives every step below.
		subResult = ((LPlayDeviceConnection)wifiBoxDevice.connection).setDeviceName(musicboxName);
		int msgId = R.string.op_successed;
		if(subResult){
			// Local copies change only after the device accepts the name, and the shared adapter
			// is refreshed so the device list shows it.
			wifiBoxDevice.setName(musicboxName);
			device.setName(musicboxName);
			RuntimeVariable.deviceAdapter.notifyDataSetChanged();
			Integer tag = Integer.parseInt((String) this.imgMusicboxSearch.getTag());
			switch (tag) {
			case 1:
				
				Object o = spnWifiID.getSelectedItem();
				// Returning here skips the result toast, though the rename above has already been
				// applied.
				if(o==null){
					showToast("请选择无线网络");
					spnWifiID.requestFocus();
					return;
				}
				
				McppWifiScanResult result = (McppWifiScanResult)o;
				ScanResult sr = result.getScanResult();
				String ssid = sr.SSID;
				
				RuntimeVariable.EncryptionMode encryptionMode = result.getEncryptionMode();
				String encryStr = encryptionMode.getDes();
				
				String passWord = this.edtWifiPassword.getText().toString();
				
				// The same key index, -1, is sent for every encryption mode.
				int keyIndex = -1;
				// A null description is sent as an empty string.
				subResult = ((LPlayDeviceConnection)wifiBoxDevice.connection).setWifiMode(ssid, encryStr == null ? "" : encryStr, passWord, keyIndex);
				
				if(subResult){
					
					RuntimeVariable.deviceAdapter.remove(device);
					device = null;
					RuntimeVariable.deviceAdapter.notifyDataSetChanged();
				}			
				
				break;

			default:
				break;
			}
			
			
		}
		
		// Example: rename succeeds with tag "0", giving the success toast and finish; rename
		// succeeds but setWifiMode fails, giving op_failed with the screen left open.
		if(subResult){
			showToast(msgId);
			finish();
		}else {
			msgId= R.string.op_failed;
			showToast(msgId);
		}	
		
		
	}
	
	private void showToast(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Resolves the string resource and delegates to the String overload, so both show the same
	 * long Toast.
	 */
	private void showToast(int msgId){
		String msg = getResources().getString(msgId);
		showToast(msg);
	}
	
	/**
	 * Runs on the main thread for each scan broadcast; only when CollectionUtil reports results
	 * does it sort them and replace the spinner's entries, otherwise the old entries stay.
	 */
	private class WifiScanReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			List<ScanResult> results = wifiManager.getScanResults();
			if(CollectionUtil.isNotEmptyCollection(results)){
				Collections.sort(results, wifiComparator);
				wifiArrayAdapter.clear();
				for(ScanResult r:results){
					McppWifiScanResult mcppResult = new McppWifiScanResult(r);
					RuntimeVariable.EncryptionMode encryptionMode = getEncryptionMode(r.capabilities);
					mcppResult.setEncryptionMode(encryptionMode);
					wifiArrayAdapter.add(mcppResult);
				}
			}
			
		}
		
	}
	
	/**
	 * Checks markers in a fixed order so the more specific ones win: "[WPA2-PSK-CCMP]" gives
	 * WPA2_PSK, "[WPA-PSK-TKIP]" gives WPA_PSK, "[WEP]" gives WEP, "[WPA2-EAP-CCMP]" gives WPA2,
	 * and "[ESS]" stays NONE.
	 */
	private RuntimeVariable.EncryptionMode getEncryptionMode(String encryptionStr){
		RuntimeVariable.EncryptionMode result = RuntimeVariable.EncryptionMode.NONE;

		if(encryptionStr.contains("WPA2-PSK")){
			result = RuntimeVariable.EncryptionMode.WPA2_PSK;
		}else if(encryptionStr.contains("WPA-PSK")){
			result = RuntimeVariable.EncryptionMode.WPA_PSK;
		}else if(encryptionStr.contains("WEP")){
			result = RuntimeVariable.EncryptionMode.WEP;
		}else if(encryptionStr.contains("WPA2")){
			result = RuntimeVariable.EncryptionMode.WPA2;
		}

		return result;
	}
	
	// Sorts by signal strength, strongest first
	private class WifiComparator implements Comparator<ScanResult>{

		@Override
		public int compare(ScanResult lhs, ScanResult rhs) {
			int lhsLevel = lhs.level;
			int rhsLevel = rhs.level;

			// level is in dBm, so -40 against -70 returns -1 and the -40 network comes first.
			return lhsLevel==rhsLevel?0:(lhsLevel>rhsLevel?-1:1);
		}
		
	}

}

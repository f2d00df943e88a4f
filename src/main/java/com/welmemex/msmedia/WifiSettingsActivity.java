/*
 * Form screen whose OK handler reads the SSID, picks an encryption string from four radio buttons
 * and passes it with the password to wifi_setting. wifi_setting forwards them to
 * LPlayService.getInstance().setWifiMode for the speaker in RuntimeVariable.currentDevice. The
 * device field, set once in onCreate, only decides whether that call is made; wifi_setting
 * receives RuntimeVariable.currentDevice as it is at click time. Any exception in the OK handler
 * is logged and the screen stays open.
 */
package com.welmemex.msmedia;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.solvitor.lplay.model.Device;
import com.solvitor.msmedia.MsmediaApplication;
import com.solvitor.lplay.service.LPlayService;
import com.solvitor.msmedia.bean.DeviceDisplay;
import com.solvitor.msmedia.constants.RuntimeVariable;
import com.dravovel.mcpp.R;
import com.welmemex.msmedia.util.UpnpParam;

/**
 * Collects the SSID, encryption mode and password from the form and switches the current speaker
 * to that network; an empty SSID, the cancel button or a switch the speaker accepted closes the
 * screen.
 */
public class WifiSettingsActivity extends Activity {
	private final String TAG = this.getClass().getSimpleName();
	MsmediaApplication app;
	private Device device;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifisetting);

		app = (MsmediaApplication) this.getApplication();
		// Kept in the application's activities list until onDestroy removes it.
		app.activities.add(this);
		if (RuntimeVariable.currentDevice != null)
			device = RuntimeVariable.currentDevice.getDevice();


		Button buttonSettingOk = (Button) findViewById(R.id.button_wifisetting_ok);
		buttonSettingOk.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					EditText ssidT = (EditText) findViewById(R.id.text_ssid);
					String ssid = ssidT.getText().toString();

					// An empty SSID closes the screen without contacting the speaker.
					if(ssid.length() == 0){
						finish();
						return;
					}
					
					String encryption = null;
					RadioButton psk = (RadioButton) findViewById(R.id.button_wifisetting_psk);
					RadioButton psk2 = (RadioButton) findViewById(R.id.button_wifisetting_psk2);
					RadioButton wpa2 = (RadioButton) findViewById(R.id.button_wifisetting_wpa2);
					RadioButton none = (RadioButton) findViewById(R.id.button_wifisetting_none);
					
					
					
					// none is tested first; if no button is checked, encryption also stays null
					// and is later sent as an empty string, the same as none.
					if(none.isChecked()){
						encryption = null;
					}else if(psk.isChecked()){
						encryption = "wpa-psk";
					}else if(psk2.isChecked()){
						encryption = "wpa2-psk";
					}else if(wpa2.isChecked()){
						encryption = "wpa2";
					}

					
					
					EditText passwdT = (EditText) findViewById(R.id.text_password);
					String passwd = passwdT.getText().toString();
					if(encryption!=null && passwd == null){
						finish();
						return;
					}
					// finish runs only when setWifiMode returns true; a false result or a null
					// device leaves the form open for another try.
					if(device != null && wifi_setting(RuntimeVariable.currentDevice, ssid, encryption == null ? "" : encryption, passwd))
						finish();
					
				} catch (Exception ex) {
					Log.i(TAG, "wifi error",ex);
				}
			}
		});
		
		Button buttonSettingCancel = (Button) findViewById(R.id.button_wifisetting_cancel);
		buttonSettingCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Builds the three UPnP parameters Ssid, EncryptionMode and Password, in that order. Every
	 * string argument must be non-null, since new String(null) throws NullPointerException.
	 * Then switches the speaker to that network; returns whether it accepted.
	 */
	boolean  wifi_setting(DeviceDisplay device, String ssid, String encry, String passwd){
		UpnpParam input[] = new UpnpParam[3];
		input[0] = new UpnpParam();
		input[0].name =   "Ssid";
		input[0].val =  new String(ssid);
		input[1] = new UpnpParam();
		input[1].name =  "EncryptionMode";
		input[1].val =  new String(encry);
		
		input[2] = new UpnpParam();
		input[2].name =  "Password";
		input[2].val =  new String(passwd);
		return LPlayService.getInstance().setWifiMode(device.getDevice(), ssid, passwd, encry, -1);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(app!=null){
			// Drops the entry added in onCreate.
			app.activities.remove(this);
		}
	}
	
}

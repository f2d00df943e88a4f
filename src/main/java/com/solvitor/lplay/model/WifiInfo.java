/*
 * Plain holder for the Wi-Fi state LPlayDeviceConnection.getWifiInfo fills in.
 */
package com.solvitor.lplay.model;

public class WifiInfo {
	//----- WIFI协议开发-----------------
 	public int keyIndex;
 	public String ssid;
 	public String ap_mode;
 	public String encryptionMode;
 	public boolean connected;
}

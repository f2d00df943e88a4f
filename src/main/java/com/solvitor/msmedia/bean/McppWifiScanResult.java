/*
 * Wraps an Android ScanResult together with an encryption mode that is set separately. toString
 * returns the network's SSID, so list widgets that call toString show the network name.
 */
package com.solvitor.msmedia.bean;

import android.net.wifi.ScanResult;

import com.solvitor.msmedia.constants.RuntimeVariable;

public class McppWifiScanResult {
	
	private ScanResult scanResult;
	
	/**
	 * Null until setEncryptionMode is called; the constructor does not derive it from the scan
	 * result.
	 */
	private RuntimeVariable.EncryptionMode encryptionMode;
	
	public McppWifiScanResult(ScanResult scanResult) {
		this.scanResult = scanResult;
	}
	
	@Override
	public String toString() {
		return scanResult.SSID;
	}

	public ScanResult getScanResult() {
		return scanResult;
	}

	public RuntimeVariable.EncryptionMode getEncryptionMode() {
		return encryptionMode;
	}

	public void setEncryptionMode(RuntimeVariable.EncryptionMode encryptionMode) {
		this.encryptionMode = encryptionMode;
	}
	
}

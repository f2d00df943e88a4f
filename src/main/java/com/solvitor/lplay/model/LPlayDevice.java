/*
 * Device made by Device.createDevice for the lplay service type; after super copies the service
 * data, it attaches an LPlayDeviceConnection.
 */
package com.solvitor.lplay.model;

import com.solvitor.airplay.model.AirplayDevice;

import javax.jmdns.ServiceInfo;

public class LPlayDevice extends AirplayDevice {
	
	public static final String DEVICETYPE = "_lplay._tcp.local.";
	private static final long serialVersionUID = 5940689388766787869L;
	
	public double server_version;
	
	public LPlayDevice(ServiceInfo serviceInfo) {
		super(serviceInfo);
		connection = new LPlayDeviceConnection(this);
	}	

}

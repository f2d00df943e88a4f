/*
 * Represents a render device found through the AirPlay mDNS service type and attaches an
 * AirplayDeviceConnection that is bound to this device.
 */
package com.solvitor.airplay.model;

import com.solvitor.lplay.model.RenderDevice;

import javax.jmdns.ServiceInfo;

public class AirplayDevice extends RenderDevice {
	private static final long serialVersionUID = 1271457474890780341L;
	public static final String DEVICETYPE="_airplay._tcp.local.";
	public AirplayDevice(ServiceInfo serviceInfo) {
		super(serviceInfo);
		connection = new AirplayDeviceConnection(this);
	}
	
}

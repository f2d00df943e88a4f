/*
 * Device built from a jmDNS ServiceInfo, with a server_version field and a
 * DaapServerDeviceConnection bound to this device, created once the superclass constructor has
 * run.
 */
package com.solvitor.daap.model;

import com.solvitor.lplay.model.Device;

import javax.jmdns.ServiceInfo;

public class DaapServerDevice extends Device {
	
	private static final long serialVersionUID = 5940689388766787869L;
	public double server_version;

	public DaapServerDevice(ServiceInfo serviceInfo) {
		super(serviceInfo);
		this.connection = new DaapServerDeviceConnection(this);
	}

}

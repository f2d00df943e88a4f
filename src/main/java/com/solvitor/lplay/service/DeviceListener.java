/*
 * Callbacks fired by JmDNSServiceListener when an mDNS service is found, resolved or removed.
 */
package com.solvitor.lplay.service;

import com.solvitor.lplay.model.Device;

public interface DeviceListener {
	
	public void deviceAdded(Device device);
	public void deviceRemoved(Device device);

}

/*
 * Gives a media-server Device a DeviceConnection that adds nothing; the constructor only hands the
 * device to the superclass.
 */
package com.solvitor.daap.model;

import com.solvitor.lplay.model.Device;
import com.solvitor.lplay.model.DeviceConnection;

/**
 * Connection of a DAAP media server. It sends no render commands; open/close stay the no-ops of
 * DeviceConnection.
 */
public class DaapServerDeviceConnection extends DeviceConnection {

	public DaapServerDeviceConnection(Device device) {
		super(device);
	}
}

/*
 * Receives playback state pushed by a device, after LPlayDevicesService matches the notification
 * to that device.
 */
package com.solvitor.lplay.notification;

import com.solvitor.lplay.model.Device;
import com.solvitor.lplay.model.PlaybackInfo;

public interface DeviceNotificationListener {
	
	public abstract void playbackInfoNotified(Device device, PlaybackInfo info);
}

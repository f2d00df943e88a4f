/*
 * Keeps the discovered devices keyed by id and routes pushed playback info to them.
 * JmDNSServiceListener calls deviceAdded and deviceRemoved. NotificationServer calls
 * playbackInfoNotified with the session id from the request, which is matched against each device
 * connection's session id before every DeviceNotificationListener is told.
 */
package com.solvitor.lplay.service;

import com.solvitor.lplay.model.Device;
import com.solvitor.lplay.model.DeviceConnection;
import com.solvitor.lplay.model.PlaybackInfo;
import com.solvitor.lplay.notification.DeviceNotificationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

public class LPlayDevicesService  implements DeviceListener {
	
	protected static Logger logger = Logger.getLogger(LPlayDevicesService.class.getName());
	
	/**
	 * Static, so every instance shares one map; getDevices returns this live map, not a copy.
	 */
	private static HashMap<String, Device> deviceMap = new HashMap<String, Device>();
	
	protected ArrayList<DeviceNotificationListener> notification_listeners =
		new  ArrayList<DeviceNotificationListener>();

	public void addDeviceNotificationListener(DeviceNotificationListener dl)
	{
		notification_listeners.add(dl);
	}
	
	public boolean removeDeviceNotificationListener(DeviceNotificationListener dl)
	{
		return notification_listeners.remove(dl);
	}


	@Override
	public void deviceAdded(Device device) {
		// The first device wins: a later Device with the same id is ignored, and the earlier
		// connection is kept.
		if (!deviceMap.containsKey(device.getId()))
		{
			deviceMap.put(device.getId(), device);
		}
	}

	@Override
	public void deviceRemoved(Device device) {
		if (deviceMap.containsKey(device.getId()))
		{
			Device dev= deviceMap.remove(device.getId());
			DeviceConnection deviceConnection = dev.connection;
			if (deviceConnection != null) {
				deviceConnection.close();
			}	
		}
		
	}

	public Map<String, Device> getDevices() {
		return deviceMap;
	}

	/**
	 * The match is case-insensitive and stops at the first device; no match, or a null or empty
	 * id, drops the info.
	 */
	public void playbackInfoNotified(String session_id, PlaybackInfo info)
	{
		if(session_id==null || session_id.length()==0)
			return;
		Device device=null;
		for(String key : deviceMap.keySet())
		{
			device = deviceMap.get(key);
	
			String id = device.connection.getSessionID();
			if(id!=null && id.equalsIgnoreCase(session_id))
			{
				for (int i=0; i<notification_listeners.size(); i++)
				{
					DeviceNotificationListener dl = notification_listeners.get(i);
					dl.playbackInfoNotified(device, info);
				}	
				break;
			}
		}
	}

}

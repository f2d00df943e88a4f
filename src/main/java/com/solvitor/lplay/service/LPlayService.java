/*
 * Forwards playback, playlist, volume and configuration commands from the app to networked
 * devices. Each method checks whether a Device is an LPlayDevice or an AirplayDevice and calls the
 * matching connection class stored in its connection field. startService sets up discovery: it
 * creates an LPlayDevicesService and a JmDNSNetworkTopoListener, then registers the first as a
 * device listener of the second, so discovered devices reach the map that getDevices returns. One
 * shared instance lives in a static field set by the constructor. All command methods except
 * getPlaylists catch exceptions, log them and return false, null or -1.
 */
package com.solvitor.lplay.service;

import android.util.Log;

import com.solvitor.airplay.model.AirplayDevice;
import com.solvitor.airplay.model.AirplayDeviceConnection;
import com.solvitor.lplay.model.Device;
import com.solvitor.lplay.model.LPlayDevice;
import com.solvitor.lplay.model.LPlayDeviceConnection;
import com.solvitor.lplay.model.PlaybackInfo;
import com.solvitor.lplay.model.WifiInfo;
import com.solvitor.lplay.notification.DeviceNotificationListener;

import java.util.Map;

public class LPlayService {

	/**
	 * Set only by the constructor, so any direct call to new LPlayService() replaces the object
	 * that getInstance hands out.
	 */
	private static LPlayService instance = null;
	
	public LPlayService() {
		instance = this;
	}
	
	/**
	 * Creates the instance on first use. The constructor stores itself in the static field, so
	 * later calls return that same object instead of building another.
	 */
	public static LPlayService getInstance() {
		return (instance == null) ? new LPlayService() : instance;
	}
	
	/**
	 * Discovery source for caller-supplied DeviceListener registrations. It is null until
	 * startService has built it.
	 */
	private JmDNSNetworkTopoListener jmDNSService = null;

	/**
	 * Holds discovered devices and notification listeners. startService creates it, and getDevices
	 * and the notification listener methods read it. Those methods do nothing, or return null,
	 * while it is still null.
	 */
	public LPlayDevicesService lplayDevicesService = null;

	/**
	 * The argument is not stored; the flag is assigned false regardless of the value passed in.
	 */
	public void setServiceStarted(boolean serviceStarted) {
		this.serviceStarted = false;
	}

	/**
	 * Guards startService so the discovery objects are built only once. It stays false after a
	 * failed start, so the next call tries again.
	 */
	private boolean serviceStarted = false;

	/**
	 * Returns true when the service was already running or starts now, and false only when
	 * building the objects throws. The devices service is created and registered on the discovery
	 * listener before serviceStarted is set. Because addDeviceListener also calls this first, the
	 * devices service is always registered ahead of any caller listener.
	 */
	public boolean startService() {
		boolean result = true;
		Log.i("device", "LPlayService... start");
		if (!serviceStarted) {
			try {

				lplayDevicesService = new LPlayDevicesService();
				jmDNSService = new JmDNSNetworkTopoListener();
				jmDNSService.addDeviceListener(lplayDevicesService);
				serviceStarted = true;
				Log.i("device", "LPlayService... end");
			} catch (Exception e) {
				Log.e("device", "LPlayService... error : " + e.toString());
				e.printStackTrace();
				// After a failure, lplayDevicesService may already hold a new object while
				// jmDNSService does not. Leaving the flag false lets a later call rebuild both.
				serviceStarted = false;
				result = false;
			}
		}
		return result;
	}

	/**
	 * Starts the service first, so a listener can be registered even if the caller never called
	 * startService. If that start fails and jmDNSService is still null, the listener is dropped
	 * without notice.
	 */
	public void addDeviceListener(DeviceListener deviceListener) {

		startService();
		if (deviceListener != null && jmDNSService != null)
			jmDNSService.addDeviceListener(deviceListener);
	}

	/**
	 * Does not start the service. Before a successful start, jmDNSService is null and nothing
	 * happens.
	 */
	public void removeDeviceListener(DeviceListener deviceListener) {

		if (deviceListener != null && jmDNSService != null)
			jmDNSService.removeDeviceListener(deviceListener);
	}

	/**
	 * Unlike addDeviceListener, this does not start the service. A notification listener added
	 * before startService has run is ignored.
	 */
	public void addDeviceNotificationListener(
			DeviceNotificationListener notificationListener) {

		if (notificationListener != null && lplayDevicesService != null)
			lplayDevicesService
					.addDeviceNotificationListener(notificationListener);
	}

	public void removeDeviceNotificationListener(
			DeviceNotificationListener notificationListener) {

		if (notificationListener != null && lplayDevicesService != null)
			lplayDevicesService
					.removeDeviceNotificationListener(notificationListener);
	}

	/**
	 * Returns the devices service's map as it is, or null when the service has not started, so
	 * callers must handle null.
	 */
	public Map<String, Device> getDevices() {
		Map<String, Device> devices = null;
		if (lplayDevicesService != null) {
			devices = lplayDevicesService.getDevices();
		}
		return devices;
	}

	/**
	 * Opens a real connection only for an LPlayDevice. An AirplayDevice is reported as connected
	 * without any network call, and a null device or any other type gives false. If
	 * device.connection is not the expected class, the cast throws ClassCastException, which the
	 * catch turns into false.
	 */
	public boolean connectTo(Device device) {
		boolean connected = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        connected = lplayConnection.connect();
			}else if( device instanceof AirplayDevice ){
				connected = true;
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService connectTo()  : "+e.toString());
		}
		return connected;
	}
	
	/**
	 * Uses the dispatch pattern shared by the commands below: instanceof picks the connection
	 * class, the cast reads device.connection, and any exception leaves the default result in
	 * place. Both device types receive the stream URL unchanged.
	 */
	public boolean play(Device device, String streamURL) {
		boolean played = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        played = lplayConnection.play(streamURL);
			}else if( device instanceof AirplayDevice ){
				
				AirplayDeviceConnection airplayConnection = (AirplayDeviceConnection)device.connection;
				played = airplayConnection.play(streamURL);
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService play()  : "+e.toString());
		}
		return played;
	}

	/**
	 * Only LPlayDevice connections are paused. For an AirplayDevice the result stays false.
	 */
	public boolean pause(Device device) {
		boolean paused = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        paused = lplayConnection.pause();
			}else if( device instanceof AirplayDevice ){
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService pause()  : "+e.toString());
		}
		return paused;
	}
	
	/**
	 * Both device types are stopped through their own connection class. A null device returns
	 * false without logging anything.
	 */
	public boolean stop(Device device) {
		boolean stopped = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        stopped = lplayConnection.stop();
			}else if( device instanceof AirplayDevice ){
				
				AirplayDeviceConnection airplayConnection = (AirplayDeviceConnection)device.connection;
				stopped = airplayConnection.stop();
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService stop()  : "+e.toString());
		}
		return stopped;
	}

	/**
	 * Toggles state through the LPlay connection. Every other device type returns false.
	 */
	public boolean playpause(Device device) {
		boolean playedPaused = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        playedPaused = lplayConnection.playpause();
			}else if( device instanceof AirplayDevice ){
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService playpause()  : "+e.toString());
		}
		return playedPaused;
	}
	
	/**
	 * The seconds value goes unchanged to either connection type. This method checks no range.
	 */
	public boolean seek(Device device, double seconds) {
		boolean played = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        played = lplayConnection.seekSeconds( seconds );
			}else if( device instanceof AirplayDevice ){
				
				AirplayDeviceConnection airplayConnection = (AirplayDeviceConnection)device.connection;
				played = airplayConnection.seekSeconds( seconds );
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService seek()  : "+e.toString());
		}
		return played;
	}
	
	/**
	 * Works like seek, but passes a percentage straight through to either connection.
	 */
	public boolean seekPercentage(Device device, double percentage) {
		boolean played = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        played = lplayConnection.seekPercentage( percentage );
			}else if( device instanceof AirplayDevice ){
				
				AirplayDeviceConnection airplayConnection = (AirplayDeviceConnection)device.connection;
				played = airplayConnection.seekPercentage( percentage );
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService seekPercentage()  : "+e.toString());
		}
		return played;
	}

	/**
	 * Asks the connection to refresh its status. Only when that returns true does it return the
	 * connection's own playbackInfo field. Null covers an unsupported type, a failed refresh and
	 * an exception, and the caller cannot tell these cases apart.
	 */
	public PlaybackInfo getPlaybackInfo(Device device) {
		PlaybackInfo playbackInfo = null;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        if( lplayConnection.getPlaybackInfo()){
		        	
		        	playbackInfo = lplayConnection.playbackInfo;
		        }
			}else if( device instanceof AirplayDevice ){
				
				AirplayDeviceConnection airplayConnection = (AirplayDeviceConnection)device.connection;
				if( airplayConnection.getPlaybackInfo()){
		        	
		        	playbackInfo = airplayConnection.playbackInfo;
		        }
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService getPlaybackInfo()  : "+e.toString());
		}
		return playbackInfo;
	}
	
	/**
	 * Same pattern as getPlaybackInfo, but refreshes through getPosition. It hands back the same
	 * playbackInfo field object that the connection holds.
	 */
	public PlaybackInfo getPosition(Device device) {
		PlaybackInfo playbackInfo = null;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        if( lplayConnection.getPosition()){
		        	playbackInfo = lplayConnection.playbackInfo;
		        }
			}else if( device instanceof AirplayDevice ){
				
				AirplayDeviceConnection airplayConnection = (AirplayDeviceConnection)device.connection;
				if( airplayConnection.getPosition()){
					playbackInfo = airplayConnection.playbackInfo;
		        }
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService getPosition()  : "+e.toString());
		}
		return playbackInfo;
	}
	
	/**
	 * The rate is forwarded unchanged to either connection class, and the result reports the
	 * connection's answer.
	 */
	public boolean changeRate(Device device, double rate) {
		boolean changedRate = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        changedRate = lplayConnection.changeRate( rate );
			}else if( device instanceof AirplayDevice ){
				
				AirplayDeviceConnection airplayConnection = (AirplayDeviceConnection)device.connection;
				changedRate = airplayConnection.changeRate( rate );
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService changeRate()  : "+e.toString());
		}
		return changedRate;
	}
	
	/**
	 * -1 means no value was read: a non-LPlay device, a null device or an exception. Callers
	 * should check for it before treating the result as a level.
	 */
	public int getVolume(Device device) {
		int volume = -1;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        volume = lplayConnection.getVolume();
			}else if( device instanceof AirplayDevice ){
				
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService getVolume()  : "+e.toString());
		}
		return volume;
	}
	
	/**
	 * The volume is forwarded without any range check here. Any validation happens in the LPlay
	 * connection.
	 */
	public boolean setVolume(Device device, int volume) {
		boolean volumeSetted = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        volumeSetted = lplayConnection.setVolume( volume );
			}else if( device instanceof AirplayDevice ){
				
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService setVolume() 111 : "+e.toString());
		}
		return volumeSetted;
	}
	
	/**
	 * Playlist navigation works only for an LPlayDevice. For AirplayDevice and other types the
	 * result is false.
	 */
	public boolean nextItem(Device device) {
		boolean nextItem = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        nextItem = lplayConnection.nextItem();
			}else if( device instanceof AirplayDevice ){
				
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService nextItem() : "+e.toString());
		}
		return nextItem;
	}
	
	/**
	 * Same as nextItem, moving one step back in the LPlay connection's list.
	 */
	public boolean prevItem(Device device) {
		boolean prevItem = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        prevItem = lplayConnection.prevItem();
			}else if( device instanceof AirplayDevice ){
				
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService prevItem() : "+e.toString());
		}
		return prevItem;
	}
	
	/**
	 * The fade flag is forwarded as given to the LPlay connection. Other device types return
	 * false.
	 */
	public boolean fadeInnOut(Device device, boolean fade) {
		boolean result = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        result = lplayConnection.fadeInnOut(fade);
			}else if( device instanceof AirplayDevice ){
				
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService fadeInnOut() : "+e.toString());
		}
		return result;
	}
	
	/**
	 * mute and unmute both call the connection's single mute method, passing true here and false
	 * in unmute.
	 */
	public boolean mute(Device device) {
		boolean result = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        result = lplayConnection.mute(true);
			}else if( device instanceof AirplayDevice ){
				
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService mute() : "+e.toString());
		}
		return result;
	}
	
	/**
	 * Calls the same mute method with false, so the device's mute state is cleared.
	 */
	public boolean unmute(Device device) {
		boolean result = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        result = lplayConnection.mute(false);
			}else if( device instanceof AirplayDevice ){
				
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService unmute() : "+e.toString());
		}
		return result;
	}
	
	/**
	 * false is returned both for an unmuted device and when the state could not be read. Callers
	 * cannot distinguish an error from "not muted".
	 */
	public boolean isMute(Device device) {
		boolean result = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        result = lplayConnection.isMute();
			}else if( device instanceof AirplayDevice ){
				
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService isMute() : "+e.toString());
		}
		return result;
	}
	
	/**
	 * The index is passed unchanged to the LPlay connection, with no bounds check in this method.
	 */
	public boolean playatList(Device device, int index) {
		boolean result = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        result = lplayConnection.playatList(index);
			}else if( device instanceof AirplayDevice ){
				
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService playatList() : "+e.toString());
		}
		return result;
	}
	
	/**
	 * The URL string is handed to the LPlay connection, which decides which entry it matches.
	 */
	public boolean removeFromList(Device device, String url) {
		boolean result = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        result = lplayConnection.removeFromList(url);
			}else if( device instanceof AirplayDevice ){
				
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService removeFromList() : "+e.toString());
		}
		return result;
	}
	
	/**
	 * Clears the list through the LPlay connection. Other device types return false.
	 */
	public boolean cleanList(Device device) {
		boolean result = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        result = lplayConnection.cleanList();
			}else if( device instanceof AirplayDevice ){
				
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService cleanList() : "+e.toString());
		}
		return result;
	}
	
	/**
	 * repeatList, repeatSingle and randomPlayList each map to one same-named LPlay connection
	 * call, and give false for other device types.
	 */
	public boolean repeatList(Device device) {
		boolean result = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        result = lplayConnection.repeatList();
			}else if( device instanceof AirplayDevice ){
				
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService repeatList() : "+e.toString());
		}
		return result;
	}
	
	/**
	 * Sets single-item repeat on the LPlay connection. Other device types return false.
	 */
	public boolean repeatSingle(Device device) {
		boolean result = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        result = lplayConnection.repeatSingle();
			}else if( device instanceof AirplayDevice ){
				
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService repeatSingle() : "+e.toString());
		}
		return result;
	}
	
	/**
	 * Sets shuffle play on the LPlay connection. Other device types return false.
	 */
	public boolean randomPlayList(Device device) {
		boolean result = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        result = lplayConnection.randomPlayList();
			}else if( device instanceof AirplayDevice ){
				
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService randomPlayList() : "+e.toString());
		}
		return result;
	}
	
	/**
	 * Has no try/catch, so any exception from the connection, including a ClassCastException from
	 * the cast, reaches the caller. Returns null for any device that is not an LPlayDevice.
	 */
	public String getPlaylists(Device device) {
		String result = null;
		
		if (device instanceof LPlayDevice) {
	        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
	        result = lplayConnection.getPlaylists();
		}else if( device instanceof AirplayDevice ){
			
			
		}
		
		return result;
	}

	/**
	 * All item fields, plus insert and index, are forwarded unchanged. Placement in the list is
	 * left to the LPlay connection.
	 */
	public boolean addToList(Device device, String url, String album, String artist, boolean insert, int index ) {
		boolean result = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        result = lplayConnection.addToList(url, album, artist, insert, index );
			}else if( device instanceof AirplayDevice ){
				
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService addToList() : "+e.toString());
		}
		return result;
	}
	
	/**
	 * Only LPlayDevice connections receive the Wi-Fi settings. The result is false for any other
	 * device or when the call throws.
	 */
	public boolean setWifiMode(Device device, String essid, String password, String encryption, int keyIndex) {
		boolean result = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        // The connection call receives the values in the order essid, encryption,
		        // password, keyIndex, which differs from this method's parameter order.
		        result = lplayConnection.setWifiMode(essid, encryption, password, keyIndex);
			}else if( device instanceof AirplayDevice ){
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService setWifiMode() : "+e.toString());
		}
		return result;
	}
	
	/**
	 * Both device types support renaming, each through its own connection class. A failure in
	 * either one is logged and gives false.
	 */
	public boolean setDeviceName(Device device, String deviceName ) {
		boolean result = false;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        result = lplayConnection.setDeviceName(deviceName);
			}else if( device instanceof AirplayDevice ){
				AirplayDeviceConnection airplayConnection = (AirplayDeviceConnection)device.connection;
				result = airplayConnection.setDeviceName(deviceName);
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService setDeviceName() : "+e.toString());
		}
		return result;
	}
	
	/**
	 * Returns whatever the LPlay connection's getWifiInfo produces. For other device types, or on
	 * an exception, it returns null.
	 */
	public WifiInfo getWifiMode( Device device, String essid, String password, int keyIndex) {
		WifiInfo wifiInfo = null;
		
		try {
			if (device instanceof LPlayDevice) {
		        LPlayDeviceConnection lplayConnection =  (LPlayDeviceConnection)device.connection;
		        wifiInfo = lplayConnection.getWifiInfo();
			}else if( device instanceof AirplayDevice ){
				
			}
			
		} catch (Exception e) {
			Log.e("error", "---> wifi  LPlayService getWifiMode() : "+e.toString());
		}
		return wifiInfo;
	}
}

/*
 * Reacts to mDNS service events for the service types JmDNSNetworkTopoListener browses. It turns
 * each service record into a Device via Device.createDevice and passes it to every registered
 * DeviceListener. Before dispatch, the JmDNS instance's interface address is mapped through
 * JmDNSNetworkTopoListener to the local address and the notification server port, and both are
 * written into the device's connection. Added and resolved devices also get a getPlaybackInfo call
 * on their LPlay or AirPlay connection before listeners see them. Each event builds a fresh
 * Device, so listeners must match devices by id, as LPlayDevicesService does.
 */
package com.solvitor.lplay.service;

import android.util.Log;

import com.solvitor.airplay.model.AirplayDevice;
import com.solvitor.airplay.model.AirplayDeviceConnection;
import com.solvitor.lplay.model.Device;
import com.solvitor.lplay.model.DeviceConnection;
import com.solvitor.lplay.model.LPlayDevice;
import com.solvitor.lplay.model.LPlayDeviceConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class JmDNSServiceListener implements ServiceListener {

	private static Logger logger = Logger.getLogger(JmDNSServiceListener.class.getName());
	/**
	 * Listeners are called in insertion order; a listener added twice is called twice, and each
	 * removeDeviceListener call drops only one occurrence.
	 */
	protected ArrayList<DeviceListener> device_listeners = null;
	
	public void addDeviceListener(DeviceListener dl)
	{
		device_listeners.add(dl);
	}
	
	public boolean removeDeviceListener(DeviceListener dl)
	{
		return device_listeners.remove(dl);		
	}
	
	public JmDNSServiceListener() {
		device_listeners=new ArrayList<DeviceListener>();
		logger.log(Level.INFO, "AirPlay listener started.");
		Log.i("device", "JmDNSServiceListener AirPlay listener started.");
	}
	
	/**
	 * The added event's info may not be resolved yet, so the record is fetched again with
	 * getServiceInfo, which waits up to 2000 ms; a null result means no device is created and only
	 * a log line is written.
	 */
	@Override
	public void serviceAdded(ServiceEvent serviceEvent) {

		Log.i("device", "JmDNSServiceListener serviceAdded() start... ");
		logger.log(Level.INFO, "Service added: " + serviceEvent);
		serviceEvent.getInfo();
		String local_address = null;
		// local_address stays null if the interface lookup throws or the address was never
		// recorded; the connection then keeps its own notificationServerPort and localAddress.
		try {
			String name = serviceEvent.getDNS().getInterface().getHostAddress();
			local_address = JmDNSNetworkTopoListener.getInstance().getIpaddressByHostname(name);
		} catch (IOException e) {
			Log.e("error", "---> wifi  JmDNSServiceListener serviceAdded()  : "+e.toString());
			e.printStackTrace();
		}
		ServiceInfo serviceInfo = serviceEvent.getDNS().getServiceInfo(serviceEvent.getType(), serviceEvent.getName(), 2000);
		
		if (serviceInfo != null) {
	        Device device = Device.createDevice(serviceInfo);
	        Log.i("device", "JmDNSServiceListener serviceAdded(): \ufffd\u00f5\ufffd\ufffd\u8c78\ufffd\ufffd "+device.getName());
	        Log.i("device", "JmDNSServiceListener serviceAdded(): \ufffd\u00f5\ufffd\ufffd\u8c78address\ufffd\ufffd "+device.getAddress());
	        Log.i("device", "JmDNSServiceListener serviceAdded(): \ufffd\u00f5\ufffd\ufffd\u8c78inetAddress\ufffd\ufffd "+device.getInetAddress());
	        
	        if(local_address!=null)
	        {
	        	// port is -1 when no notification server runs for that local address.
	        	int port = JmDNSNetworkTopoListener.getInstance().getNotificationServerPort(local_address);
	        	device.connection.notificationServerPort = port;
	        	device.connection.localAddress= local_address;
	        }
			DeviceConnection connection = device.connection;
			
			if(device instanceof LPlayDevice){
				((LPlayDeviceConnection)connection).getPlaybackInfo();
			}
			else if(device instanceof AirplayDevice){
				((AirplayDeviceConnection)connection).getPlaybackInfo();
			}
	        
	        // The loop reads the size on each pass, so a listener appended during dispatch is also
	        // called.
	        for(int i=0; i<device_listeners.size(); i++)
	        {
	        	DeviceListener dl = device_listeners.get(i);
				dl.deviceAdded(device);
	        }
        } else {
        	Log.i("device", "JmDNSServiceListener serviceAdded(): \ufffd\u00f2\ufffd\ufffd\ufffd serviceInfo... ");
        }

	}

	/**
	 * Uses the event's own info without a lookup; a null info means listeners are not told.
	 * LPlayDevicesService removes by id and closes the connection it stored earlier, not the one
	 * on this new Device.
	 */
	@Override
	public void serviceRemoved(ServiceEvent serviceEvent) {
		logger.log(Level.INFO, "Service removed: " + serviceEvent);
		ServiceInfo serviceInfo = serviceEvent.getInfo();
		String local_address = null;
		try {
			String name = serviceEvent.getDNS().getInterface().getHostAddress();
			local_address = JmDNSNetworkTopoListener.getInstance().getIpaddressByHostname(name);
		} catch (IOException e) {
			Log.e("error", "---> wifi  JmDNSServiceListener serviceRemoved()  : "+e.toString());
			e.printStackTrace();
		}
		
		if (serviceInfo != null) {
	        Device device = Device.createDevice(serviceInfo);
	        
	        if(local_address!=null)
	        {
	        	int port = JmDNSNetworkTopoListener.getInstance().getNotificationServerPort(local_address);
	        	device.connection.notificationServerPort = port;
	        	device.connection.localAddress= local_address;
	        }
	        
	        for(int i=0; i<device_listeners.size(); i++)
	        {
	        	DeviceListener dl = (DeviceListener)device_listeners.get(i);
				dl.deviceRemoved(device);
	        }
		}
	}

	/**
	 * Resolution reports the service through deviceAdded just as serviceAdded does, so a listener
	 * may receive one service twice; LPlayDevicesService keeps the first Device for an id.
	 */
	@Override
	public void serviceResolved(ServiceEvent serviceEvent) {
		logger.log(Level.INFO, "Service resolved...");
		ServiceInfo serviceInfo = serviceEvent.getInfo();
		String local_address = null;
		try {
			String name = serviceEvent.getDNS().getInterface().getHostAddress();
			local_address = JmDNSNetworkTopoListener.getInstance().getIpaddressByHostname(name);
		} catch (IOException e) {
			Log.e("error", "---> wifi  JmDNSServiceListener serviceResolved()  : "+e.toString());
			e.printStackTrace();
		}
		if (serviceInfo != null) {
	        Device device = Device.createDevice(serviceInfo);
	        if(local_address!=null)
	        {
	        	int port = JmDNSNetworkTopoListener.getInstance().getNotificationServerPort(local_address);
	        	device.connection.notificationServerPort = port;
	        	device.connection.localAddress= local_address;
	        }
	        
			DeviceConnection connection = device.connection;
			if(device instanceof LPlayDevice){
				((LPlayDeviceConnection)connection).getPlaybackInfo();
			}
			else if(device instanceof AirplayDevice){
				((AirplayDeviceConnection)connection).getPlaybackInfo();
			}
	        
			for(int i=0; i<device_listeners.size(); i++)
			{
				DeviceListener dl = (DeviceListener)device_listeners.get(i);
				dl.deviceAdded(device);
			}
		}

	}

}

/*
 * Tracks local network interfaces through JmmDNS. For each IPv4 address that appears, it starts
 * mDNS browsing for the _lplay, _airplay and _raop services and starts an HTTP NotificationServer
 * on a fresh port. Two maps tie this together: ipaddresses maps a JmDNS instance's interface
 * address to the event address, and notificationServers maps that address to its server.
 * JmDNSServiceListener calls getInstance, getIpaddressByHostname and getNotificationServerPort to
 * find the local address and port to attach to a discovered device's connection. This object
 * therefore has to exist before service events arrive; its constructor sets instance first and
 * then creates that listener.
 */
package com.solvitor.lplay.service;

import android.util.Log;

import com.solvitor.httpd.SupportPortManager;
import com.solvitor.lplay.notification.NotificationServer;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jmdns.JmDNS;
import javax.jmdns.JmmDNS;
import javax.jmdns.NetworkTopologyEvent;
import javax.jmdns.NetworkTopologyListener;

public class JmDNSNetworkTopoListener implements NetworkTopologyListener{

	private static Logger logger = Logger.getLogger(JmDNSServiceListener.class.getName());
	
	/**
	 * Holds the most recently constructed object; null until the constructor runs.
	 */
	private static JmDNSNetworkTopoListener instance = null;
	
	private JmmDNS jmmdns = null;
	/**
	 * A single service listener is shared by every interface's JmDNS, so DeviceListeners added
	 * here hear about devices on all interfaces.
	 */
	private JmDNSServiceListener jmdnsListener = null;
	private HashMap<String, NotificationServer> notificationServers 
	= new HashMap<String, NotificationServer>();
	private HashMap<String, String> ipaddresses
		= new HashMap<String, String>();
	
	/**
	 * A NoSuchMethodError from the JmDNS calls is logged, not rethrown; jmdnsListener is created
	 * before JmmDNS is touched, so listener registration still works if that lookup fails.
	 */
	public JmDNSNetworkTopoListener() {
		try {
			Log.i("device", "new JmDNSNetworkTopoListener() start");
			instance = this;
			jmdnsListener = new JmDNSServiceListener();
			jmmdns = JmmDNS.Factory.getInstance();
			jmmdns.addNetworkTopologyListener(this);
			Log.i("device", "new JmDNSNetworkTopoListener() end");
		} catch (NoSuchMethodError e) {
			Log.e("error", "---> wifi  JmDNSNetworkTopoListener : "+e.toString());
			Log.i("device", "JmDNSNetworkTopoListener : "+e.toString());
			e.printStackTrace();
		}
	}

	public void addDeviceListener(DeviceListener dl)
	{
		if(jmdnsListener!=null)
			jmdnsListener.addDeviceListener(dl);
	}
	
	public boolean removeDeviceListener(DeviceListener dl)
	{
		boolean bret=false;
		if(jmdnsListener!=null)
			bret=jmdnsListener.removeDeviceListener(dl);
		return bret;
	}
	
	public static JmDNSNetworkTopoListener getInstance()
	{
		return instance;
	}
	
	public void interrupt() {
		jmmdns.unregisterAllServices();
	}
	
	// Browse for services and start a notification server on each new IPv4 address
	@Override
	public void inetAddressAdded(NetworkTopologyEvent event) {
		
		Log.i("device", "JmDNSNetworkTopoListener inetAddressAdded() start...");
		logger.log(Level.INFO, "inetAddressAdded(event=" + event.toString() + ")");
		JmDNS mdns = event.getDNS();
		
		InetAddress iAddr = event.getInetAddress();
		// Multicast and IPv6 addresses are ignored, so only IPv4 unicast addresses get browsing
		// and a server.
		if (iAddr.isMulticastAddress() || iAddr instanceof Inet6Address) {
			Log.i("device", "JmDNSNetworkTopoListener inetAddressAdded() : \ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd"+iAddr.getHostName());
			Log.i("device", "JmDNSNetworkTopoListener inetAddressAdded() : \ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd"+iAddr.getHostName());
			Log.i("device", "JmDNSNetworkTopoListener inetAddressAdded() : \ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd"+iAddr.getHostAddress());
			Log.i("device", "JmDNSNetworkTopoListener inetAddressAdded() : \ufffd\ufffd\ufffd\u02f5\ufffd\ufffd\ufffd"+iAddr.toString());
			return;
		}
		String address = iAddr.getHostAddress();
		String name = null;
		try {
			name = event.getDNS().getInterface().getHostAddress();
		} catch (IOException e1) {
			Log.e("error", "---> wifi  JmDNSNetworkTopoListener inetAddressAdded() : "+e1.toString());
			e1.printStackTrace();
		}
		// If the interface lookup failed, name is null and the address is stored under the null
		// key; getIpaddressByHostname returns null for a null name, so it never reaches that
		// entry.
		ipaddresses.put(name, address);
		
		mdns.addServiceListener("_lplay._tcp.local.", jmdnsListener);
		mdns.addServiceListener("_airplay._tcp.local.", jmdnsListener);
		mdns.addServiceListener("_raop._tcp.local.", jmdnsListener);
		
		NotificationServer server = new NotificationServer(address,
				SupportPortManager.getNextPort());
		notificationServers.put(address, server);
		// When start fails the entry is removed, so getNotificationServerPort reports -1 for this
		// address.
		try {
			server.start();
		} catch (IOException e) {
			Log.e("error", "---> wifi  JmDNSNetworkTopoListener inetAddressAdded() 111 : "+e.toString());
			notificationServers.remove(address);
		}
		Log.i("device", "JmDNSNetworkTopoListener inetAddressAdded() end...");
	}

	@Override
	public void inetAddressRemoved(NetworkTopologyEvent event) {
		logger.log(Level.INFO, "inetAddressRemoved(event=" + event.toString() + ")");
		InetAddress iAddr = event.getInetAddress();
		if (iAddr.isMulticastAddress() || iAddr instanceof Inet6Address) {
			return;
		}
		String address = iAddr.getHostAddress();
		String name = null;
		try {
			name = event.getDNS().getInterface().getHostAddress();
		} catch (IOException e1) {
			Log.e("error", "---> wifi  JmDNSNetworkTopoListener inetAddressRemoved()  : "+e1.toString());
			e1.printStackTrace();
		}
		ipaddresses.remove(name);
		
		JmDNS mdns = event.getDNS();
		mdns.removeServiceListener("_lplay._tcp.local.", jmdnsListener);
		mdns.unregisterAllServices();
		
		// Stops and forgets the server started for this address in inetAddressAdded, if one was
		// registered.
		NotificationServer server = notificationServers.get(address);
		if (server != null) {
			server.stop();
			notificationServers.remove(address);
		}
	}

	public int getNotificationServerPort(String address) {
		NotificationServer server = notificationServers.get(address);
		if (server == null) {
			return -1;
		}
		return server.getPort();
	}

	public String getIpaddressByHostname(String name) {
		if( name!=null)
			return(String)ipaddresses.get(name);
		return null;
	}
}

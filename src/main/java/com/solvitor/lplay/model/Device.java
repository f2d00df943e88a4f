/*
 * Models a service found through jmdns discovery. The static createDevice picks the subclass from
 * the service type, AirplayDevice or LPlayDevice, and returns null when the type is missing or
 * different. The protected constructor, reached through subclass super calls, copies the service
 * name, address, port, service type and TXT properties such as deviceid and model into fields that
 * stay fixed apart from name. Device never sets the public connection field; LPlayDevice assigns
 * it in its constructor.
 */
package com.solvitor.lplay.model;

import com.solvitor.airplay.model.AirplayDevice;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.logging.Logger;

import javax.jmdns.ServiceInfo;

public abstract class Device implements Serializable  {
	private static final long serialVersionUID = -6689280884764158354L;
	private static Logger logger = Logger.getLogger(Device.class.getName());
	public DeviceConnection connection;
	
	private String name;
	
	private InetAddress inetAddress;
	
	private int port;

	public String deviceid;
	
	//bit文件中的features key ，对应的value。
	public String features; 
	
	public String srcvers;
	//比如AppleTV2,1
	public String model;  
	//Proto version, 例如1.0
	public String protovers; 

	private String address;
	
	private String deviceType;
	
	private int revisionNum;
	
	public static Device createDevice(ServiceInfo serviceInfo) {
		Device device = null;
		String type = serviceInfo.getType();
		if(type !=null) {
			// Uses compareTo(...)==0, so only an exact match of the whole type string, trailing
			// dot included, selects a subclass.
			if(type.compareTo("_airplay._tcp.local.")==0) {
				device = new AirplayDevice(serviceInfo);
			} else if (type.compareTo("_lplay._tcp.local.")==0){
				device = new LPlayDevice(serviceInfo);
			}
		}
		return device;
	}
	
	protected Device(ServiceInfo serviceInfo) {
		name = serviceInfo.getName();
		inetAddress = serviceInfo.getInetAddress();
		port = serviceInfo.getPort();
		deviceid = serviceInfo.getPropertyString("deviceid");
		features = serviceInfo.getPropertyString("features");
		srcvers = serviceInfo.getPropertyString("srcvers");
		model = serviceInfo.getPropertyString("model");
		protovers = serviceInfo.getPropertyString("protovers");
		// Host address and port joined by a colon, the form getAddress returns.
		address = serviceInfo.getHostAddress() + ":" + serviceInfo.getPort();
		deviceType = serviceInfo.getType();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public InetAddress getInetAddress() {
		return inetAddress;
	}

	public int getPort() {
		return port;
	}

	public String getId() {
		return deviceid;
	}
	
	public String getAddress() {
		return address;
	}
	
	public int getRevisionNumber() {
		return revisionNum;
	}
	
	@Override
	public String toString() {
		return "Device{" +
				"id='" + getId() + '\'' +
				", name='" + name + '\'' +
				", inetAddress='" + inetAddress + '\'' +
				", port=" + port + 
        	'}';
	}
	
}

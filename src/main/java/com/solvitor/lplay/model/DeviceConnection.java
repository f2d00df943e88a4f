/*
 * Abstract link to one Device holding its session ID, local address and notification port; open
 * and close do nothing here, and the device is fixed at construction.
 */
package com.solvitor.lplay.model;

public abstract class DeviceConnection {

	public String localAddress; //用于Wifi接口，比如网关地址为 192.168.8.1
	public int notificationServerPort = -1;    //实际是notificationPort
	protected Device device;
	protected String sessionId;

	public void open() {
	
	}
	
	public void close() {
	
	}
	public DeviceConnection(Device device) {
		this.device = device;
	}
	
	public final Device getDevice() {
		return device;
	}
	
	public final void setSessionID(String sessionIDStr) {
		sessionId = sessionIDStr;
	}
	
	public final String getSessionID() {
		return sessionId;
	}
}

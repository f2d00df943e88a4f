/*
 * GET to /server-info with no parameters, or a POST whose DeviceName parameter postRequest sends
 * as a "DeviceName: name" body line.
 */
package com.solvitor.airplay.command;

/**
 * ServerInfo相关命令
 */
public class ServerInfoCommand extends DeviceCommand {
	//设备信息请求，发包为GET内容为空
	public ServerInfoCommand() {
		requestType = "GET";
		command = "server-info";
	}
	
	//设置设备名称的请求 ，发送包为POST
	public ServerInfoCommand(final String deviceName) {
		requestType = "POST";
		command = "server-info";
		// A null deviceName throws NullPointerException inside addParameter.
		addParameter("DeviceName", deviceName);
	}

	@Override
	public String getCommandString() {
        return constructCommand(command, null);
    }
}

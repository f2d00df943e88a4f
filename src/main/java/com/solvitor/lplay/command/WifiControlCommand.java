/*
 * Receiver command named "wifictrl" that either queries the Wi-Fi mode with GET or switches it
 * with POST. When switching, it sends the command, SSID, key, encryption mode and key index as
 * parameters.
 */
package com.solvitor.lplay.command;

import com.solvitor.airplay.command.DeviceCommand;

/**
 * Queries or switches the Wi-Fi mode of the receiver.
 */

public class WifiControlCommand extends DeviceCommand {
	public WifiControlCommand() {
		requestType = "GET";
		command = "wifictrl";
	}

	public WifiControlCommand(WifiCommand cmd, String ssid,  String encryption, String key, int keyIndex) {
		requestType = "POST";
		command = "wifictrl";
		String str = "";
		// The enum maps to the parameter text; str stays empty if neither case matches, and a null
		// cmd makes this switch throw NullPointerException.
		switch(cmd){
			case switchToClient:
				str = "SwitchToClient";
				break;
			case switchToAP:
				str = "SwitchToAP";
				break;
		}
		addParameter("Command", str);
		addParameter("SSID", ssid);
		addParameter("Key", key);
		addParameter("EncryptionMode", encryption);
		addParameter("KeyIndex", keyIndex);
		parameterInHeader = false;
	}

	public String getCommandString() {
		return constructCommand(command, null);
	}
	
	public enum WifiCommand{
		switchToClient,
		switchToAP
	}
}

package com.solvitor.lplay.command;

import com.solvitor.airplay.command.DeviceCommand;

/**
 * Gets the volume of the receiver or sets it to the specified value.
 */

public class VolumeCommand extends DeviceCommand {
	/**
	 * GET without parameters reads the current volume.
	 */
	public VolumeCommand() {
		requestType = "GET";
		command = "volume";
	}
	public VolumeCommand(int volume){
		requestType = "POST";
		command = "volume";
		addParameter("volume", volume);
		// The volume parameter is flagged for the header, unlike WifiControlCommand.
		parameterInHeader = true;
	}
	public String getCommandString() {
		return constructCommand(command, null);
	}
}

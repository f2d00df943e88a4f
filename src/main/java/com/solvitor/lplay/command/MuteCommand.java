package com.solvitor.lplay.command;

import com.solvitor.airplay.command.DeviceCommand;

/**
 * Enables or disables the Mute on the receiver.
 */

public class MuteCommand extends DeviceCommand {
	/**
	 * With no flag, this is a GET that queries the mute state.
	 */
	public MuteCommand() {
		requestType = "GET";
		command = "mute";
	}
	/**
	 * Sends the mute flag as a parameter.
	 */
	public MuteCommand(boolean flag) {
		command = "mute";
		addParameter("flag", flag);
	}

	public String getCommandString() {
		return constructCommand(command, null);
	}
}

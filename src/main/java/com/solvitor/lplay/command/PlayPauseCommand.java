package com.solvitor.lplay.command;

import com.solvitor.airplay.command.DeviceCommand;

/**
 * Toggles between play and pause on the receiver.
 */

public class PlayPauseCommand extends DeviceCommand {
	/**
	 * One command toggles both ways, so no parameter is needed.
	 */
	public PlayPauseCommand() {
		command = "playpause";
	}
	public String getCommandString() {
		return constructCommand(command, null);
	}
}

/*
 * Receiver command named "pause"; getCommandString passes that name and null to constructCommand.
 */
package com.solvitor.lplay.command;

import com.solvitor.airplay.command.DeviceCommand;

/**
 * Pauses playback on the receiver.
 */

public class PauseCommand extends DeviceCommand {
	public PauseCommand() {
		command = "pause";
	}
	public String getCommandString() {
		return constructCommand(command, null);
	}
}

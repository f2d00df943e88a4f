/*
 * POST command named "chkupgrade" whose command string is built from that name, with null as the
 * second argument.
 */
package com.solvitor.lplay.command;

import com.solvitor.airplay.command.DeviceCommand;

/**
 * upgrade command.
 */

public class UpgradeCommand extends DeviceCommand {
	public UpgradeCommand() {
		super();
		requestType = "POST";
		command = "chkupgrade";
	}
	
	public String getCommandString() {
		return constructCommand(command, null);
	}
}

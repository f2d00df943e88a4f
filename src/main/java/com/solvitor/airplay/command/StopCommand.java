/*
 * Parameterless POST to /stop, using the default request type.
 */
package com.solvitor.airplay.command;

public class StopCommand extends DeviceCommand{

	public StopCommand(){
		command="stop";
	}

	@Override
	public String getCommandString() {
		return constructCommand(command, null);
	}

	
}

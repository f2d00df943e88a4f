/*
 * Parameterless GET to /playback-info, rendered with Content-Length 0.
 */
package com.solvitor.airplay.command;

public class PlaybackInfoCommand extends DeviceCommand{

    public PlaybackInfoCommand(){
    	requestType="GET";
        command = "playback-info";
    }

	@Override
	public String getCommandString() {
		return constructCommand(command, null);
	}
}

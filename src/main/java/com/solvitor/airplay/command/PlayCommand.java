/*
 * Sends a play POST whose content URL and start position travel both as map parameters and as
 * explicit body text for the raw command string.
 */
package com.solvitor.airplay.command;

import java.util.Locale;

public class PlayCommand extends DeviceCommand{
	private String contentURL;
	private double startPosition;
	public PlayCommand(String contentURL, double startPosition) {
		this.contentURL = contentURL;
		this.startPosition = startPosition;
		command = "play";
		addParameter("Content-Location", contentURL);
		addParameter("Start-Position", startPosition);
	}

	@Override
	public String getCommandString(){
		// Locale.ROOT keeps '.' as the decimal separator. %f prints six decimals, so 0.5 renders
		// as "0.500000", while the map holds "0.5".
		String parameterString = String.format(Locale.ROOT,
				"Content-Location: %s\nStart-Position: %f\n",
				this.contentURL, this.startPosition);
        return constructCommand(command, parameterString);
	}

	
}

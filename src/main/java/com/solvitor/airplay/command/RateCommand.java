/*
 * POST to /rate with one value parameter; for example, rate 1 sends value=1.0.
 */
package com.solvitor.airplay.command;

/**
 * 设置视频播放速率
 */
public class RateCommand extends DeviceCommand{
	 public RateCommand(final double rate) {        
	        addParameter("value", rate);
	        command = "rate";
	    }

	@Override
	public String getCommandString() {
		
        return constructCommand(command, null);
	}
    
}

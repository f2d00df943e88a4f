/*
 * Receiver command named "playeffect" that maps a PlaybackInfo effect to a mode parameter.
 */
package com.solvitor.lplay.command;

import com.solvitor.airplay.command.DeviceCommand;
import com.solvitor.lplay.model.PlaybackInfo;

/**
 * Sets the play effect mode on the receiver.
 */

public class PlayEffectCommand extends DeviceCommand {
	
	public PlayEffectCommand(PlaybackInfo.PLAYEFFECT eff) {
		command = "playeffect";
		// Only these two effects add a mode parameter; any other value, null included, leaves the
		// command with no mode at all.
		if(eff == PlaybackInfo.PLAYEFFECT.normal) {
			addParameter("mode", "normal");
		}else if(eff == PlaybackInfo.PLAYEFFECT.fadeinnout) {
			addParameter("mode", "fadeinnout");
		}
		
	}
	public String getCommandString() {
		return constructCommand(command,null);
	}
}

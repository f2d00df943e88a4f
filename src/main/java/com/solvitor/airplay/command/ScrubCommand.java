/*
 * Builds a scrub request, either a parameterless GET or a POST carrying both position and
 * percentage with the unused one set to -1.
 */
package com.solvitor.airplay.command;

public class ScrubCommand extends DeviceCommand{
	
	public ScrubCommand(){
		requestType="GET";
		command="scrub";
	}
	public ScrubCommand(final boolean percentgae, double position){
		requestType="POST";
		// Negative positions are clamped to 0.
		if(position<0){
			position=0;
		}
		if (percentgae){
			addParameter("position", -1.0);
			addParameter("percentage", position);
		}
		else{
			addParameter("position", position);
			// An Integer, so it is stored as "-1", whereas the percentage branch stores "-1.0".
			addParameter("percentage", -1);
		}		
		command="scrub";
	}
	@Override
	public String getCommandString() {
		return constructCommand(command, null);
	}

}

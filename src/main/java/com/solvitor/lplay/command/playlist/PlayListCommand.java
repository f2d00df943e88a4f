/*
 * Builds the "playlist" receiver command. Every constructor sets the same control content type,
 * and most add a Command parameter whose value is the hyphenated wire name of an enum constant.
 * The no-argument and URL constructors choose that name from the enum. The index constructor
 * always sends playat with an Index, and the bare URL constructor sends only a location.
 * Subclasses pick a constructor and inherit getCommandString.
 */
package com.solvitor.lplay.command.playlist;

import com.solvitor.airplay.command.DeviceCommand;

/**
 * Class representing Playlist Commands.
 */

class PlayListCommand extends DeviceCommand {
	
	public enum Command{
		NONE,
		play_playlist_url,
		get_list,
		nextitem,
		previtem,
		playat,
		repeat,
		repeat_single,
		random,
		normal,
		clear,
		remove_url,
		add_url
	}
	protected PlayListCommand(Command cmd) {
		contentType = "application/x-linker-plist-control";
		command = "playlist";
		switch (cmd) {
			case get_list:
				addParameter("Command","get-list");
				// get_list is the only case here that switches the request to GET.
				this.requestType = "GET";
				break;
			case nextitem:
				addParameter("Command","nextitem");
				break;
			case previtem:
				addParameter("Command","previtem");
				break;
			case repeat:
				addParameter("Command","repeat");
				break;
			case repeat_single:
				addParameter("Command","repeat-single");
				break;
			case random:
				addParameter("Command","random");
				break;
			case normal:
				addParameter("Command","normal");
				break;
			case clear:
				addParameter("Command","clear");
				break;
			// These values add no Command parameter in this constructor; the URL ones and playat
			// are handled by the other constructors.
			case NONE:
			case play_playlist_url:
			case playat:
			case remove_url:
			case add_url:
			default:
				break;
		}		
	}
	protected PlayListCommand(Command cmd, String url) {
		contentType = "application/x-linker-plist-control";
		command = "playlist";
		switch (cmd){
			case play_playlist_url:
				addParameter("Command","play-playlist-url");
				break;
			case remove_url:
				addParameter("Command","remove-url");
				break;
			case add_url:
				addParameter("Command","add-url");
				break;
			case NONE:
				break;
			case get_list:
			case nextitem:
			case previtem:
			case playat:
			case repeat:
			case repeat_single:
			case random:
			case normal:
			case clear:
			default:
				break;
		}
		// Content-Location is added with the url as given for every value, even those that set no
		// Command.
		addParameter("Content-Location", url);
	}
	
	protected PlayListCommand(int index) {
		contentType = "application/x-linker-plist-control";
		command = "playlist";
		addParameter("Command","playat");
		addParameter("Index",index);
	}
	protected PlayListCommand(String url) {
			contentType = "application/x-linker-plist-control";
			command = "playlist";
			addParameter("Content-Location", url);
	}
	@Override
	public String getCommandString() {
		return constructCommand(command, null);	
	}
}

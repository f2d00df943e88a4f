package com.solvitor.lplay.command.playlist;

/**
 * PlayList command used to get the PlayList
 */
public class GetPlaylistCommand extends PlayListCommand {
	public GetPlaylistCommand() {
		// Only get-list is sent as GET; other simple commands keep the default.
		super(Command.get_list);
	}
}

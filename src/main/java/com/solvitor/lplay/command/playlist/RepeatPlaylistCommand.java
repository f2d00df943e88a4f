package com.solvitor.lplay.command.playlist;

/**
 * PlayList command used to set Repeat Playlist mode
 */
public class RepeatPlaylistCommand extends PlayListCommand {
	public RepeatPlaylistCommand() {
		// Sends Command repeat; repeat-single has its own class.
		super(Command.repeat);
	}
}

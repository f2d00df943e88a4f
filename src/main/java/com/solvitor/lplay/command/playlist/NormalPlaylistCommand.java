package com.solvitor.lplay.command.playlist;

/**
 * PlayList command used to set to Normal order Playlist
 */
public class NormalPlaylistCommand extends PlayListCommand {
	public NormalPlaylistCommand() {
		// Sends Command normal with no extra parameter.
		super(Command.normal);
	}
}

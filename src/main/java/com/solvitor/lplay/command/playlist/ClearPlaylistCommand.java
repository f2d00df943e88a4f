package com.solvitor.lplay.command.playlist;

/**
 * PlayList command used to clear the Playlist
 */
public class ClearPlaylistCommand extends PlayListCommand {
	public ClearPlaylistCommand() {
		// Sends Command clear with no URL parameter.
		super(Command.clear);
	}
}

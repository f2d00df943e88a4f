package com.solvitor.lplay.command.playlist;

/**
 * PlayList command used to set to Random order Playlist
 */
public class RandomPlaylistCommand extends PlayListCommand {
	public RandomPlaylistCommand() {
		// Sends Command random with no extra parameter.
		super(Command.random);
	}
}

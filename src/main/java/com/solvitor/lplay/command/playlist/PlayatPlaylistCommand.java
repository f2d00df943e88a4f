package com.solvitor.lplay.command.playlist;

/**
 * PlayList command used to play item at postion
 */
public class PlayatPlaylistCommand extends PlayListCommand {
	public PlayatPlaylistCommand(int index) {
		// Uses the index constructor, which sends Command playat and Index.
		super(index);
	}
}

package com.solvitor.lplay.command.playlist;

/**
 * Remove url from a Playlist.
 */

public class RemoveUrlPlaylistCommand extends PlayListCommand {
	public RemoveUrlPlaylistCommand(String url) {
		// Sends remove-url with the URL as Content-Location; no album or position.
		super(Command.remove_url,url);
	}
}

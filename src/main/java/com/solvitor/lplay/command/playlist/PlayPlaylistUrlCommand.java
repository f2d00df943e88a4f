package com.solvitor.lplay.command.playlist;

/**
 * PlayList command used to play url in Playlist
 */

public class PlayPlaylistUrlCommand extends PlayListCommand {
	public PlayPlaylistUrlCommand(String url) {
		// Sends play-playlist-url together with the URL as Content-Location.
		super(Command.play_playlist_url, url);
	}
}

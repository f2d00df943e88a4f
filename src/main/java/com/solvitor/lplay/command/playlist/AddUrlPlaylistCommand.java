/*
 * Playlist add-url command carrying the URL and optional album, artist and insert position.
 */
package com.solvitor.lplay.command.playlist;

/**
 * Add url to a Playlist.
 */

public class AddUrlPlaylistCommand extends PlayListCommand {
	public AddUrlPlaylistCommand(String url,String album,String artist,boolean insert,int position) {
		super(Command.add_url,url);
		// insert and position are sent together or not at all, e.g. insert=true with position=-1
		// adds neither.
		if(insert && (position >= 0)){
			addParameter("insert", insert);
			addParameter("position", position);
		}
		if(album != null){
			addParameter("album", album);
		}
		if(artist != null){
			addParameter("artist", artist);
		}
	}
}

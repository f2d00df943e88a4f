/*
 * Keeps the songs in a public list that callers fill and read directly; initialize() only empties
 * it.
 */
package com.solvitor.lplay.media;

import java.util.ArrayList;

/**
 * A playlist held by a device connection: its songs, loaded by initialize().
 */
public class Playlist {
	public ArrayList<Song> songs = new ArrayList<Song>();

	/**
	 * Starts the playlist afresh; nothing is cached from an earlier load.
	 */
	public void initialize() throws Exception {
		songs.clear();
	}
}

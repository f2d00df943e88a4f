/*
 * Sorts songs ignoring case by toString, which is "artist - name" or name alone.
 */
package com.solvitor.lplay.media;

import java.util.Comparator;

public class SongNameComparator implements Comparator<Song> {
	
	public SongNameComparator(){
	}
	@Override
	public int compare(Song s1, Song s2) {
		return s1.toString().compareToIgnoreCase(s2.toString());
	}
}

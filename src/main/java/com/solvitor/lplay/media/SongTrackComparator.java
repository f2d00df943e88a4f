/*
 * Orders songs by track number; an unset track (-1) sorts before track zero.
 */
package com.solvitor.lplay.media;

import java.util.Comparator;

public class SongTrackComparator implements Comparator<Song> {
	
	public SongTrackComparator(){
		
	}

	@Override
	public int compare(Song s1, Song s2) {
		
		int diff = s1.track - s2.track; 
		
		return diff;
	}

}

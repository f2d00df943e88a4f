/*
 * Orders songs by ascending id, comparing rather than subtracting, so extreme ids cannot overflow.
 */
package com.solvitor.lplay.media;

import java.util.Comparator;

public class SongIDComparator implements Comparator<Song> {
	
	public SongIDComparator(){
		
	}

	@Override
	public int compare(Song s1, Song s2) {
		if(s1.id < s2.id)
			return -1;
		else if(s1.id > s2.id)
			return 1;
		return 0;
	}
}

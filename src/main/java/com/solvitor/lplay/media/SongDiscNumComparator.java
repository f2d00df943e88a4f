/*
 * Orders songs by disc number; short fields promote to int, so subtraction cannot overflow.
 */
package com.solvitor.lplay.media;

import java.util.Comparator;

public class SongDiscNumComparator implements Comparator<Song> {
	
	public SongDiscNumComparator(){
		
	}
	
	@Override
	public int compare(Song s1, Song s2) {
		int diff = s1.disc_num - s2.disc_num; 
		
		return diff;
	}
}

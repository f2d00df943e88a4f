package com.solvitor.lplay.media;

/*******************************************************************************
 * Represents a song
 *******************************************************************************/
public class Song  implements Comparable<Object> {
	
	/**
	 * Objects that are neither a Song nor an Integer compare as equal (0).
	 */
	public int id = 0;
	public short disc_num;
	public String name=""; 
	public String artist=""; 
	public String album="";  
	public int time;   			// time in millisecond
	public short track=-1;			// track number
	public int size; 			// song's size in bytes
	public String format=""; 	// mp3, acc, ...
	
	@Override
	public String toString(){
		// An empty artist drops the separator. Artist "A" with name "B" gives "A - B", while
		// artist "" gives just "B".
		String ret = artist + (artist.length() > 0 ? " - " : "") + name;
		return ret;
	}
	
	// compares by id; also accepts an Integer id
	@Override
	public int compareTo(Object obj) {
		if(obj instanceof Song){
			return this.id - ((Song) obj).id;
		}
		else if(obj instanceof Integer){
			return this.id - ((Integer) obj).intValue();
		}
		else {
			return 0;
		}
	}
}

/*
 * Holds a database's display name and numeric id; toString returns just the name.
 */
package com.solvitor.daap.client;

public class Database {
	public String name = "";
	public int id = 0;

	@Override
	public String toString(){
		return name;
	}
}

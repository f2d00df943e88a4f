/*
 * Defines the SQLite schema of the app's database file, creating five tables for the download log,
 * the download list, play state, play history and play positions. The constructor binds the file
 * name and schema version to the helper. Android calls onCreate when the file is first opened and
 * onUpgrade when the stored version is lower than the one passed in, and both paths run the same
 * create statements. Table and column names that other code needs are exposed as public constants.
 */
package com.welmemex.msmedia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {
	
	public static final String DB_ACTION = "db_action";
	public static final String ID = "id"; 
	
	private static final String NAME = "pName"; 
	private static final String SNAME  = "sName"; 
	private static final String PROGRESS = "progress"; 
	private static final String STRURL  = "strURL"; 
	private static final String DOWNSTATE  = "downState"; 
	private static final String VERSION = "version";
	private static final String DUID = "uid";
		
	private static final String DB_NAME = "linker.db";
	
	// downloadlist表
	private static final String DB_TABLE = "downloadlist";
	/**
	 * Raising this number makes Android call onUpgrade on devices that hold a file with a lower
	 * version.
	 */
	private static final int DB_VERSION = 3;
	private static final String DB_CREATE_Downlog =
		"CREATE TABLE IF NOT EXISTS " + "filedownlog" + " ("
		+ "id integer primary key autoincrement, "
		+ "downpath varchar(100), " + "threadid INTEGER, "
		+ "downlength INTEGER)" ;
	/**
	 * Rows are scoped by the uid and version text columns, which DownloadDatabase always filters
	 * on together.
	 */
	private static final String DB_CREATE_DownloadBean =
		"CREATE TABLE  IF NOT EXISTS " + DB_TABLE + " ("
		+ "id integer primary key autoincrement, " + "pName text not null, "
		+ "sName text, " + "progress integer, " + "strURL text not null, " + "downState integer, "
		+ "uid text, " + "version text" + ");";
	
	// playstate 表
	private static final String DB_TABLE1 = "playstate";
	private static final String PLAYID = "playID"; 
	private static final String PLAYTIME = "playtime"; 
	private static final String DB_CREATE_Playstate =
		"CREATE TABLE  IF NOT EXISTS " + DB_TABLE1 + " ("
		+ "id integer primary key autoincrement, " + "playID text not null, "
		+ "playtime text" + ");";
	
	//新的播放记录表
	public static final String UID = "uid" ;
	public static final String S_ID = "segment_id" ;
	public static final String S_NAME = "s_name" ;
	public static final String S_PIC = "s_pic" ;
	public static final String PLAY_TIME = "play_time" ;
	public static final String PLAYLIST_TABLE ="play_list_table";
	
	//播放位置表
	public static final String POSITION = "position" ;
	public static final String MAIN_POSITION_TABLE ="main_position_table";
	
	public DBOpenHelper(Context context) {
		
		super(context, DB_NAME, null, DB_VERSION);  
         
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DB_CREATE_Downlog);// 下载日志表
		db.execSQL(DB_CREATE_DownloadBean);// 下载列表
		db.execSQL(DB_CREATE_Playstate);// 播放状态
		// The composite key (uid, segment_id) allows one row per user and segment; a second plain
		// insert of the same pair is rejected by the constraint.
		String sql = "CREATE TABLE  IF NOT EXISTS "
			+PLAYLIST_TABLE +" ( "
			+UID + " TEXT, " 
			+S_ID + " TEXT, "
			+S_NAME + " TEXT, "
			+S_PIC + " TEXT, "
			+PLAY_TIME + " INTEGER, "
			+" PRIMARY KEY " + " ( "+UID + "," + S_ID + " ) " + " " + ");";
		db.execSQL(sql);
		
		// Uses the same key as the play list table, so each user keeps one stored position per
		// segment.
		String sql_position = "CREATE TABLE  IF NOT EXISTS "
			+MAIN_POSITION_TABLE +" ( "
			+UID + " TEXT, " 
			+S_ID + " TEXT, "
			+S_NAME + " TEXT, "
			+POSITION + " INTEGER, "
			+" PRIMARY KEY " + " ( "+UID + "," + S_ID + " ) " + " " + ");";
		db.execSQL(sql_position);
		
 	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every statement uses IF NOT EXISTS, so this only adds tables missing from the old file;
		// existing tables keep their rows and their old columns.
		onCreate(db);
	}
	
}

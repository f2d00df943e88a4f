/*
 * SQLiteOpenHelper opens mcpp.db and runs onCreate only when the file doesn't exist yet, which
 * builds all three tables. onUpgrade is empty, so raising DB_VERSION alone would leave existing
 * tables unchanged.
 */
package com.solvitor.msmedia.coreservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The offline cache of channel information, play bills and on-demand items read and written by
 * McppDataBaseOperator.
 */
public class McppSQLiteHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "mcpp.db";
	private static final int DB_VERSION = 1;

	public McppSQLiteHelper(Context c) {
		super(c, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// On-demand items are keyed by S_SEGMENT_ID and live channels by S_CHANNEL_ID, so a second
		// plain insert with the same key fails. Every column except the two counters is TEXT.
		db.execSQL("CREATE TABLE TBL_ONDEMAND_INFO (S_CHANNEL_ID TEXT, S_SEGMENT_ID TEXT PRIMARY KEY, "
				+ "S_NAME TEXT, S_INTRO TEXT, S_TYPE TEXT, S_ADDR TEXT, S_LOW_SIZE TEXT, S_PIC TEXT, "
				+ "S_SHARE TEXT, S_FENJI TEXT, S_PRICE TEXT, S_LRC TEXT, S_FAVOR TEXT, S_COMMMENT TEXT, "
				+ "S_BUY TEXT, S_HIGH TEXT, S_HIGH_ADDR TEXT, S_HIGH_SIZE TEXT, N_PLAY_TIMES INTEGER, "
				+ "N_DOWNLOAD_TIMES INTEGER, S_VOTE TEXT)");
		db.execSQL("CREATE TABLE TBL_LIVE_CHANNEL_INFO (S_CHANNEL_ID TEXT PRIMARY KEY, S_REMOTE_URL TEXT, "
				+ "S_INTRO TEXT, S_ICON TEXT, S_PD_TYPE TEXT, S_PLAY_URL TEXT, S_PLAY_URL_HIGH TEXT, "
				+ "S_SYSTEM_TIME TEXT)");
		// The play bill table has no primary key, so the same programme can be stored more than
		// once for a channel.
		db.execSQL("CREATE TABLE TBL_LIVE_PLAY_BILL (S_CHANNEL_ID TEXT, S_PROGRAM_ID TEXT, "
				+ "S_START_TIME TEXT, S_END_TIME TEXT, S_PROGRAM_NAME TEXT, S_INTRO TEXT, S_ICON TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

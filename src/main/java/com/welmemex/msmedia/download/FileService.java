/*
 * Stores per-thread download progress in the filedownlog table, one row per thread keyed by
 * download path. getData reads the rows back as a map, save replaces them all, and delete removes
 * them once a download completes. The methods are synchronized, so calls on one instance never
 * overlap.
 */
package com.welmemex.msmedia.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welmemex.msmedia.database.DBOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 在filedownlog表中保存每个下载线程已下载的长度，以下载地址为键。
 */
public class FileService {
	private Context context;
	private DBOpenHelper openHelper;

	public FileService(Context context) {
		this.context = context;
		this.openHelper = new DBOpenHelper(context);
	}

	/**
	 * Each call asks the helper for the writable database instead of holding one open.
	 */
	private SQLiteDatabase db() {
		return openHelper.getWritableDatabase();
	}

	/** 线程id -> 已下载长度 */
	public synchronized Map<Integer, Integer> getData(String path) {
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		Cursor cursor = db().rawQuery(
				"select threadid, downlength from filedownlog where downpath=?",
				new String[] { path });
		while (cursor.moveToNext()) {
			data.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return data;
	}

	/**
	 * The old rows are deleted and the new ones inserted in one transaction. If any insert throws,
	 * the transaction is never marked successful, and endTransaction rolls it back so the previous
	 * record stays.
	 */
	public synchronized void save(String path, Map<Integer, Integer> map) {
		SQLiteDatabase db = db();
		db.beginTransaction();
		try {
			db.execSQL("delete from filedownlog where downpath=?", new Object[] { path });
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				db.execSQL("insert into filedownlog(downpath, threadid, downlength) values(?,?,?)",
						new Object[] { path, entry.getKey(), entry.getValue() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void delete(String downPath) {
		db().execSQL("delete from filedownlog where downpath=?", new Object[] { downPath });
	}
}

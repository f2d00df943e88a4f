/*
 * Reads and writes the downloadlist table through DBOpenHelper, scoped to the user and version
 * held in the static uid and version fields of MsmediaApplication. fetchAllData turns matching
 * rows into maps with lowercase keys. saveDownloadData takes such maps back and inserts each one
 * as a new row with downState 0. deleteAllData, getCounts, fetchAllData and insertData each open
 * the database through getDataBase and close it in a finally block, so no connection is held
 * between calls.
 */
package com.welmemex.msmedia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.solvitor.msmedia.MsmediaApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadDatabase {
	
	private static final String TAG = "DownloadDatabase";
	
	private static final String DB_TABLE = "downloadlist";
	public static final String ID = "id"; 
	private static final String NAME = "pName"; 
	private static final String SNAME  = "sName"; 
	private static final String PROGRESS = "progress"; 
	private static final String STRURL  = "strURL"; 
	private static final String DOWNSTATE  = "downState"; 
	private static final String VERSION = "version";
	private static final String DUID = "uid";
	
	private DBOpenHelper openHelper;
	/**
	 * An empty array used only as a monitor, so that opening the database through the helper is
	 * serialized; queries run outside it.
	 */
	private final byte[] dbLock = new byte[0];

	public DownloadDatabase(Context ctx) {
		this.openHelper = new DBOpenHelper(ctx);
	}
	
	/**
	 * @param w 0获取可写数据库，1获取只读数据库
	 **/
	private SQLiteDatabase getDataBase(int w) {
		
		// Any w other than 0 or 1 falls through the switch and returns null, which callers treat
		// the same as a missing helper.
		if (this.openHelper == null) {
			return null;
		}
		SQLiteDatabase db = null;
		synchronized (this.dbLock) {
			switch (w) {
			case 0:
				db = this.openHelper.getWritableDatabase();
				break;
			case 1:
				db = this.openHelper.getReadableDatabase();
				break;
			}
		}
		return db;
	}
	
	/**
	 * 删除当前用户和版本的所有数据
	 */
	public boolean deleteAllData() {
		SQLiteDatabase db = null;
		int r = 0;
		try {
			db = getDataBase(0);
			if (db == null) {
				return false;
			}
			
			// Both conditions must match, so rows of other users or versions stay. Returns true
			// only if at least one row was removed, and false when nothing matched.
			r = db.delete(DB_TABLE, DUID + " = ?" + " AND " + VERSION + " = ?", 
					new String[]{
					MsmediaApplication.uid,
					MsmediaApplication.version
					});
			return r > 0;
		} catch (Exception exc) {
			Log.e(TAG, "exception", exc);
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
	public boolean getCounts() {
		SQLiteDatabase db = null;
		int r = 0;
		try {
			db = getDataBase(0);
			if (db == null) {
				return false;
			}
			// The count from this first delete is discarded. The next call then removes every
			// remaining row regardless of user, and only its count decides the result.
			db.delete(DB_TABLE, DUID + " = ?" + " AND " + VERSION + " = ?", 
					new String[]{
					MsmediaApplication.uid,
					MsmediaApplication.version
					});
			
			r = db.delete(DB_TABLE, null, null);
			return r > 0;
		} catch (Exception exc) {
			Log.e(TAG, "exception", exc);
			return false;
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * 获取数据库中存储的数据
	 */
	public List<HashMap<String, Object>> fetchAllData() {
		SQLiteDatabase db = null;
		Cursor mCursor = null;
		// Created up front so the method returns an empty list, never null, when the database
		// can't be opened, nothing matches or an exception is logged.
		List<HashMap<String, Object>> downloadlist = new ArrayList<HashMap<String, Object>>();
		try {
			db = getDataBase(1);
			if (db != null) {
				mCursor = db.query(DB_TABLE, new String[] {
						ID,
						NAME, 
						SNAME,
						PROGRESS,
						STRURL,
						DOWNSTATE,
						DUID,
						VERSION
						}, DUID + " = ?" + " AND " + VERSION + " = ?", 
						new String[]{
						MsmediaApplication.uid,
						MsmediaApplication.version
						},null, null, null);
			}
			if (mCursor != null) {
				if( mCursor.getCount() != 0 ) {
					HashMap<String, Object> map;
					// Columns are read by position in the projection above. Index 0 is id and is
					// not copied, and indexes 1 to 7 map to the keys below, so reordering the
					// projection shifts every value.
					for (int i = 0; i < mCursor.getCount(); i++) {
						mCursor.moveToPosition(i);
						map = new HashMap<String, Object>();					
						map.put("name", mCursor.getString(1));
						map.put("sname", mCursor.getString(2));
						map.put("progress", mCursor.getInt(3));
						map.put("strurl", mCursor.getString(4));
						map.put("downstate", mCursor.getInt(5));
						map.put("uid", mCursor.getString(6));
						map.put("version", mCursor.getString(7));
						Log.i(TAG, "数据库取出时：" + "uid:" + mCursor.getString(6)
								+ ",version:" + mCursor.getString(7));
						downloadlist.add(map);
					}
				}
			}
		} catch (Exception exc) {
			Log.e(TAG, "exception", exc);
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
		return downloadlist;
	}
	
	public void saveDownloadData(List<HashMap<String, Object>> downloadlist) {
		String pName = "";
		String sName = "";
		int progres = 0;
		String strURL = "";
		String uid = "";
		String version = "";
		for (int j = 0; j < downloadlist.size(); j++) {
			// Keys must match those written by fetchAllData. A missing key makes toString throw,
			// which is not caught here, so rows earlier in the list stay inserted.
			pName = downloadlist.get(j).get("name").toString();
			sName = downloadlist.get(j).get("sname").toString();
			progres = Integer.valueOf(downloadlist.get(j).get("progress").toString());
			strURL = downloadlist.get(j).get("strurl").toString();
			uid = downloadlist.get(j).get("uid").toString();
			version = downloadlist.get(j).get("version").toString();
			Log.i(TAG, "数据存入时：" + "uid:" + uid + ",version:" + version);
			// The downstate value in the map is ignored, and every saved row starts at 0. Each
			// call opens and closes its own database, so the rows are not written as one batch.
			insertData(pName, sName, progres, strURL, 0, uid, version);
		}
	}
	
	private long insertData(String pName, String sName, int progres,
			String strURL, int downState, String uid, String version) {
		SQLiteDatabase db = null;
		long id = 0;
		try {
			db = getDataBase(0);
			if (db != null) {
				ContentValues initialValues = new ContentValues();
				initialValues.put(NAME, pName);
				initialValues.put(SNAME, sName);
				initialValues.put(PROGRESS, progres);
				initialValues.put(STRURL, strURL);
				initialValues.put(DOWNSTATE, downState);
				initialValues.put(DUID, uid);
				initialValues.put(VERSION, version);
				// Holds the new row id, or -1 from insert on a constraint failure such as a null
				// pName or strURL. A result of 0 means no database was available or an exception
				// was caught.
				id = db.insert(DB_TABLE, null, initialValues);
			}
		} catch (Exception exc) {
			Log.e(TAG, "exception", exc);
			id = 0;
		} finally {
			if (db != null) {
				db.close();
			}
		}
		return id;
	}
	
}

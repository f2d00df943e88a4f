/*
 * Stores playback state in SQLite through DBOpenHelper in three tables: playstate maps a play ID
 * to a saved time, a play list table records which items each user has played, and
 * main_position_table holds each user's item positions. Every public method gets its own handle
 * from getDataBase, runs one query or write, and closes the handle in a finally block, so calls
 * need no particular order. Exceptions are logged and turned into default returns such as 0,
 * false, null or -1. Lock objects serialize opening the helper, updateData, and most methods on
 * each of the two list tables.
 */
package com.welmemex.msmedia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welmemex.msmedia.bean.PlayListBean;

import java.util.ArrayList;

public class PlaystateDatabase {

	private DBOpenHelper openHelper = null;
	private final String TAG = getClass().getSimpleName();
	/**
	 * Empty arrays used only as monitors; dbLock stops two threads from opening the helper's
	 * database at the same time.
	 */
	private final byte[] dbLock = new byte[] {};
	/**
	 * Held only by updateData.
	 */
	private final byte[] updateLock = new byte[] {};

	/**
	 * Held by updatePlayList, getPlayListData and getPlayedListBySid; clearPlayList does not take
	 * it.
	 */
	private final byte[] playListLock = new byte[] {};

	/**
	 * Held by every method that touches main_position_table.
	 */
	private final byte[] positionListLock = new byte[] {};

	public PlaystateDatabase(Context context) {
		openHelper = new DBOpenHelper(context);
	}

	// w: 0 可写数据库, 1 只读数据库
	private SQLiteDatabase getDataBase(int w) {
		SQLiteDatabase db = null;

		// Callers treat a null handle as "skip the work" and return their default value.
		if (openHelper == null)
			return null;

		// Any w other than 0 or 1 leaves db null. acquireReference adds one reference, and the
		// db.close() at the end of each caller releases that one reference.
		synchronized (dbLock) {
			switch (w) {
			case 0:
				db = openHelper.getWritableDatabase();
				break;

			case 1:
				db = openHelper.getReadableDatabase();
				break;
			}
			if (db != null)
				db.acquireReference();
		}

		return db;
	}

	/**
	 * 保存数据
	 */
	public long saveData(String playID, String playtime) {

		SQLiteDatabase db = null;

		Cursor mCursor = null;
		long result = 0;

		try {
			// Upsert: a LIKE lookup on playID chooses between update and insert. The result is the
			// updated row count, the new row id (-1 if the insert fails), or 0 when no handle is
			// available or an exception is caught.
			db = getDataBase(0);
			if (db != null)
				mCursor = db.query(DB_TABLE, new String[] { PLAYID, PLAYTIME },
						PLAYID + " like ?", new String[] { playID }, null,
						null, null, null);

			if (mCursor != null) {

				// For example, if a row for "a1" exists, its playtime is overwritten and 1 is
				// returned; otherwise a new row is inserted.
				if (mCursor.getCount() > 0) {
					ContentValues args = new ContentValues();
					args.put(PLAYID, playID);
					args.put(PLAYTIME, playtime);
					result = db.update(DB_TABLE, args, PLAYID + "=?",
							new String[] { playID });
				} else {
					ContentValues initialValues = new ContentValues();
					initialValues.put(PLAYID, playID);
					initialValues.put(PLAYTIME, playtime);
					result = db.insert(DB_TABLE, null, initialValues);
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "exception", e);
		} finally {
			if (mCursor != null)
				mCursor.close();
			if (db != null)
				db.close();
		}

		return result;

	}

	/**
	 * 删除所有数据
	 */
	public boolean deleteAllData() {
		boolean result = false;
		SQLiteDatabase db = null;
		try {
			db = getDataBase(0);
			if (db != null) {
				// Returns true only if at least one row was removed, so an already empty table
				// also yields false.
				int it = db.delete(DB_TABLE, null, null);
				if (it > 0) {
					result = true;
				} else {
					result = false;
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "exception", e);
		} finally {
			if (db != null)
				db.close();
		}

		return result;
	}

	/**
	 * 根据ID 删除数据
	 */
	public boolean deleteDataByID(String playID) {
		SQLiteDatabase db = null;
		boolean result = false;
		try {
			db = getDataBase(0);
			if (db != null) {
				// Matches playID exactly with "=", while saveData and fetchDataByURL look rows up
				// with LIKE.
				int it = db.delete(DB_TABLE, PLAYID + "=?",
						new String[] { playID });
				if (it > 0) {
					result = true;
				} else {
					result = false;
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "exception", e);
		} finally {
			if (db != null)
				db.close();
		}

		return result;
	}

	/**
	 * 查找数据
	 */
	public int fetchDataByURL(String playID) throws SQLException {

		SQLiteDatabase db = null;
		Cursor mCursor = null;

		int seekto = 0;

		try {
			db = getDataBase(1);
			if (db != null)
				mCursor = db.query(DB_TABLE, new String[] { PLAYID, PLAYTIME },
						PLAYID + " like ?", new String[] { playID }, null,
						null, null, null);
			if (mCursor != null) {
				// On an empty cursor moveToFirst just returns false, and the count check below
				// keeps getString from running.
				mCursor.moveToFirst();
				if (mCursor.getCount() > 0) { // 存在
					String times = mCursor.getString(1); // Time
					// The stored text is parsed as an int, so "1500" gives 1500. Text that is not
					// numeric throws here, the exception is logged, and 0 is returned.
					seekto = Integer.valueOf(times);
				} else {
					seekto = 0;
				}

			}
		} catch (Exception e) {
			Log.e(TAG, "exception", e);
		} finally {
			if (mCursor != null)
				mCursor.close();
			if (db != null)
				db.close();
		}

		return seekto;
	}

	/**
	 * 更新数据
	 */
	public boolean updateData(String playID, String playtime) {
		SQLiteDatabase db = null;
		boolean result = false;

		synchronized (updateLock) {
			try {
				db = getDataBase(0);
				if (db != null) {

					ContentValues args = new ContentValues();
					args.put(PLAYID, playID);
					args.put(PLAYTIME, playtime);
					// Only updates and never inserts, so an unknown playID returns false; saveData
					// is the call that can create the row.
					int it = db.update(DB_TABLE, args, PLAYID + " = ?",
							new String[] { playID });
					if (it > 0) {
						result = true;
					} else {
						result = false;
					}

				}

			} catch (Exception e) {
				Log.e(TAG, "exception", e);
			} finally {
				if (db != null)
					db.close();
			}
		}
		return result;
	}

	// ///表1
	private static final String DB_TABLE = "playstate";
	public final static String ID = "id";
	private static final String PLAYID = "playID";
	private static final String PLAYTIME = "playtime";

	// ////播放列表表
	private static final String PLAY_LIST_TABLE = "play_list_table";

	public void updatePlayList(PlayListBean playListBean) {

		SQLiteDatabase db = getDataBase(0);
		if (db == null) {
			return;
		}

		// Skips empty-string ids; a null id is not equal to "" and so gets past this check.
		if ("".equals(playListBean.getS_id())
				|| "".equals(playListBean.getUid()))
			return;

		Cursor c = null;

		String selection = "segment_id = ? and uid = ? ";

		// The current time in milliseconds is stored as a string and later read back with getLong
		// to sort the list.
		String nowTime = String.valueOf(System.currentTimeMillis());

		synchronized (playListLock) {

			try {

				c = db.query(PLAY_LIST_TABLE, null, selection, new String[] {
						playListBean.getS_id(), playListBean.getUid() }, null,
						null, null);

				if (c != null && c.moveToFirst()) {
					c.getString(c.getColumnIndex("play_time"));
				}

				ContentValues cv = new ContentValues();
				cv.put("segment_id", playListBean.getS_id());
				cv.put("uid", playListBean.getUid());
				cv.put("s_name", playListBean.getS_name());
				cv.put("s_pic", playListBean.getS_pic());
				cv.put("play_time", nowTime);
				// replace inserts the row, or replaces an existing row that conflicts with a table
				// constraint, and stamps it with nowTime.
				db.replace(PLAY_LIST_TABLE, "null", cv);

				Log.i("playlist", "-------------------已更新点播列表----------------------");

			} catch (Exception e) {
				Log.e(TAG, "exception", e);
			} finally {
				if (c != null)
					c.close();
				if (db != null)
					db.close();
			}
		}
	}

	public ArrayList<PlayListBean> getPlayListData(String uid) {

		ArrayList<PlayListBean> list = new ArrayList<PlayListBean>();

		SQLiteDatabase db = getDataBase(1);
		if (db == null) {
			// Returns null when there is no handle or uid is empty, but an empty list when the
			// user simply has no rows, so callers must check for both.
			return list = null;
		}

		if ("".equals(uid)) {
			return list = null;
		}

		Cursor c = null;

		String selection = "uid = ? ";

		// Newest first, because play_time holds the time updatePlayList last stored.
		String orderby = "play_time desc ";

		synchronized (playListLock) {

			try {

				c = db.query(PLAY_LIST_TABLE, null, selection,
						new String[] { uid }, null, null, orderby);

				if (c != null && c.moveToFirst()) {

					do {

						String s_name = c.getString(c
								.getColumnIndex("s_name"));
						String s_pic = c.getString(c
								.getColumnIndex("s_pic"));
						String s_id = c.getString(c
								.getColumnIndex("segment_id"));
						long play_time = c.getLong(c
								.getColumnIndex("play_time"));

						PlayListBean playListBean = new PlayListBean(uid, s_id,
								s_name, s_pic, play_time);

						list.add(playListBean);

					} while (c.moveToNext());

				}

			} catch (Exception e) {
				Log.e(TAG, "exception", e);
			} finally {
				if (c != null)
					c.close();
				if (db != null)
					db.close();
			}
		}

		return list;
	}

	// 根据节目id 查询 该节目是否在点播列表中
	public int getPlayedListBySid(String uid, String sid) {

		int r = 0;

		SQLiteDatabase db = getDataBase(1);
		if (db == null) {
			return r;
		}

		if ("".equals(uid) || "".equals(sid)) {
			return r;
		}

		Cursor c = null;

		String selection = "segment_id = ? and uid = ? ";

		synchronized (playListLock) {

			try {

				c = db.query(PLAY_LIST_TABLE, null, selection, new String[] {
						sid, uid }, null, null, null);

				if (c != null && c.moveToFirst()) {

					// This is the number of rows stored for the (sid, uid) pair; it stays 0 when
					// none exist.
					r = c.getCount();

				}

			} catch (Exception e) {
				Log.e(TAG, "exception", e);
			} finally {
				if (c != null)
					c.close();
				if (db != null)
					db.close();
			}
		}

		return r;

	}

	// 根据uid 删除点播列表
	public boolean clearPlayList(String uid) {

		boolean opt = true;

		SQLiteDatabase db = getDataBase(0);
		if (db == null) {
			return opt = false;
		}

		if ("".equals(uid)) {
			return opt = false;
		}

		String whereClause = "uid = ? ";

		try {

			// Returns true even when no row matched; false comes only from the guards above or a
			// caught exception.
			db.delete(PLAY_LIST_TABLE, whereClause, new String[] { uid });

		} catch (Exception e) {
			opt = false;
			Log.e(TAG, "exception", e);
		} finally {

			if (db != null)
				db.close();
		}

		return opt;

	}

	// 查询数据库是否存在（uid，sid）组合
	public int orderPosition(String uid, String sid) {

		SQLiteDatabase db = getDataBase(1);

		if (db == null) {
			// Three kinds of result: -2 for a missing handle or empty id, -1 when no record
			// exists, otherwise the stored position, e.g. 3.
			return -2;
		}

		if ("".equals(uid) || "".equals(sid)) {
			return -2;
		}

		Cursor c = null;

		int position = -1;

		String selection = "uid = ? and segment_id =? ";

		synchronized (positionListLock) {

			try {

				c = db.query("main_position_table", null, selection,
						new String[] { uid, sid }, null, null, null);

				if (c != null && c.moveToFirst()) {

					position = c.getInt(c
							.getColumnIndex("position"));

				}

			} catch (Exception e) {
				Log.e(TAG, "exception", e);
			} finally {
				if (c != null)
					c.close();
				if (db != null)
					db.close();
			}
		}

		return position;

	}

	// 更新位置
	public void setPosition(String uid, String sid, int p) {

		SQLiteDatabase db = getDataBase(1);
		if (db == null) {
			return;
		}

		if ("".equals(uid) || "".equals(sid)) {
			return;
		}

		synchronized (positionListLock) {

			try {

				ContentValues cv = new ContentValues();
				cv.put("segment_id", sid);
				cv.put("uid", uid);
				cv.put("position", p);

				// replace writes p for the (uid, sid) pair and logs the returned row id, which is
				// -1 on failure.
				long result = db.replace("main_position_table",
						"null", cv);

				Log.i(TAG, "change program position result = " + result
						+ "uid =" + uid + "sid = " + sid + " position = " + p);

			} catch (Exception e) {
				Log.e(TAG, "exception", e);
			} finally {

				if (db != null)
					db.close();
			}
		}

	}

	// 删除特定节目位置记录
	public void delectPosition(String uid, String sid) {

		SQLiteDatabase db = getDataBase(1);
		if (db == null) {
			return;
		}

		if ("".equals(uid) || "".equals(sid)) {
			return;
		}

		String whereClause = "uid = ? and segment_id =? ";

		synchronized (positionListLock) {

			try {

				// Removes only the record for this uid and segment_id pair; the user's other
				// positions are kept.
				db.delete("main_position_table", whereClause,
						new String[] { uid, sid });

				Log.i(TAG, "----------------首页节目单位置表删除-----------" + uid
						+ "帐号下  " + sid + "节目");

			} catch (Exception e) {
				Log.e(TAG, "exception", e);
			} finally {

				if (db != null)
					db.close();
			}
		}
	}

	// 删除整个UID 位置记录
	public void delectAllPosition(String uid) {

		SQLiteDatabase db = getDataBase(1);
		if (db == null) {
			return;
		}

		if ("".equals(uid)) {
			return;
		}

		String whereClause = "uid = ? ";

		synchronized (positionListLock) {

			try {

				// Removes every position record stored for this uid.
				db.delete("main_position_table", whereClause,
						new String[] { uid });

				Log.i(TAG, "----------------首页节目单位置表删除-----------" + uid
						+ "帐号下所有数据");

			} catch (Exception e) {
				Log.e(TAG, "exception", e);
			} finally {

				if (db != null)
					db.close();
			}
		}
	}

	// 获取排序数据记录数
	public int getPositionCount(String uid) {
		int count = 0;

		SQLiteDatabase db = getDataBase(1);
		if (db == null) {
			return count;
		}

		if ("".equals(uid)) {
			return count;
		}

		// count(segment_id) counts the rows for uid that have a non-null segment_id; in SQLite
		// "==" means the same as "=".
		String sql = " select count(segment_id) from main_position_table where uid == ?";

		Cursor c = null;

		synchronized (positionListLock) {

			try {

				c = db.rawQuery(sql, new String[] { uid });

				if (c != null && c.moveToFirst()) {

					count = c.getInt(0);

				}
			} catch (Exception e) {
				Log.e(TAG, "exception", e);
			} finally {

				if (c != null)
					c.close();

				if (db != null)

					db.close();
			}

		}

		Log.i(TAG, "----------------首页节目单位置表-----------总数 ："
				+ count);

		return count;
	}

	// 获取最大位置
	public int getMaxPosition(String uid) {
		int maxPosition = 0;

		SQLiteDatabase db = getDataBase(1);
		if (db == null) {
			return maxPosition;
		}

		if ("".equals(uid)) {
			return maxPosition;
		}

		String whereClause = "uid = ? ";
		String orderBy = "position desc ";
		Cursor c = null;
		// Resetting to -1 separates "no rows for this uid" from the 0 returned by the guards
		// above.
		maxPosition = -1;

		synchronized (positionListLock) {
			try {

				c = db.query("main_position_table", null,
						whereClause, new String[] { uid }, null, null, orderBy);

				if (c != null && c.moveToFirst()) {

					// The rows are sorted by position in descending order, so the first row holds
					// the largest value; positions 2, 7 and 4 give 7.
					maxPosition = c.getInt(c
							.getColumnIndex("position"));
				}
			} catch (Exception e) {
				Log.e(TAG, "exception", e);
			} finally {

				if (c != null)
					c.close();

				if (db != null)

					db.close();
			}
		}

		Log.i(TAG, "----------------首页节目单位置表-----------最大位置："
				+ maxPosition);

		return maxPosition;
	}

}

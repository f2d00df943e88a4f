/*
 * Keeps live channel details with their playbills, and on-demand segment details, in a SQLite
 * database that the constructor opens through McppSQLiteHelper. Each upsert first checks for an
 * existing row by key, then updates or inserts it. A channel's playbills are replaced by deleting
 * them all and inserting the new list. The lookups rebuild the beans from rows by column index, so
 * each select list and its getter indices must change together. Every query binds its values as
 * parameters and closes its cursor before returning.
 */
package com.solvitor.msmedia.coreservice;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvitor.msmedia.bean.ChannelInfo;
import com.solvitor.msmedia.bean.LiveJsonBean;
import com.solvitor.msmedia.bean.OnDemandBean;
import com.solvitor.msmedia.bean.PlayBill;
import com.welmemex.msmedia.bean.FavorBean;
import com.welmemex.msmedia.util.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class McppDataBaseOperator {

	private McppSQLiteHelper sqliteHelper;
	/**
	 * Opened writable once, in the constructor, and shared by every method of this class.
	 */
	private SQLiteDatabase db;

	public McppDataBaseOperator(Context context) {
		sqliteHelper = new McppSQLiteHelper(context);
		db = sqliteHelper.getWritableDatabase();
	}

	/**
	 * Looks up the channel ID, then writes either the update path or the insert path. For an
	 * existing channel, its old playbills are replaced in full by the new list.
	 */
	public void insertOrUpateLiveJsonBean(LiveJsonBean bean) {

		ChannelInfo ch = bean.getCon();
		List<PlayBill> segList = ch.getPlaybills();
		if (exsitChannelInfo(ch)) {
			updateChannelInfo(ch);
			updatePlayBills(segList, ch.getChannelID());
		} else {
			insertChannelInfo(ch);
			insertPlayBills(segList, ch.getChannelID());
		}
	}

	/**
	 * Returns null when no channel row exists. Otherwise it returns the channel with its playbills
	 * attached, which may be an empty list.
	 */
	public LiveJsonBean getLiveJsonBean(String channelId) {
		LiveJsonBean ljb = null;
		ChannelInfo ch = getChannelInfo(channelId);
		if (ch != null) {
			ljb = new LiveJsonBean();
			ljb.setCon(ch);
			List<PlayBill> pbs = getPlayBills(channelId);
			ch.setPlaybills(pbs);
		}
		return ljb;
	}

	/**
	 * Reads only the first matching row; returns null when the segment ID has no row.
	 */
	public OnDemandBean getOndemandBean(String segmentId) {
		OnDemandBean odb = null;
		final String SQL_QUERY_ON_DEMAND_INFO = "select S_CHANNEL_ID,S_SEGMENT_ID,S_NAME,S_INTRO,S_TYPE,S_ADDR,"
				+ "S_LOW_SIZE,S_PIC,S_SHARE,S_FENJI,S_PRICE,S_LRC,S_FAVOR,S_COMMMENT,"
				+ "S_BUY,S_HIGH,S_HIGH_ADDR,S_HIGH_SIZE,N_PLAY_TIMES,N_DOWNLOAD_TIMES,S_VOTE "
				+ "from TBL_ONDEMAND_INFO where S_SEGMENT_ID = ?";
		Cursor cursor = db.rawQuery(SQL_QUERY_ON_DEMAND_INFO,
				new String[] { segmentId });
		if (cursor.moveToNext()) {
			odb = new OnDemandBean();
			FavorBean fb = new FavorBean();
			fb.setChannelID(cursor.getString(0));
			fb.setSegmentID(cursor.getString(1));
			fb.setS_name(cursor.getString(2));
			fb.setS_intro(cursor.getString(3));
			fb.setS_type(cursor.getString(4));
			fb.setS_addr(cursor.getString(5));
			fb.setS_low_size(cursor.getString(6));
			fb.setS_pic(cursor.getString(7));
			fb.setS_share(cursor.getString(8));
			fb.setFenji(cursor.getString(9));
			fb.setS_price(cursor.getString(10));
			fb.setS_lrc(cursor.getString(11));
			fb.setS_favor(cursor.getString(12));
			fb.setS_comment(cursor.getString(13));
			fb.setS_buy(cursor.getString(14));
			fb.setS_high(cursor.getString(15));
			fb.setS_h_addr(cursor.getString(16));
			fb.setS_high_size(cursor.getString(17));
			// The play and download counts are read as ints; every other column is read as a
			// string.
			fb.setPlaytimes(cursor.getInt(18));
			fb.setDownloadtimes(cursor.getInt(19));
			fb.setS_vote(cursor.getString(20));
			odb.setCon(fb);
		}
		cursor.close();
		return odb;
	}

	/**
	 * The segment ID decides between update and insert, so a segment keeps one row.
	 */
	public void insertOrUpdateOndemandBean(OnDemandBean onDemandBean) {
		FavorBean fb = onDemandBean.getCon();

		if (existFavorBean(fb.getSegmentID())) {
			updateOndemandBean(fb);
		} else {
			insertOndemandBean(fb);
		}
	}

	private void insertOndemandBean(FavorBean fb) {
		final String SQL_INSERT_ONDEMAND_INFO = "insert into TBL_ONDEMAND_INFO("
				+ "S_CHANNEL_ID,S_SEGMENT_ID,S_NAME,S_INTRO,S_TYPE,S_ADDR,"
				+ "S_LOW_SIZE,S_PIC,S_SHARE,S_FENJI,S_PRICE,S_LRC,"
				+ "S_FAVOR,S_COMMMENT,S_BUY,S_HIGH,S_HIGH_ADDR,S_HIGH_SIZE,"
				+ "N_PLAY_TIMES,N_DOWNLOAD_TIMES,S_VOTE"
				+ ") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?," + "?,?,?,?,?,?)";
		// The values must follow the column list exactly: 21 values for 21 placeholders.
		Object[] param = new Object[] { fb.getChannelID(), fb.getSegmentID(),
				fb.getS_name(), fb.getS_intro(), fb.getS_type(),
				fb.getS_addr(), fb.getS_low_size(), fb.getS_pic(), fb.getS_share(),
				fb.getFenji(), fb.getS_price(), fb.getS_lrc(), fb.getS_favor(),
				fb.getS_comment(), fb.getS_buy(), fb.getS_high(),
				fb.getS_h_addr(), fb.getS_high_size(), fb.getPlaytimes(),
				fb.getDownloadtimes(), fb.getS_vote() };
		db.execSQL(SQL_INSERT_ONDEMAND_INFO, param);
	}

	private void updateOndemandBean(FavorBean fb) {
		final String SQL_UPDATE_ONDEMAND_INFO = "update TBL_ONDEMAND_INFO set "
				+ "S_CHANNEL_ID = ?,S_SEGMENT_ID = ?,S_NAME = ?,S_INTRO = ?, "
				+ "S_TYPE = ?,S_ADDR = ?,S_LOW_SIZE = ?,S_PIC = ?,S_SHARE = ?,"
				+ "S_FENJI = ?,S_PRICE = ?,S_LRC = ?, S_FAVOR = ?,S_COMMMENT = ?,"
				+ "S_BUY = ?,S_HIGH = ?,S_HIGH_ADDR = ?,S_HIGH_SIZE = ?,N_PLAY_TIMES = ?,"
				+ "N_DOWNLOAD_TIMES = ?,S_VOTE = ? where S_SEGMENT_ID = ?";
		// Holds 22 values: the 21 SET columns, then the segment ID again for the WHERE clause.
		Object[] params = new Object[] { fb.getChannelID(), fb.getSegmentID(),
				fb.getS_name(), fb.getS_intro(), fb.getS_type(),
				fb.getS_addr(), fb.getS_low_size(), fb.getS_pic(), fb.getS_share(),
				fb.getFenji(), fb.getS_price(), fb.getS_lrc(), fb.getS_favor(),
				fb.getS_comment(), fb.getS_buy(), fb.getS_high(),
				fb.getS_h_addr(), fb.getS_high_size(), fb.getPlaytimes(),
				fb.getDownloadtimes(), fb.getS_vote(), fb.getSegmentID() };
		db.execSQL(SQL_UPDATE_ONDEMAND_INFO, params);
	}

	private boolean existFavorBean(String segmentId) {

		final String SQL_QUERY_ONDEMAND_INFO = "select S_SEGMENT_ID from TBL_ONDEMAND_INFO where S_SEGMENT_ID = ?";
		Cursor cursor = db.rawQuery(SQL_QUERY_ONDEMAND_INFO,
				new String[] { segmentId });
		// True when at least one row matches the segment ID.
		boolean isExsits = cursor.moveToFirst();
		cursor.close();
		return isExsits;
	}

	/**
	 * S_PLAY_URL is stored in c_addr and S_PLAY_URL_HIGH in c_addr_b; the getter indices follow
	 * the select order.
	 */
	private ChannelInfo getChannelInfo(String channelId) {
		ChannelInfo ch = null;
		final String SQL_QUERY_CHANNEL_INFO = "select S_CHANNEL_ID,S_REMOTE_URL,S_INTRO,"
				+ "S_ICON,S_PD_TYPE,S_PLAY_URL,S_PLAY_URL_HIGH,S_SYSTEM_TIME "
				+ "from TBL_LIVE_CHANNEL_INFO where S_CHANNEL_ID = ?";
		Cursor cursor = db.rawQuery(SQL_QUERY_CHANNEL_INFO,
				new String[] { channelId });
		if (cursor.moveToNext()) {
			ch = new ChannelInfo();
			ch.setChannelID(cursor.getString(0));
			ch.setRemoteURL(cursor.getString(1));
			ch.setIntro(cursor.getString(2));
			ch.setC_icon(cursor.getString(3));
			ch.setPdtype(cursor.getString(4));
			ch.setC_addr(cursor.getString(5));
			ch.setC_addr_b(cursor.getString(6));
			ch.setSystemtime(cursor.getString(7));
		}
		cursor.close();
		return ch;
	}

	/**
	 * Returns the rows in whatever order the query yields them, since the query has no ORDER BY;
	 * the list is empty when none match.
	 */
	private List<PlayBill> getPlayBills(String channelId) {
		List<PlayBill> pbs = new ArrayList<PlayBill>();
		final String SQL_GET_PLAY_BILLS = "select S_PROGRAM_ID,S_START_TIME,"
				+ "S_END_TIME,S_PROGRAM_NAME,S_INTRO,S_ICON from TBL_LIVE_PLAY_BILL where"
				+ " S_CHANNEL_ID = ?";
		Cursor cursor = db.rawQuery(SQL_GET_PLAY_BILLS,
				new String[] { channelId });
		while (cursor.moveToNext()) {
			PlayBill pb = new PlayBill();
			pb.setSegid(cursor.getString(0));
			pb.setStarttime(cursor.getString(1));
			pb.setEndtime(cursor.getString(2));
			pb.setSegname(cursor.getString(3));
			pb.setIntro(cursor.getString(4));
			pb.setIcon(cursor.getString(5));
			pbs.add(pb);
		}
		cursor.close();
		return pbs;
	}

	private boolean exsitChannelInfo(ChannelInfo ch) {
		final String SQL_QUERY_CHANNEL_INFO = "select S_CHANNEL_ID from TBL_LIVE_CHANNEL_INFO where S_CHANNEL_ID = ?";
		Cursor cursor = db.rawQuery(SQL_QUERY_CHANNEL_INFO,
				new String[] { ch.getChannelID() });
		boolean isExsits = cursor.moveToFirst();
		cursor.close();
		return isExsits;
	}

	private void updateChannelInfo(ChannelInfo ch) {
		// The values follow the SET order, with the channel ID last for the WHERE clause.
		String[] params = new String[] { ch.getRemoteURL(), ch.getIntro(),
				ch.getC_icon(), ch.getPdtype(), ch.getC_addr(),
				ch.getC_addr_b(), ch.getSystemtime(), ch.getChannelID() };
		final String SQL_UPDATE_CHANNEL_INFO = "update TBL_LIVE_CHANNEL_INFO set S_REMOTE_URL = ?"
				+ ",S_INTRO=?,S_ICON=?,S_PD_TYPE=?,S_PLAY_URL=?,S_PLAY_URL_HIGH=?,S_SYSTEM_TIME=? "
				+ " where S_CHANNEL_ID = ?";
		db.execSQL(SQL_UPDATE_CHANNEL_INFO, params);
	}

	private void insertChannelInfo(ChannelInfo ch) {
		// The channel ID is sixth here because S_CHANNEL_ID is the sixth column in the insert
		// list.
		String[] params = new String[] { ch.getRemoteURL(), ch.getIntro(),
				ch.getC_icon(), ch.getPdtype(), ch.getC_addr(),
				ch.getChannelID(), ch.getC_addr_b(), ch.getSystemtime() };
		final String SQL_INSERT_CHANNEL_INFO = "insert into TBL_LIVE_CHANNEL_INFO("
				+ "S_REMOTE_URL,S_INTRO,S_ICON,S_PD_TYPE,S_PLAY_URL,S_CHANNEL_ID,S_PLAY_URL_HIGH,S_SYSTEM_TIME"
				+ ") values (?,?,?,?,?,?,?,?)";
		db.execSQL(SQL_INSERT_CHANNEL_INFO, params);
	}

	/**
	 * The delete runs even when the new list is empty, which leaves the channel with no playbills.
	 * The delete is outside the insert transaction.
	 */
	private void updatePlayBills(List<PlayBill> segList, String channelID) {
		deletePlayBills(channelID);
		insertPlayBills(segList, channelID);
	}

	private void deletePlayBills(String channelID) {
		final String SQL_DELETE_PLAY_BILL = "delete from TBL_LIVE_PLAY_BILL where S_CHANNEL_ID = ?";
		db.execSQL(SQL_DELETE_PLAY_BILL, new String[] { channelID });
	}

	private void insertPlayBills(List<PlayBill> segList, String channelID) {
		// Does nothing when the list is empty, so no transaction is opened.
		if (CollectionUtil.isNotEmptyCollection(segList)) {
			final String SQL_INSERT_PLAY_BILL = "insert into TBL_LIVE_PLAY_BILL"
					+ "(S_CHANNEL_ID,S_PROGRAM_ID,S_START_TIME,S_END_TIME,S_PROGRAM_NAME,S_INTRO,S_ICON) values"
					+ "(?,?,?,?,?,?,?)";
			// The whole batch is written in one transaction. Marking it successful before
			// endTransaction makes every row commit together.
			db.beginTransaction();
			for (PlayBill pb : segList) {
				String[] params = new String[] { channelID, pb.getSegid(),
						pb.getStarttime(), pb.getEndtime(), pb.getSegname(),
						pb.getIntro(), pb.getIcon() };
				db.execSQL(SQL_INSERT_PLAY_BILL, params);
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

}

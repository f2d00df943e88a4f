/*
 * Queries MediaStore for MP3 and WMA audio, turns each row into a SongBean in mSongsList, and
 * filters the beans by containing folder. getFileInfo clears the list, then readDataFromSD runs
 * the query and hands getSongList a cursor already on its first row; getSongList appends one bean
 * per row and closes the cursor.
 */
package com.welmemex.msmedia.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;

import com.welmemex.msmedia.bean.SongBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SongInfoUtils {

	private final String TAG = this.getClass().getSimpleName();

	
	/**
	 * Filled only by appending, so calling readDataFromSD directly twice duplicates entries.
	 */
	private List<SongBean> mSongsList = new ArrayList<SongBean>(); 
	private Context mContext = null;
	
	public SongInfoUtils(Context aContext){
		mContext = aContext;
	}

	/**
	 * description:获取文件path下面的所有信息 包括歌曲 专辑 播放时间等
	 * @param aFileAbsoulatePath 目录完整路径
	 * @return
	 */
	public List<SongBean> getFileInfo(String aFileAbsoulatePath){
		Log.i("songbean","getFileInfo");
		String filePath;
		List<SongBean> fileMessage = new ArrayList<SongBean>();
		if(mContext != null){
			// readDataFromSD appends to mSongsList without clearing it, so the list is
			// emptied first to hold only the current query result.
			mSongsList.clear();
			readDataFromSD();
			int count = mSongsList.size();
			for(int i=0;i<count;++i){
				File file = new File(mSongsList.get(i).getUrl());
				filePath = file.getParentFile().getPath();
				Log.i("songbean","路径:"+filePath);
				Log.i("songbean","filePath:"+aFileAbsoulatePath);
				// Parent paths are compared as plain strings, so an argument with a trailing
				// slash, such as "/storage/Music/", never matches a song whose parent is
				// "/storage/Music".
				if(filePath.equals(aFileAbsoulatePath)){
					// Returned beans carry only title, name and duration; URL, singer and album
					// are not copied.
					SongBean songBean = new SongBean();
					songBean.setTitle(mSongsList.get(i).getTitle());
					songBean.setName(mSongsList.get(i).getName());
					songBean.setTime(mSongsList.get(i).getTime());
					fileMessage.add(songBean);
				}
			}
			return fileMessage;
		}
		return fileMessage;
	}
	
	
	/**
	 * description:获取存到SD卡的数据音乐信息
	 */
	public void readDataFromSD() { 
		Cursor cursor = mContext.getContentResolver()
				.query(Media.EXTERNAL_CONTENT_URI, new String[] {
						Media._ID,// 数据库中记录的id
						Media.DISPLAY_NAME,// 歌曲名称
						Media.TITLE,// 歌曲标题
						Media.DURATION,// 播放时长
						Media.ARTIST,// 歌曲艺术家
						Media.ALBUM,// 歌曲专辑名称
						Media.YEAR,// 歌曲年代
						Media.MIME_TYPE,// 歌曲MIME类型audio/mpeg,audio/x-ms-wma
						Media.SIZE,// 歌曲大小，单位byte
						Media.DATA,// 歌曲在存储卡上的路径
				}, Media.MIME_TYPE + "=? or " + Media.MIME_TYPE + "=?",
				new String[] { "audio/mpeg", "audio/x-ms-wma" }, null);
				// getSongList runs only on a non-empty result, because its do-while reads the
				// current row before moving.
				if (cursor.moveToFirst()) {
					getSongList(cursor);
				}
	}
	
	public void getSongList(Cursor cursor) {
		do {
			SongBean song = new SongBean();
			// Indices follow the projection order: 1 DISPLAY_NAME, 2 TITLE, 3 DURATION, 4 ARTIST,
			// 5 ALBUM, 9 DATA (the file path).
			song.setName(cursor.getString(1));
			song.setTitle(cursor.getString(2));
			song.setTime(cursor.getInt(3));
			song.setSinger(cursor.getString(4));
			song.setAlbum(cursor.getString(5));

			if (cursor.getString(9) != null) {
				song.setUrl(cursor.getString(9));
				Log.i("allsongbean1", "路径:" + cursor.getString(9));
			}
			mSongsList.add(song);
			Log.i(TAG, "mSongsList.add(song):" + cursor.getString(2));
		} while (cursor.moveToNext());
		cursor.close();
	}
	
}

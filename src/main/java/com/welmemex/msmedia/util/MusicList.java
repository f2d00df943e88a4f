/*
 * Builds a song entry for a local audio file, taking its duration from a MediaPlayer that is
 * prepared and then released.
 */
package com.welmemex.msmedia.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.welmemex.msmedia.bean.SongBean;

import java.io.File;

/**
 * 读取本地音频文件的信息（名称、路径、时长）。
 */
public class MusicList {
	private Context context;

	public MusicList(Context context) {
		this.context = context;
	}

	/**
	 * @return 名称为文件名、url为路径、time为时长（毫秒）的SongBean
	 */
	public SongBean getTotalTime(String filePath) {
		SongBean songBean = new SongBean();
		songBean.setName(new File(filePath).getName());
		songBean.setUrl(filePath);
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(context, Uri.parse(filePath));
			// prepare() is synchronous, so this call blocks while the file is opened. If anything
			// fails, the entry keeps its name and url but no time is set.
			player.prepare();
			songBean.setTime(player.getDuration());
		} catch (Exception e) {
			Log.e("MusicList", "getTotalTime " + filePath, e);
		} finally {
			player.release();
		}
		return songBean;
	}
}

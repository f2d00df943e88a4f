/*
 * Fetches one file over HTTP into a directory, skipping the download when the target already
 * exists. The body goes to a .tmp file that is renamed at the end, so a file with the final name
 * is always complete.
 */
package com.welmemex.msmedia.download;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载歌词文件到指定目录（不以"/"开头的目录相对于SD卡）。
 */
public class LrcHttpDownloader {
	private static final String TAG = "LrcHttpDownloader";

	/**
	 * @return -1 出错，0 下载成功，1 文件已存在
	 */
	public int downFile(String urlStr, String dirPath, String fileName) {
		// An absolute path is used as given, and any other path is taken relative to external
		// storage.
		File dir = dirPath.startsWith("/") ? new File(dirPath) : new File(
				Environment.getExternalStorageDirectory(), dirPath);
		File file = new File(dir, fileName);
		// An existing file returns 1 without any network access, so an earlier copy is never
		// refreshed.
		if (file.exists()) {
			return 1;
		}
		dir.mkdirs();
		File temp = new File(dir, fileName + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 fails before a temporary file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return -1;
			}
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(temp);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			conn.disconnect();
			// The rename is the step that publishes the file. If it fails the result is -1 and the
			// final name stays absent.
			return temp.renameTo(file) ? 0 : -1;
		} catch (Exception e) {
			Log.e(TAG, "downFile " + urlStr, e);
			// Removes the partial temporary file so a later attempt starts clean.
			temp.delete();
			return -1;
		}
	}
}

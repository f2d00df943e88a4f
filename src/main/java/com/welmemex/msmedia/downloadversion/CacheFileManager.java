/*
 * Creates LinkerData/download/apk on external storage, doing nothing if it already exists. It
 * stores the folder's absolute path in ConfigManager, where OfflineDownloadManager reads it.
 */
package com.welmemex.msmedia.downloadversion;

import java.io.File;

import android.content.Context;
import android.os.Environment;

/**
 * Makes the folder the app's update packages are downloaded into and remembers it.
 */
public class CacheFileManager {

	public static void init(Context c) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				"LinkerData/download/apk");
		dir.mkdirs();
		new ConfigManager(c).setApkFileDir(dir.getAbsolutePath());
	}
}

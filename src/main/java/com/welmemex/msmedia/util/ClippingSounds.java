/*
 * Returns a new .amr path named by the current time, creating the folder if needed.
 */
package com.welmemex.msmedia.util;

import android.os.Environment;

import java.io.File;

/**
 * 为录音生成存放路径（SD卡LinkerData/Cach/sounds/下，按时间命名的.amr文件）。
 */
public class ClippingSounds {

	public static String saveSounds() {
		File dir = new File(Environment.getExternalStorageDirectory(), "LinkerData/Cach/sounds");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Only the path is returned and no file is created. Two calls in the same millisecond
		// return the same path.
		return new File(dir, System.currentTimeMillis() + ".amr").getPath();
	}
}

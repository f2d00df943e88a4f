/*
 * Names the picture cache folder on external storage. Building an instance creates the folder;
 * getCacheDir alone only names it.
 */
package com.welmemex.msmedia.util;

import java.io.File;

import android.os.Environment;

/**
 * The SD-card folder where downloaded pictures are cached; made when the cache is created.
 */
public class ImageFileCache {
	public static File getCacheDir() {
		return new File(Environment.getExternalStorageDirectory(), "LinkerData/Cach/picture");
	}

	public ImageFileCache() {
		getCacheDir().mkdirs();
	}
}

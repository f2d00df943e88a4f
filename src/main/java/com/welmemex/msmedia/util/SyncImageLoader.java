/*
 * Resolves a list picture in three tiers: a static map of soft references keyed by the item id (or
 * by the url when id is null), then a PNG file in the SD-card cache, then an HTTP download. A
 * memory hit calls the listener at once on the caller's thread. A miss starts one thread per
 * request, which fills the disk and memory caches and posts the result or the error to the main
 * looper through handler. The map is shared by all instances, and every access holds its lock.
 */
package com.welmemex.msmedia.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

/**
 * Loads list pictures in a background thread, keeps them in memory and on the SD card (keyed by
 * the item id), and reports each one to the listener on the main thread.
 */
public class SyncImageLoader {
	/**
	 * Soft references let the system clear pictures under memory pressure. A cleared entry is
	 * simply loaded again, from disk if the file is still there.
	 */
	private static final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public SyncImageLoader() {
	}

	public interface OnImageLoadListener {
		void onImageLoad(Integer t, Drawable drawable);

		void onError(Integer t);
	}

	public void loadImage(Integer t, String imageUrl, OnImageLoadListener l, String id) {
		load(t, imageUrl, l, id);
	}

	public void loadImageTop(Integer t, String imageUrl, OnImageLoadListener l, String id) {
		// Behaves exactly like loadImage.
		load(t, imageUrl, l, id);
	}

	private void load(final Integer t, final String imageUrl,
			final OnImageLoadListener l, final String id) {
		final String key = id != null ? id : imageUrl;
		synchronized (imageCache) {
			SoftReference<Drawable> ref = key == null ? null : imageCache.get(key);
			if (ref != null && ref.get() != null) {
				if (l != null) {
					l.onImageLoad(t, ref.get());
				}
				return;
			}
		}
		// With no url there is nothing to fetch, so a memory miss ends in onError at once.
		if (!CollectionUtil.isNotEmptyString(imageUrl)) {
			if (l != null) {
				l.onError(t);
			}
			return;
		}
		new Thread() {
			public void run() {
				Drawable d = null;
				try {
					d = loadDrawable(imageUrl, key);
				} catch (IOException e) {
				}
				// Any IOException leaves d null, which the posted runnable turns into onError.
				final Drawable drawable = d;
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(key, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					public void run() {
						if (l == null) {
							return;
						}
						if (drawable != null) {
							l.onImageLoad(t, drawable);
						} else {
							l.onError(t);
						}
					}
				});
			}
		}.start();
	}

	private static Drawable loadDrawable(String imageUrl, String key) throws IOException {
		// The file name comes from the key's hash: key "42" hashes to 1662, giving img_1662.
		File f = new File(ImageFileCache.getCacheDir(), "img_" + Math.abs(key.hashCode()));
		Bitmap bmp = f.exists() ? BitmapFactory.decodeFile(f.getAbsolutePath()) : null;
		if (bmp == null) {
			bmp = download(imageUrl);
			if (bmp != null) {
				f.getParentFile().mkdirs();
				try {
					FileOutputStream out = new FileOutputStream(f);
					// PNG is lossless, so the quality argument has no effect.
					bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.close();
				} catch (IOException e) {
					// not cached on the card; the picture is still shown
				}
			}
		}
		return bmp == null ? null : new BitmapDrawable(bmp);
	}

	private static Bitmap download(String imageUrl) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
		// Connect and read each give up after 10 seconds, which surfaces as an IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		InputStream in = conn.getInputStream();
		try {
			// decodeStream returns null for data that is not a picture, so the caller ends with no
			// drawable rather than an exception.
			return BitmapFactory.decodeStream(in);
		} finally {
			in.close();
			conn.disconnect();
		}
	}

	/** The user's head picture: the one saved under fileName, or downloaded and saved. */
	public static Bitmap loadImageFromUrlPS(String url, String fileName) throws IOException {
		// Runs on the calling thread and bypasses the memory map. A download failure is thrown to
		// the caller.
		Bitmap bmp = ClippingPicture.getBitmapPS(fileName);
		if (bmp != null) {
			return bmp;
		}
		bmp = download(url);
		if (bmp != null) {
			ClippingPicture.saveTalkBitmapPS(bmp, fileName);
		}
		return bmp;
	}
}

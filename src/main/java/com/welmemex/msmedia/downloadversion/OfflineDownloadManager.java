/*
 * Singleton that runs each download on its own thread, keyed by a caller-chosen busId. Every event
 * is posted to the main looper, so OfflineDownloadEvent callbacks always run on the UI thread.
 * Cancelling only adds the id to a shared set that the worker checks after each read. A successful
 * download records the file name in ConfigManager and launches the installer.
 */
package com.welmemex.msmedia.downloadversion;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/**
 * Downloads an update package into the folder CacheFileManager set, reporting start, progress
 * (0..100), completion, error or cancel on the main thread, then opens the package installer.
 */
public class OfflineDownloadManager {
	/**
	 * Created once on first getInstance. Later calls only replace the context.
	 */
	private static OfflineDownloadManager instance;
	private Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Ids whose downloads should stop. Guarded by locking on the set itself, since cancel calls
	 * and workers run on different threads.
	 */
	private final Set<Integer> cancelled = new HashSet<Integer>();

	public static synchronized OfflineDownloadManager getInstance(Context c) {
		if (instance == null) {
			instance = new OfflineDownloadManager();
		}
		// downloads are saved and installed through the application of the latest caller
		instance.context = c.getApplicationContext();
		return instance;
	}

	public void cancelDownloadTask(int busId) {
		synchronized (cancelled) {
			cancelled.add(busId);
		}
	}

	private boolean isCancelled(int busId) {
		synchronized (cancelled) {
			return cancelled.contains(busId);
		}
	}

	/** Every caller passes flag false; no caller shows what true would mean. */
	public void startDownloadTask(final int busId, final String url,
			final OfflineDownloadEvent ev, boolean flag) {
		// Clears an earlier cancel so restarting the same busId is not stopped at the first read.
		synchronized (cancelled) {
			cancelled.remove(busId);
		}
		// Taken now, so a later getInstance call does not change where this download saves or
		// which context launches the installer.
		final Context ctx = context;
		new Thread() {
			public void run() {
				download(ctx, busId, url, ev);
			}
		}.start();
	}

	private void download(final Context context, final int busId, String url,
			final OfflineDownloadEvent ev) {
		ConfigManager config = new ConfigManager(context);
		// The file name is the text after the last '/': "a/b/app.apk" gives "app.apk". A URL
		// ending in '/' leaves it empty, so the default name is used.
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			name = "update.apk";
		}
		File dir = new File(config.getApkFileDir());
		dir.mkdirs();
		final File file = new File(dir, name);
		// start is posted before connecting, so it always comes before progress, complete, error
		// or cancel.
		post(new Runnable() {
			public void run() {
				ev.start(busId);
			}
		});
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			final int status = conn.getResponseCode();
			// Any status other than 200 reports that status code and returns before a file is
			// created.
			if (status != 200) {
				conn.disconnect();
				post(new Runnable() {
					public void run() {
						ev.error(busId, status);
					}
				});
				return;
			}
			// The length is -1 when the server sends none. Progress then stays 0 until completion.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			long done = 0;
			int last = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				// Checked after each read and before writing. On cancel the streams are closed and
				// the partial file is deleted, and only cancal is reported.
				if (isCancelled(busId)) {
					in.close();
					out.close();
					file.delete();
					post(new Runnable() {
						public void run() {
							ev.cancal(busId);
						}
					});
					return;
				}
				out.write(buf, 0, n);
				done += n;
				// For example, 4096 of 8192 bytes gives 4096*100/8192 = 50. Using long arithmetic
				// keeps done*100 from overflowing on large files.
				final int p = total > 0 ? (int) (done * 100 / total) : 0;
				// A value is posted only when the percentage changes, and never 100. The single
				// 100 is sent just before complete.
				if (p != last && p < 100) {
					last = p;
					post(new Runnable() {
						public void run() {
							ev.progress(busId, p);
						}
					});
				}
			}
			out.close();
			in.close();
			conn.disconnect();
			config.setUpdateApkName(name);
			post(new Runnable() {
				public void run() {
					ev.progress(busId, 100);
					ev.complete(busId);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// NEW_TASK is needed because the application context, not an activity, starts
					// the installer.
					context.startActivity(intent);
				}
			});
		} catch (Exception e) {
			// Any exception, including one from the connection or the file, reports error code -1
			// instead of an HTTP status.
			post(new Runnable() {
				public void run() {
					ev.error(busId, -1);
				}
			});
		}
	}

	private void post(Runnable r) {
		handler.post(r);
	}
}

/*
 * Splits one HTTP file into threadNum equal byte ranges, each fetched by a DownloadThread that
 * writes into a shared, preallocated file. The constructor learns the file size and loads saved
 * per-thread progress from FileService. download starts the threads, polls them every 900 ms,
 * restarts failed ones, saves progress and calls the listener, then returns when all ranges are
 * done or pause, stop or logout has set halted. The data map from thread id to bytes done is the
 * state both sides share and the record saved for resuming.
 */
package com.welmemex.msmedia.download;

import android.content.Context;
import android.util.Log;

import com.solvitor.msmedia.MsmediaApplication;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多线程断点续传下载：每个线程用HTTP Range下载一段，进度按线程记在FileService中。
 * 文件以下载列表第一项的名称保存在fileSaveDir下。
 */
public class FileDownloader {
	private static final String TAG = "FileDownloader";
	/** 1：已连上服务器并取得文件长度 */
	public static int isConnected;

	private FileService fileService;
	private String downloadUrl;
	private File saveFile;
	private int fileSize;
	private int downloadSize;
	private int block;
	private DownloadThread[] threads;
	/**
	 * Keys are thread ids 1..threadNum. It is a concurrent map because worker threads write it
	 * while the poll loop reads and saves it.
	 */
	private Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Volatile so worker threads see a pause or stop promptly.
	 */
	private volatile boolean halted;
	private volatile boolean stopped;
	private DownloadProgressListener listener;

	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) {
		this.fileService = new FileService(context);
		this.downloadUrl = downloadUrl;
		this.threads = new DownloadThread[threadNum];
		// Reset on every construction and set to 1 only once the size is known, so it reflects the
		// latest downloader.
		isConnected = 0;
		try {
			fileSaveDir.mkdirs();
			// The saved name comes from the first entry of the app's download list, not from the
			// URL.
			saveFile = new File(fileSaveDir, MsmediaApplication.downloadlist.get(0).get("name").toString());
			HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The size is taken only from a 200 answer. Otherwise fileSize stays 0, the check
				// below throws, the catch logs it, and download later returns 0 without doing
				// anything.
				fileSize = conn.getContentLength();
			}
			conn.disconnect();
			if (fileSize <= 0) {
				throw new RuntimeException("Unknown file size");
			}
			Map<Integer, Integer> logdata = fileService.getData(downloadUrl);
			// Saved progress is reused only when it has exactly one entry per thread. A different
			// thread count would put the ranges in other places, so the record is ignored and
			// download starts over.
			if (logdata.size() == threadNum) {
				data.putAll(logdata);
				for (int length : data.values()) {
					downloadSize += length;
				}
			}
			// Rounds up so the blocks cover the whole file. With fileSize 10 and 3 threads, block
			// is 4, giving ranges 0-3, 4-7 and 8-9.
			block = (fileSize + threadNum - 1) / threadNum;
			isConnected = 1;
		} catch (Exception e) {
			Log.e(TAG, "connect " + downloadUrl, e);
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	boolean isHalted() {
		return halted;
	}

	/**
	 * Synchronized because every worker adds to the same total.
	 */
	synchronized void append(int size) {
		downloadSize += size;
	}

	void update(int threadId, int pos) {
		data.put(threadId, pos);
	}

	/**
	 * 下载直到完成、暂停或停止；下载中回调已下载的字节数，完成时回调一次文件长度。
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		if (fileSize <= 0) {
			// Not connected: the service has already dropped this entry.
			return 0;
		}
		// Waits for the workers of any earlier run, so a redownload never runs two threads on the
		// same range.
		for (DownloadThread thread : threads) {
			if (thread != null) {
				thread.join();
			}
		}
		this.listener = listener;
		halted = false;
		stopped = false;
		// The file is sized to the full length up front, so each thread can seek and write its
		// range in any order.
		RandomAccessFile randOut = new RandomAccessFile(saveFile, "rw");
		if (randOut.length() != fileSize) {
			randOut.setLength(fileSize);
		}
		randOut.close();
		// No usable saved progress, so every thread starts from the beginning of its block and the
		// total is reset.
		if (data.size() != threads.length) {
			data.clear();
			for (int i = 0; i < threads.length; i++) {
				data.put(i + 1, 0);
			}
			downloadSize = 0;
		}
		// Saving before the threads start puts a record in the store right away.
		fileService.save(downloadUrl, data);
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new DownloadThread(this, downloadUrl, saveFile, block, data.get(i + 1), i + 1);
			threads[i].start();
		}
		int retries = 0;
		boolean notFinish = true;
		while (notFinish && !halted) {
			Thread.sleep(900);
			notFinish = false;
			for (int i = 0; i < threads.length; i++) {
				if (!threads[i].isFinish()) {
					notFinish = true;
					// A thread counts as failed only once it has stopped with -1, and it is then
					// restarted from its stored progress. retries counts across all threads: with
					// 3 threads the tenth failure reports -1 and gives up.
					if (threads[i].getDownLength() == -1 && !threads[i].isAlive()) {
						if (++retries > 3 * threads.length) {
							halted = true;
							fileService.save(downloadUrl, data);
							if (this.listener != null) {
								this.listener.onDownloadSize(-1);
							}
							return downloadSize;
						}
						threads[i] = new DownloadThread(this, downloadUrl, saveFile, block,
								data.get(i + 1), i + 1);
						threads[i].start();
					}
				}
			}
			// After stop the progress is no longer saved, so the last saved record stays as it
			// was.
			if (!stopped) {
				fileService.save(downloadUrl, data);
			}
			if (notFinish && !halted && this.listener != null) {
				// Capped at fileSize-1 so listeners see the full size only from the single
				// completion call below.
				this.listener.onDownloadSize(Math.min(downloadSize, fileSize - 1));
			}
		}
		// Leaving the loop still unfinished means a pause or stop. The join makes sure no thread
		// is still writing before the final save.
		if (notFinish) {
			for (DownloadThread thread : threads) {
				thread.join();
			}
			if (!stopped) {
				fileService.save(downloadUrl, data);
			}
		} else {
			// A finished download's progress record is removed so it will not be resumed.
			fileService.delete(downloadUrl);
			if (this.listener != null) {
				this.listener.onDownloadSize(fileSize);
			}
		}
		return downloadSize;
	}

	/** 暂停，保留各线程的进度 */
	public void pause() {
		halted = true;
	}

	/** 用上次的监听在新线程中继续下载 */
	public void redownload() {
		// Runs download on a new thread with the last listener. After logout that listener is
		// null, so the resumed run reports nothing.
		new Thread(new Runnable() {
			public void run() {
				try {
					download(listener);
				} catch (Exception e) {
					Log.e(TAG, "redownload", e);
				}
			}
		}).start();
	}

	/** 停止，不再保存进度 */
	public void stop() {
		stopped = true;
		halted = true;
	}

	/** 停止并不再回调 */
	public void logout() {
		// stop comes first, so the halted flag is already set when callbacks are cut off.
		stop();
		listener = null;
	}
}

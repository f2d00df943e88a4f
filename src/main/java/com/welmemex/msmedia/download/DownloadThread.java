/*
 * One worker of FileDownloader that fetches a single byte range over HTTP and writes it into the
 * shared file at the same offset. After each buffer it reports its own progress through update and
 * the size of that chunk through append. It marks itself finished or failed so the downloader's
 * poll loop can restart it.
 */
package com.welmemex.msmedia.download;

import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件的一段（HTTP Range），写入保存文件的对应位置。
 */
public class DownloadThread extends Thread {
	private static final String TAG = "DownloadThread";
	/** 1：最近一个下载线程出错 */
	public static int flag;

	/**
	 * Shared owner. It supplies the file size and the halt flag and receives progress updates.
	 */
	private FileDownloader downloader;
	private String downUrl;
	private File saveFile;
	private int block;
	private int threadId;
	/**
	 * Bytes already done within this thread's block. The constructor passes the saved progress so
	 * a restart resumes mid-block.
	 */
	private int downLength;
	private boolean finish;

	public DownloadThread(FileDownloader downloader, String downUrl, File saveFile,
			int block, int downLength, int threadId) {
		this.downloader = downloader;
		this.downUrl = downUrl;
		this.saveFile = saveFile;
		this.block = block;
		this.downLength = downLength;
		this.threadId = threadId;
	}

	@Override
	public void run() {
		// Ranges are 1-based by threadId. With block 1000, threadId 2 and downLength 300, the
		// request starts at 1300 and ends at min(2000, fileSize)-1 = 1999. The last thread is
		// clipped to the file, so fileSize 2500 with threadId 3 ends at 2499.
		int startPos = block * (threadId - 1) + downLength;
		int endPos = Math.min(block * threadId, downloader.getFileSize()) - 1;
		// A block that is already complete needs no connection and counts as finished at once.
		if (startPos > endPos) {
			finish = true;
			return;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			// Only 206 is accepted. A server that ignores Range and answers 200 would send the
			// whole file, so that counts as a failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new java.io.IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			// "rwd" makes every write of file content go synchronously to storage before
			// returning.
			RandomAccessFile file = new RandomAccessFile(saveFile, "rwd");
			file.seek(startPos);
			byte[] buffer = new byte[8192];
			int len;
			// The halt flag is checked before each read, so a pause takes effect within one buffer
			// of 8192 bytes.
			while (!downloader.isHalted() && (len = in.read(buffer)) != -1) {
				file.write(buffer, 0, len);
				downLength += len;
				// update stores this thread's progress inside its block, and append adds only this
				// chunk to the overall total.
				downloader.update(threadId, downLength);
				downloader.append(len);
			}
			file.close();
			in.close();
			conn.disconnect();
			// After a halt the thread neither fails nor finishes. download then sees it unfinished
			// and waits for it to exit.
			if (!downloader.isHalted()) {
				// If the stream ended before endPos, the range is incomplete and is handled like
				// any other error.
				if (block * (threadId - 1) + downLength <= endPos) {
					throw new java.io.IOException("connection closed early");
				}
				finish = true;
			}
			flag = 0;
		} catch (Exception e) {
			Log.e(TAG, "thread " + threadId, e);
			flag = 1;
			// -1 tells the poll loop in FileDownloader to restart this thread. The restart starts
			// from the progress last stored through update, not from this value.
			downLength = -1;
		}
	}

	public boolean isFinish() {
		return finish;
	}

	/** 已下载的长度，-1表示出错 */
	public int getDownLength() {
		return downLength;
	}
}

/*
 * Callback that FileDownloader.download invokes on the thread running download.
 */
package com.welmemex.msmedia.download;

/**
 * 下载进度回调：downloadedSize为已下载的总字节数，负数表示下载出错。
 */
public interface DownloadProgressListener {
	void onDownloadSize(int downloadedSize);
}

package com.welmemex.msmedia.downloadversion;

/**
 * Desc:创建下载事件类，方便回调
 * 
 */
public interface OfflineDownloadEvent {
    /**
     * 下载开始
     */
	void start(int downloadId);
	
    /**
     * 下载进度
     * @param progress
     */
	void progress(int downloadId, int progress);
	
	/**
	 * 下载完成
	 */
	void complete(int downloadId);
	
	
	/**
	 * 下载错误
	 */
	void error(int downloadId, int errorMsg);
	
	/**
	 * 下载取消
	 */
	void cancal(int downloadId);

	
}

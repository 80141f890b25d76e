package com.garvolix.reader.download;

/**
 * Callbacks from DownloadTask, all called on the UI thread through AsyncTask hooks.
 */
public interface DownloadTaskListener {

	/**
	 * 预下载
	 */
	public void preDownload();

	/**
	 * 下载完成
	 * 
	 * @param task
	 */
	public void finishDownload(DownloadTask task);

	/**
	 * 下载中更新进度
	 * 
	 * @param task
	 */
	public void updateProcess(DownloadTask task);

	/**
	 * 发生错误
	 * 
	 * @param errorCode
	 */
	public void errorDownload(int errorCode);
}

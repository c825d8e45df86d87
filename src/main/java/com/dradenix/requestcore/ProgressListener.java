package com.dradenix.requestcore;

/*
 * 监听进度的监听器
 */
public
interface ProgressListener {
	/**
	 * @param bytesWritten   已经上传/下载的字节数
	 * @param contentLength  总共的字节数
	 * @param done           是否已完成
	 */
	void onProgress(long bytesWritten, long contentLength, boolean done);
}

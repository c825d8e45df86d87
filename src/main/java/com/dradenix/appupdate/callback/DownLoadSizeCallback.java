/*
 * Reports a download's progress percentage, its success or failure, and changes in the file size
 * fetched from the URL.
 */
package com.dradenix.appupdate.callback;

public interface DownLoadSizeCallback {
    /**
     * 下载过程进度
     *
     * @param percentage
     */
    void onProgress(int percentage);

    /**
     * 下载完成
     */
    void onSuccess();

    /**
     * 下载失败
     */
    void onFailed();

    /**
     * 更新url请求到的文件的大小
     */
    void onSizeChanged(long oldSize, long newSize);
}

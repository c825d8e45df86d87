/*
 * Final outcome of a download: the finished file, or failure.
 */
package com.dradenix.appupdate.callback;

import java.io.File;

public interface DownLoadState {
    /**
     * 下载完成
     */
    void onSuccess(File file);

    /**
     * 下载失败
     */
    void onFailed();
}

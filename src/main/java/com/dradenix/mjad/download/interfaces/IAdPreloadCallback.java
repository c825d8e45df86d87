/*
 * Preload outcome callback, plus the states download tasks report.
 */
package com.dradenix.mjad.download.interfaces;

/**
 * 广告预加载回调接口
 */

public interface IAdPreloadCallback {
    void onSuccess();

    void onFailed();

    /**
     * Only SUCCESS and ONFAILED make the download manager free a slot.
     */
    enum AdDownLoadState{
        START,
        RESUME,
        WAIT,
        ONPAUSE,
        CANCEL,
        DOWNLOADING,
        REMOVED,
        SUCCESS,
        ONFAILED
    }
}

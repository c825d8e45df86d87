/*
 * Forwards each download URL event to TDAgent as an event labelled with the URL; cancel, complete,
 * failure and progress callbacks do nothing.
 */
package com.dradenix.mjweather;

import com.dradenix.download.MJDownloadRequest;
import com.dradenix.download.MJDownloadStatusListener;
import com.dradenix.tdhelper.TDAgent;
import com.dradenix.tool.AppDelegate;

public class MJDownloadListener implements MJDownloadStatusListener {

    @Override
    public void onDownloadEvent(String url) {
        // Event id "mj_download_url", with the URL as label, reported through the application
        // context.
        TDAgent.onEventWithLabel(AppDelegate.getAppContext(), "mj_download_url", url);
    }

    @Override
    public void onDownloadCancel(MJDownloadRequest mjDownloadRequest) {

    }

    @Override
    public void onDownloadComplete(MJDownloadRequest mjDownloadRequest) {

    }

    @Override
    public void onDownloadFailed(MJDownloadRequest mjDownloadRequest, int errorCode, String message) {

    }

    @Override
    public void onProgress(MJDownloadRequest mjDownloadRequest, long currentSize, long totalSize, int progress) {

    }
}

/*
 * Callbacks for a download's final status, its progress in bytes and percent, and a counted start
 * event by URL.
 */
package com.dradenix.download;

/**
 * @hide
 */
public interface MJDownloadStatusListener {

	void onDownloadCancel(MJDownloadRequest request);

	void onDownloadComplete(MJDownloadRequest request);

	void onDownloadFailed(MJDownloadRequest request, int errorCode, String message);

	void onProgress(MJDownloadRequest request, long currentSize, long totalSize, int progress);

    void onDownloadEvent(String url);
}

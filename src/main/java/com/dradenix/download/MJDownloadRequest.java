/*
 * Describes one download, made of a non-empty URL and destination path with optional resume, tag
 * and label, and fans its progress and final status out to registered listeners. Progress from the
 * transfer is reposted to the main looper before listeners see it, while notifyStatus calls
 * listeners on whichever thread reports the status. The id is derived from URL and path, so two
 * requests for the same pair share an id.
 */
package com.dradenix.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dradenix.requestcore.DownloadRequest;
import com.dradenix.requestcore.ProgressListener;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @hide
 */
public class MJDownloadRequest {

    private Handler handler;
    private String url;
    private String path;
    private boolean resumable;
    /**
     * cancel() sets this flag, and the manager's async success callback checks it to report CANCEL
     * instead of copying.
     */
    private boolean cancelled;

    private String tag;
    private String label;
    private List<MJDownloadStatusListener> listeners;
    /**
     * This lock guards both changes to the listener list and iteration over it, because a
     * synchronized list does not protect for-each loops on its own.
     */
    private final Object lock = new Object();
    private DownloadRequest downloadRequest;

    public MJDownloadRequest(String url, String path) {
        handler = new Handler(Looper.getMainLooper());
        listeners = Collections.synchronizedList(new ArrayList<MJDownloadStatusListener>());
        // A null or empty url or path throws NullPointerException before any field is assigned.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            throw new NullPointerException("下载参数错误");
        }
        this.url = url;
        this.path = path;
    }

    public void addListener(MJDownloadStatusListener listener) {
        synchronized (lock) {
            this.listeners.add(listener);
        }
    }

    /**
     * setDownloadRequest must have been called first, and in the manager only startDownload does
     * that.
     */
    public void cancel() {
        this.cancelled = true;
        this.downloadRequest.cancel();
    }

    public String getLabel() {
        return label;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int hashCode() {
        return (url + path).hashCode();
    }

    /**
     * The int hash is widened to long, so a negative hash gives a negative id.
     */
    public long getId() {
        return this.hashCode();
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return this.url;
    }

    public boolean isResumable() {
        return resumable;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    public enum Status {
        CANCEL, COMPLETE, FAIL, COPY_FAILED
    }

    public MJDownloadRequest(String url, String path, boolean resumable) {
        handler = new Handler(Looper.getMainLooper());
        listeners = Collections.synchronizedList(new ArrayList<MJDownloadStatusListener>());
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
            throw new NullPointerException("下载参数错误");
        }
        this.url = url;
        this.path = path;
        this.resumable = resumable;
    }

    /**
     * showNotify adds a NotifyListener, which posts a system notification as progress arrives.
     */
    public MJDownloadRequest(String url, String path, boolean showNotify, String tag,
                             String label) {
        this(url, path);
        this.tag = tag;
        this.label = label;
        if (showNotify) {
            addListener(new NotifyListener());
        }
    }

    /**
     * Each update is reposted to the main thread, and the percent is computed in float, so 2500 of
     * 10000 bytes gives 25. A listener exception is reported and stops the remaining listeners for
     * that update.
     */
    private ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgress(final long currentBytes, final long totalBytes, boolean done) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        float current = currentBytes;
                        float total = totalBytes;
                        synchronized (lock) {
                            final int progress = (int) ((current / total) * 100);
                            for (MJDownloadStatusListener listener : listeners) {
                                listener.onProgress(MJDownloadRequest.this, currentBytes,
                                                    totalBytes, progress);
                            }
                        }
                    } catch (Exception e) {
                        MJLogger.reportException(e);
                    }
                }
            });
        }
    };

    void removeListener(MJDownloadStatusListener listener) {
        synchronized (lock) {
            this.listeners.remove(listener);
        }
    }

    public void setDownloadRequest(DownloadRequest downloadRequest) {
        this.downloadRequest = downloadRequest;
    }

    /**
     * Each status reaches every listener in list order while holding the lock. FAIL passes error
     * code 0 and an empty message.
     */
    public void notifyStatus(Status status) {
        synchronized (lock) {
            if (status == Status.CANCEL) {
                for (MJDownloadStatusListener listener : listeners) {
                    listener.onDownloadCancel(this);
                }
                return;
            }

            if (status == Status.COMPLETE) {
                for (MJDownloadStatusListener listener : listeners) {
                    listener.onDownloadComplete(this);
                }
                return;
            }

            if (status == Status.FAIL) {
                for (MJDownloadStatusListener listener : listeners) {
                    listener.onDownloadFailed(this, 0, "");
                }
            }
        }
    }
}

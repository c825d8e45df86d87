/*
 * A process-wide download coordinator with one eagerly created instance. Each start checks a daily
 * per-URL limit, attaches a shared StatusListener to the request, downloads into the target path
 * with .tmp appended, and copies that file to the final path on success before notifying the
 * request's listeners. startDownload runs asynchronously and records the request for later cancel
 * and listener changes. startDownloadSync blocks, does not record the request, and removes the
 * temp file itself.
 */
package com.dradenix.download;

import com.dradenix.requestcore.DownloadRequest;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @hide
 */
public class MJDownLoadManager {

    /**
     * Only startDownload adds to this list; cancel and the add-to-all and remove-from-all methods
     * walk it.
     */
    private final List<MJDownloadRequest> requests;
    private final StatusListener statusListener;
    /**
     * This can be replaced through setDownloadEvent, and null turns off the daily limit in both
     * start paths.
     */
    private DownloadEvent downloadEvent;

    private MJDownLoadManager() {
        requests = new ArrayList<>();
        statusListener = new StatusListener();
        downloadEvent = new DownloadEvent();
    }

    private static final MJDownLoadManager instance = new MJDownLoadManager();

    public static MJDownLoadManager getInstance() {
        return instance;
    }

    /**
     * This static listener is shared by all callers. Only startDownloadSync notifies it, passing
     * the URL, each time a counted download starts. setStatusListener is just another name for
     * setGlobalListener.
     */
    private static MJDownloadStatusListener globalListener;

    public static void setGlobalListener(MJDownloadStatusListener listener) {
        globalListener = listener;
    }

    public static void setStatusListener(MJDownloadStatusListener listener) {
        setGlobalListener(listener);
    }

    /**
     * Both download and downloadSync delegate to the blocking startDownloadSync on the calling
     * thread.
     */
    public boolean download(MJDownloadRequest request) throws IOException {
        return startDownloadSync(request);
    }

    public boolean downloadSync(MJDownloadRequest request) throws IOException {
        return startDownloadSync(request);
    }

    public void addListenerToAll(MJDownloadStatusListener listener) {
        for (MJDownloadRequest request : requests) {
            request.addListener(listener);
        }

    }

    /**
     * Ids are the hash of URL plus path, so every recorded request with the same URL and path is
     * cancelled.
     */
    public void cancel(long id) {
        for (MJDownloadRequest request : requests) {
            if (request.getId() == id) {
                request.cancel();
            }
        }
    }

    public Map<Long, DownloadModel> getDownloadModels() {
        return statusListener.getModels();
    }

    public void removeListenerFromAll(MJDownloadStatusListener listener) {
        for (MJDownloadRequest request : requests) {
            request.removeListener(listener);
        }
    }

    public void setDownloadEvent(DownloadEvent event) {
        downloadEvent = event;
    }

    /**
     * If the limit is reached, listeners get FAIL before the shared status listener is attached.
     * Otherwise the count goes up before the transfer starts, so failed attempts also use up the
     * day's allowance.
     */
    public void startDownload(final MJDownloadRequest request) {
        if (downloadEvent != null) {

            if (downloadEvent.isLimitReached(request.getUrl())) {
                request.notifyStatus(MJDownloadRequest.Status.FAIL);
                return;
            }
            downloadEvent.increaseCount(request.getUrl());
        }
        request.addListener(statusListener);
        DownloadRequest downloadRequest =
                new DownloadRequest(new File(request.getPath() + ".tmp"), request.getUrl(),
                                    request.getProgressListener());

        // On success, a cancelled request reports CANCEL and the copy is skipped. Otherwise the
        // temp file is copied to the final path, and a failed copy reports FAIL.
        downloadRequest.download(new DownloadRequest.DownloadCallback() {
            @Override
            public void onFailure() {
                request.notifyStatus(MJDownloadRequest.Status.FAIL);
            }

            @Override
            public void onSuccess() {
                if (request.isCancelled()) {
                    request.notifyStatus(MJDownloadRequest.Status.CANCEL);
                    return;
                }
                boolean copySuccess = FileTool.copyFile(request.getPath() + ".tmp", request.getPath());

                if (!copySuccess) {
                    request.notifyStatus(MJDownloadRequest.Status.FAIL);
                    return;
                }
                request.notifyStatus(MJDownloadRequest.Status.COMPLETE);
            }
        });
        // Attaching the transfer is what lets request.cancel() forward to it, and recording the
        // request lets cancel(id) and the listener-wide methods find it.
        request.setDownloadRequest(downloadRequest);
        requests.add(request);
    }

    /**
     * When the daily limit is hit this returns false without any listener callback, unlike
     * startDownload, which reports FAIL.
     */
    public boolean startDownloadSync(final MJDownloadRequest request) throws IOException {
        if (downloadEvent != null) {
            if (downloadEvent.isLimitReached(request.getUrl())) {
                MJLogger.logInfo("MJDownLoadManager","download limit ");
                return false;
            }
            downloadEvent.increaseCount(request.getUrl());
            if(globalListener!=null){
                globalListener.onDownloadEvent(request.getUrl());
            }
        }
        request.addListener(statusListener);
        DownloadRequest downloadRequest =
                new DownloadRequest(new File(request.getPath() + ".tmp"), request.getUrl(),
                                    request.getProgressListener(), request.isResumable());
        // This blocks until the transfer ends; the resumable flag from the request is passed
        // through to the transfer.
        boolean success = downloadRequest.downloadSync();
        boolean copySuccess = false;
        if (success) {
            copySuccess = FileTool.copyFile(request.getPath() + ".tmp", request.getPath());
        }
        // The temp file is kept after a failed resumable download so a retry can resume; otherwise
        // it is deleted, and a failed delete is only logged.
        if (success || !request.isResumable()) {
            boolean delete = FileTool.deleteFile(request.getPath() + ".tmp");
            if(!delete){
                MJLogger.logWarn("MJDownLoadManager", "startDownloadSync delete tmp file failed:"+request.getPath() + ".tmp");
            }
        }
        // A failed copy reports FAIL, the same as a failed transfer. For example, a transfer that
        // succeeds followed by a copy that fails gives FAIL and a return of false.
        request.notifyStatus(success && copySuccess ? MJDownloadRequest.Status.COMPLETE
                                                    : MJDownloadRequest.Status.FAIL);
        return success && copySuccess;
    }
}

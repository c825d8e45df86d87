/*
 * Keeps a DownloadModel per request id, which the manager exposes as its status snapshot. Progress
 * marks a model DOWNLOADING, completion and failure replace it with a new SUCCESS or FAILED model
 * whose progress reads 0, and cancel removes it. The manager shares one instance across every
 * request it starts.
 */
package com.dradenix.download;

import java.util.HashMap;
import java.util.Map;

/**
 * @hide
 */
public class StatusListener implements MJDownloadStatusListener {
    /**
     * getModels hands this HashMap out directly, so callers see later updates as they happen.
     */
    private final Map<Long, DownloadModel> models;

    @Override
    public void onDownloadCancel(MJDownloadRequest request) {
        models.remove(request.getId());
    }

    @Override
    public void onDownloadComplete(MJDownloadRequest request) {
        DownloadModel model = new DownloadModel();
        model.setStatus(DownloadModel.DownloadStatus.SUCCESS);
        fillModel(request, model);
        models.put(request.getId(), model);
    }

    public StatusListener() {
        models = new HashMap<>();
    }

    @Override
    public void onDownloadFailed(MJDownloadRequest request, int errorCode, String message) {
        DownloadModel model = new DownloadModel();
        model.setStatus(DownloadModel.DownloadStatus.FAILED);
        fillModel(request, model);
        models.put(request.getId(), model);
    }

    @Override
    public void onProgress(MJDownloadRequest request, long currentSize, long totalSize,
                           int progress) {
        // An existing model is reused, so one that ended FAILED switches back to DOWNLOADING if
        // progress arrives again.
        DownloadModel model = models.get(request.getId());
        if (model == null) {
            model = new DownloadModel();
            fillModel(request, model);
        }
        model.setStatus(DownloadModel.DownloadStatus.DOWNLOADING);
        model.setProgress(progress);
        models.put(request.getId(), model);
    }

    /**
     * The request's tag goes into the model's description and its label into the name.
     */
    private void fillModel(MJDownloadRequest request, DownloadModel model) {
        model.setUrl(request.getUrl());
        model.setSavePath(request.getPath());
        model.setDescription(request.getTag());
        model.setName(request.getLabel());
        model.setId(request.getId());
    }

    public Map<Long, DownloadModel> getModels() {
        return models;
    }

    @Override
    public void onDownloadEvent(String id) {

    }
}

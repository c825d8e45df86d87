/*
 * Shows every download known to MJDownLoadManager and updates it live. onResume registers this
 * activity as a listener on all downloads and reloads downloadMap from the manager; onPause
 * unregisters it. Each callback rewrites the entry for the request's id in downloadMap and hands
 * the adapter a list built from the map's values. onCreate must set up the adapter before any of
 * this runs.
 */
package com.dradenix.notifydownloadmanager;

import android.app.Activity;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradenix.download.DownloadModel;
import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.download.MJDownloadStatusListener;
import com.dradenix.mjcore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadManageActivity extends Activity implements MJDownloadStatusListener {
    /**
     * Holds one model per request id; it is what every adapter update is built from.
     */
    private final HashMap<Long, DownloadModel> downloadMap = new HashMap<Long, DownloadModel>();
    private DownloadAdapter adapter;
    /**
     * refreshList clears and refills this same list, then passes it to the adapter on each call.
     */
    private final List<DownloadModel> downloadList = new ArrayList<>();
    private long lastRequestId;
    /**
     * Id and percentage of the last progress update handled, used to skip repeats in onProgress.
     */
    private int lastProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        RecyclerView recycleView = (RecyclerView) findViewById(R.id.recycler_view);
        recycleView.setLayoutManager(new LinearLayoutManager(this));
        recycleView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter = new DownloadAdapter(this);
        recycleView.setAdapter(adapter);
    }

    private void refreshList() {
        downloadList.clear();
        // Row order follows HashMap iteration, not the order downloads started.
        downloadList.addAll(downloadMap.values());
        adapter.setData(downloadList);
    }

    @Override
    public void onDownloadComplete(MJDownloadRequest request) {
        // A fresh model replaces any existing entry, so progress stored earlier is not carried
        // over.
        DownloadModel model = new DownloadModel();
        model.setStatus(DownloadModel.DownloadStatus.SUCCESS);
        copyRequestInfo(request, model);
        downloadMap.put(request.getId(), model);
        adapter.setData(new ArrayList<DownloadModel>(downloadMap.values()));
    }

    private void copyRequestInfo(MJDownloadRequest request, DownloadModel model) {
        model.setUrl(request.getUrl());
        model.setName(request.getLabel());
        model.setDescription(request.getTag());
        model.setSavePath(request.getPath());
        model.setId(request.getId());
    }

    @Override
    public void onDownloadEvent(String event) {

    }

    @Override
    public void onDownloadCancel(MJDownloadRequest request) {
        downloadMap.remove(request.getId());
        refreshList();
    }

    @Override
    public void onDownloadFailed(MJDownloadRequest request, int error, String desc) {
        DownloadModel model = new DownloadModel();
        model.setStatus(DownloadModel.DownloadStatus.FAILED);
        copyRequestInfo(request, model);
        downloadMap.put(request.getId(), model);
        refreshList();
    }

    @Override
    public void onProgress(MJDownloadRequest request, long totalLen, long downloadLen, int progress) {
        // Only the most recent request is tracked: A 10, A 10 skips the second call, but A 10, B
        // 5, A 10 handles all three.
        if (request.getId() == lastRequestId) {
            if (progress == lastProgress) {
                return;
            }
        }

        lastRequestId = request.getId();
        lastProgress = progress;

        DownloadModel model = downloadMap.get(request.getId());
        // The first progress for an id not yet in the map creates its model from the request.
        if (model == null) {
            model = new DownloadModel();
            copyRequestInfo(request, model);
        }
        model.setStatus(DownloadModel.DownloadStatus.DOWNLOADING);
        model.setProgress(progress);
        downloadMap.put(request.getId(), model);
        refreshList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No listener stays registered while paused, so the map is rebuilt from the manager in
        // onResume.
        MJDownLoadManager.getInstance().removeListenerFromAll(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MJDownLoadManager.getInstance().addListenerToAll(this);
        // Entries the manager no longer reports are dropped before reloading.
        downloadMap.clear();
        downloadMap.putAll(MJDownLoadManager.getInstance().getDownloadModels());
        // The adapter receives a new list rather than downloadList.
        adapter.setData(new ArrayList<DownloadModel>(downloadMap.values()));
    }
}

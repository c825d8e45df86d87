/*
 * Downloads a URL and writes the body to a file, using MJToStreamRequest's stream result, a
 * DOWNLOAD method and a download builder that carries the progress listener. The async download
 * writes the file on the converting thread in onConvertNotUI and reports on the callback's thread;
 * the sync variants write after executeInternal returns. writeStream serialises writers per
 * absolute path through shared ReentrantLocks and user counts.
 */
package com.dradenix.requestcore;

import com.dradenix.requestcore.method.DOWNLOAD;
import com.dradenix.requestcore.method.MJMethod;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 下载功能
 */
public class DownloadRequest extends MJToStreamRequest {

    /**
     * Handed to executeInternal as skipNetCheck by both downloadSync methods, so true skips the
     * network and permission check; download() does not read it.
     */
    private boolean resume = false;
    private File file;
    /**
     * Shared by all instances; its entries are added and removed only while holding the
     * DownloadRequest class monitor, in step with lockUsers.
     */
    private static Map<String, Lock> locksByPath = new ConcurrentHashMap();
    /**
     * Number of threads holding or waiting for the lock of each absolute path.
     */
    private static Map<String, Integer> lockUsers = new ConcurrentHashMap();


    public DownloadRequest(String filePath, String url, ProgressListener progressListener) {
        this(new File(filePath), url, progressListener);
    }

    public DownloadRequest(File file, String url, ProgressListener progressListener) {
        this(file, url, progressListener, false);
    }

    public DownloadRequest(File file, String url, ProgressListener progressListener, boolean resume) {
        super(url);

        this.file = file;
        this.resume = resume;
        RequestBuilder.Builder builder = new RequestBuilder.Builder();
        builder.asDownload();
        builder.progressListener(progressListener);

        setBuilder(builder.build());
    }

    @Override
    protected MJMethod getMethod() {
        // Called from the BaseRequest constructor before file and resume are set, so it must not
        // depend on them.
        return new DOWNLOAD();
    }

    public void download() {
        download(null);
    }

    public interface DownloadCallback {
        void onSuccess();

        void onFailure();
    }

    public void download(final DownloadCallback callback) {
        enqueue(new MJBaseHttpCallback<InputStream>() {
            // Set on the converting thread and read on the callback's thread; onRequestDone runs
            // onConvertNotUI before posting the result, so the flag is settled when onSuccess
            // reads it.
            private volatile boolean writeFailed;

            @Override
            protected void onSuccess(InputStream inputStream) {
                if (callback != null) {
                    if (writeFailed)
                        callback.onFailure();
                    else
                        callback.onSuccess();
                }
            }

            @Override
            protected void onConvertNotUI(InputStream is) {
                super.onConvertNotUI(is);
                // An IOException is logged here, and the later onSuccess then reports
                // callback.onFailure.
                try {
                    // 写入文件
                    writeStream(is);
                    logCompletion(false);
                } catch (IOException e) {
                    writeFailed = true;
                    MJLogger.e("DownloadRequest", e);
                }

            }

            @Override
            protected void onFailed(MJException e) {

                if (callback != null)
                    callback.onFailure();
            }
        });
    }

    private void writeStream(InputStream is) throws IOException {
        FileOutputStream oss = null;
        Lock lock = null;
        String filePath = null;
        try {
            filePath = file.getAbsolutePath();
            // Fetching or creating the lock and counting the user happen together, so a lock
            // cannot be removed between one thread getting it and registering. Example: two
            // downloads to one path raise the count to 2; the first to finish lowers it to 1 and
            // keeps the lock.
            synchronized (DownloadRequest.class) {
                lock = locksByPath.get(filePath);
                if (lock == null) {
                    lock = new ReentrantLock();
                    locksByPath.put(filePath, lock);
                }
                Integer users = lockUsers.get(filePath);
                lockUsers.put(filePath, users == null ? 1 : users + 1);
            }
            // Taken outside the monitor, so waiting on one path does not block writers to other
            // paths.
            lock.lock();
            if (!file.exists()) {
                FileTool.createParentDirs(file.getAbsolutePath());
            }

            if (!file.exists()) {
                file.createNewFile();
            }

            // Opened without append, so each download rewrites the file from the start.
            oss = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = is.read(buffer)) > 0) {
                oss.write(buffer, 0, len);
            }
        } finally {
            try {
                if (oss != null) {
                    try {
                        oss.flush();
                        oss.close();
                    } catch (IOException e) {
                        throw e;
                    }
                }
            } finally {
                // Still closes the input, unlocks and releases the count when flushing or closing
                // the file throws.
                is.close();
                if (lock != null) {
                    lock.unlock();
                    synchronized (DownloadRequest.class) {
                        // The lock entry is dropped only once no other thread holds or waits for it.
                        Integer users = lockUsers.get(filePath);
                        if (users == null || users <= 1) {
                            lockUsers.remove(filePath);
                            locksByPath.remove(filePath);
                        } else {
                            lockUsers.put(filePath, users - 1);
                        }
                    }
                }
            }
        }
    }

    public boolean downloadSync() throws IOException {
        // Null means the pre-check or request failed and createCallback was told; a write
        // IOException reaches the caller.
        InputStream is = executeInternal(createCallback(null), resume);
        if (is != null) {
            writeStream(is);
            logCompletion(true);
            return true;
        } else
            return false;
    }


    public boolean downloadSync(DownloadCallback callback) throws IOException {
        // Failures come through createCallback's onFailed, which is posted to this thread's Looper
        // if it has one, so they can arrive after this returns false.
        InputStream is = executeInternal(createCallback(callback), resume);
        if (is != null) {
            writeStream(is);
            logCompletion(true);
            if (callback != null)
                callback.onSuccess();
            return true;
        } else
            return false;
    }

    private MJBaseHttpCallback<InputStream> createCallback(final DownloadCallback callback) {
        return new MJBaseHttpCallback<InputStream>() {
            // Left empty because the sync path writes the returned stream itself.
            @Override
            protected void onSuccess(InputStream inputStream) {

            }

            @Override
            protected void onFailed(MJException e) {
                if (callback != null)
                    callback.onFailure();
            }
        };
    }

    private void logCompletion(boolean sync) {
        String perfix = sync ? "同步" : "异步";
        String filePath = "";
        if (file != null)
            filePath = file.getPath();
        if (RequestManagerCenter.getInstance().isDebug())
            MJLogger.debug(TagHelper.downloadTag(this.getParams().getUrl()), perfix + " 下载完毕 -> " + filePath);
    }
}

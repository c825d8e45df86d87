/*
 * Downloads one zip archive for an ad into a directory named after the ad, verifies it, unpacks it
 * and stamps an expiration time on the directory, then reports the result. Callers build the task,
 * may attach a callback with setCallback, and call start, which runs doInBackground on an IO
 * thread only while the state is WAIT. Tasks for the same URL are made to run one at a time by a
 * ReentrantLock kept in a static map shared by all instances, and a lock file beside the zip is
 * locked through FileTool as well. The finally block closes the streams, calls the callback, sets
 * the state, tells AdMultiDownloadManager and releases both locks.
 */
package com.dradenix.mjad.download.task;

import android.text.TextUtils;

import com.dradenix.mjad.download.AdMultiDownloadManager;
import com.dradenix.mjad.download.interfaces.IAdPreloadCallback;
import com.dradenix.mjad.download.interfaces.IDownloadEntry;
import com.dradenix.mjad.util.AdFileUtil;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.requestcore.MJServerInterceptor;
import com.dradenix.requestcore.RequestManagerCenter;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkUrlFactory;

/**
 * 下载单张壁纸
 */
public class AdBgDownLoadTask extends MJAsyncTask<Void, Void, Void> implements IDownloadEntry {
    private static final String logTag = "AdBgDownLoadTask";
    /**
     * Guards the check-then-put on fileLocks, so two tasks for one URL cannot each create their
     * own lock.
     */
    private static final Object lockObject = new Object();
    private IAdPreloadCallback callback;
    private String downloadUrl;//壁纸文件的下载链接
    private String fileName;//zip文件的名字，如果脚本文件使用zip的话，就是zip文件名字
    private String adId;//广告id
    private String saveDir;//保存的文件夹
    /**
     * One lock per download URL, shared by every instance of this class; the shown code never
     * removes entries.
     */
    private static ConcurrentHashMap<String, ReentrantLock> fileLocks = new ConcurrentHashMap<>();
    /**
     * End time from the constructor, written as the expiration of saveDir after a successful
     * unzip.
     */
    private long timestamp;

    public AdBgDownLoadTask(String id, String fileName, String downLoadUrl, long endTime) {
        super(ThreadPriority.NORMAL);
        this.downloadUrl = downLoadUrl;
        this.fileName = fileName;
        timestamp = endTime;
        // No separator is added, so with id "42" saveDir is AdUtil.downloadDir followed directly
        // by "42"; a null id becomes "null".
        adId = id + "";
        saveDir = AdUtil.downloadDir + adId;
    }

    /**
     * Returns this so the callback can be set in the same expression that builds the task before
     * start.
     */
    public AdBgDownLoadTask setCallback(IAdPreloadCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Starts as WAIT and changes only at the end of doInBackground, to SUCCESS or ONFAILED.
     */
    protected IAdPreloadCallback.AdDownLoadState state = IAdPreloadCallback.AdDownLoadState.WAIT;

    @Override
    public IAdPreloadCallback.AdDownLoadState getState() {
        return state;
    }

    @Override
    public String getUrl() {
        return downloadUrl;
    }

    @Override
    public void start() {
        // Once the task has finished, the state is no longer WAIT, so calling start again does
        // nothing.
        if (getState() == IAdPreloadCallback.AdDownLoadState.WAIT)
            execute(ThreadType.IO_THREAD);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        File zipFile = new File(saveDir + "/" + fileName + ".zip");
        boolean success = false;
        InputStream is = null;
        FileOutputStream os = null;
        HttpURLConnection httpURLConnection = null;
        ReentrantLock lock;
        synchronized (lockObject) {
            // Reusing the stored lock is what makes tasks with the same downloadUrl wait for each
            // other.
            if (fileLocks.containsKey(downloadUrl) && fileLocks.get(downloadUrl) != null) {
                lock = fileLocks.get(downloadUrl);
            } else {
                lock = new ReentrantLock();
                fileLocks.put(downloadUrl, lock);
            }
        }
        FileTool.MJFileLock mjFileLock = null;
        // Lives in saveDir next to the zip; it is locked after the in-process lock and released
        // before it in finally.
        File lockFile = new File(saveDir + "/" + fileName + ".lock");
        try {
            // An interrupt while waiting throws into the catch block, which reports failure;
            // finally then skips unlock because this thread never held the lock.
            lock.lockInterruptibly();
            mjFileLock = FileTool.lockFile(lockFile);
            MJLogger.d(logTag, "下载链接 ->" + downloadUrl);
            if (!TextUtils.isEmpty(downloadUrl)) {
                File saveFile = new File(saveDir);
                if (!saveFile.exists()) {
                    if (!saveFile.mkdirs())
                        MJLogger.w(logTag, "File mkdirs failed");
                }
                // A zip with this name still present is left over from an interrupted download, so
                // it is deleted first. If it cannot be deleted, no request is made. That path
                // leaves success false, so the callback reports failure.
                if (!zipFile.exists() || zipFile.delete()) {
                    URL url = new URL(downloadUrl);
                    // The URL passes through MJServerInterceptor.redirect and is opened on the
                    // shared OkHttp client; connecting times out after 5 seconds.
                    httpURLConnection = new OkUrlFactory(RequestManagerCenter.getInstance().getClient()).open(MJServerInterceptor.redirect(url));
                    httpURLConnection.setConnectTimeout(5 * 1000);
                    httpURLConnection.setRequestMethod("GET");
                    int responseCode = httpURLConnection.getResponseCode();
                    // Any response other than 200 leaves success false and writes no file.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        MJLogger.d(logTag, "HttpURLConnection.HTTP_OK");
                        is = httpURLConnection.getInputStream();
                        if (is != null) {
                            // A failed createNewFile is only logged; FileOutputStream then creates
                            // the file itself or throws into the catch block.
                            if (!zipFile.exists()) {
                                if (!zipFile.createNewFile())
                                    MJLogger.w(logTag, zipFile.getPath() + " File create failed");
                            }
                            os = new FileOutputStream(zipFile);
                            byte[] buffer = new byte[512];
                            int len;
                            // Copies in 512-byte chunks until read returns -1 at end of stream.
                            while ((len = is.read(buffer)) > 0) {
                                os.write(buffer, 0, len);
                            }
                            os.flush();
                            MJLogger.i(logTag, zipFile.getPath() + " " + "动态广告下载成功");
                            // The expected value passed to checkMd5 is fileName itself; on a
                            // mismatch the zip is removed and success stays false.
                            if (!AdFileUtil.checkMd5(zipFile, fileName)) {
                                MJLogger.i(logTag, zipFile.getPath() + " " + "动态广告下载成功  但校验失败");
                                AdFileUtil.deleteRecursively(zipFile);
                            } else {
                                MJLogger.i(logTag, zipFile.getPath() + " " + "动态广告下载成功   校验成功");
                                // Unpacks into saveDir; a failed unzip removes saveDir/fileName,
                                // and either way the zip is deleted afterwards, so only extracted
                                // content remains.
                                boolean unzip = AdFileUtil.unzipFile(zipFile.getPath(), saveDir, fileName);
                                File file = new File(saveDir + "/" + fileName);
                                if (!unzip){
                                    AdFileUtil.deleteRecursively(file);
                                } else {
                                    AdFileUtil.updateExpiration(saveDir, timestamp);
                                    success = true;
                                }
                                AdFileUtil.deleteRecursively(zipFile);
                            }
                        } else {
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                } else {
                    MJLogger.v(logTag, saveDir + "  文件已经存在，校验一致。无需下载.");
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL, an I/O error or an interrupt, removes the
            // zip and the whole saveDir, including content unpacked there earlier.
            if (zipFile.exists())
                AdFileUtil.deleteRecursively(zipFile);
            File file = new File(saveDir);
            if (file.exists())
                AdFileUtil.deleteRecursively(file);
            MJLogger.e(logTag, e);
            success = false;
        } finally {
            try {
                // A failure on close also deletes the zip, since the written data may be
                // incomplete.
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                AdFileUtil.deleteRecursively(zipFile);
                MJLogger.e(logTag, e);
            }
            try {
                if (os != null) {
                    os.close();
                }
            } catch (Exception e) {
                AdFileUtil.deleteRecursively(zipFile);
                MJLogger.e(logTag, e);
            }
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
            // The callback runs first, then the state is set and the manager told; the locks are
            // released last, so the next task for this URL starts only after all of these.
            if (callback != null) {
                if (success)
                    callback.onSuccess();
                else
                    callback.onFailed();
            }
            setState(success ? IAdPreloadCallback.AdDownLoadState.SUCCESS : IAdPreloadCallback.AdDownLoadState.ONFAILED);
            AdMultiDownloadManager.getInstance().onTaskFinished(this);
            if (mjFileLock != null)
                mjFileLock.release();
            if (lock.isHeldByCurrentThread())
                lock.unlock();
        }
        return null;
    }

    public void setState(IAdPreloadCallback.AdDownLoadState state) {
        this.state = state;
    }
}

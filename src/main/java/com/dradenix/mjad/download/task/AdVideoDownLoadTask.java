/*
 * Downloads the video of one ad into AdUtil.adImageDir under a name taken from its md5, checks it
 * against MojiAdData.videoMd5, and on success stores the path in adData.videoFilePath. start runs
 * doInBackground on an IO thread only while the state is WAIT. Tasks for the same video URL are
 * made to run one at a time by a per-URL ReentrantLock held in a static map separate from the one
 * in AdBgDownLoadTask. A file that already exists and matches the md5 is reused without a request.
 * The finally block closes the streams, sets the state, notifies AdMultiDownloadManager and
 * releases the lock; no callback is used.
 */
package com.dradenix.mjad.download.task;

import android.text.TextUtils;

import com.dradenix.mjad.base.data.AdImageInfo;
import com.dradenix.mjad.common.data.MojiAdData;
import com.dradenix.mjad.download.AdMultiDownloadManager;
import com.dradenix.mjad.download.interfaces.IAdPreloadCallback;
import com.dradenix.mjad.download.interfaces.IDownloadEntry;
import com.dradenix.mjad.util.AdFileUtil;
import com.dradenix.mjad.util.AdUtil;
import com.dradenix.requestcore.MJServerInterceptor;
import com.dradenix.requestcore.RequestManagerCenter;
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
 * 下载广告视频
 */

public class AdVideoDownLoadTask extends MJAsyncTask<Void, Void, Void> implements IDownloadEntry {
    private static String logTag = "AdVideoDownLoadTask";
    private MojiAdData adData;
    private static final Object lockObject = new Object();
    /**
     * Keyed by videoInfo.imageUrl; lockObject guards creating each entry, and the shown code never
     * removes entries.
     */
    private static ConcurrentHashMap<String, ReentrantLock> fileLocks = new ConcurrentHashMap<>();

    public AdVideoDownLoadTask(MojiAdData adData) {
        super(ThreadPriority.NORMAL);
        this.adData = adData;
    }

    private IAdPreloadCallback.AdDownLoadState state = IAdPreloadCallback.AdDownLoadState.WAIT;
    @Override
    public IAdPreloadCallback.AdDownLoadState getState() {
        return state;
    }

    @Override
    public String getUrl() {
        // Gives the video URL, or null when adData, videoInfo or the URL is missing.
        return adData != null && adData.videoInfo != null && !TextUtils.isEmpty(adData.videoInfo.imageUrl) ? adData.videoInfo.imageUrl : null;
    }

    @Override
    public void start() {
        if (getState() == IAdPreloadCallback.AdDownLoadState.WAIT)
            execute(ThreadType.IO_THREAD);
    }

    @Override
    protected Void doInBackground(Void... params) {
        // This path sets ONFAILED and returns before any lock is taken, without calling
        // AdMultiDownloadManager.onTaskFinished.
        if (adData == null || adData.videoInfo == null || TextUtils.isEmpty(adData.videoInfo.imageUrl) || TextUtils.isEmpty(adData.videoMd5)) {
            setState(IAdPreloadCallback.AdDownLoadState.ONFAILED);
            return null;
        }
        String saveDir = AdUtil.adImageDir;
        // No separator is added: with videoMd5 "ab12" the path is AdUtil.adImageDir followed
        // directly by "ab12.mp4".
        File file = new File(saveDir + adData.videoMd5 + ".mp4");
        boolean success = false;
        InputStream is = null;
        FileOutputStream os = null;
        HttpURLConnection httpURLConnection = null;
        ReentrantLock lock;
        synchronized (lockObject) {
            if (fileLocks.containsKey(adData.videoInfo.imageUrl) && fileLocks.get(adData.videoInfo.imageUrl) != null) {
                lock = fileLocks.get(adData.videoInfo.imageUrl);
            } else {
                lock = new ReentrantLock();
                fileLocks.put(adData.videoInfo.imageUrl, lock);
            }
        }
        try {
            MJLogger.d(logTag, "下载链接 ->" + adData.videoInfo.imageUrl);
            if (adData.videoInfo != null && !TextUtils.isEmpty(adData.videoInfo.imageUrl)) {
                // The lock is taken inside try, so an interrupt while waiting reaches the catch
                // block, and finally skips unlock because it was never held.
                lock.lockInterruptibly();
                File saveFile = new File(saveDir);
                if (!saveFile.exists()) {
                    if (!saveFile.mkdirs())
                        MJLogger.w(logTag, "File mkdirs failed");
                }
                // An existing file is checked against the expected md5 first and deleted on a
                // mismatch, so a partial file left behind is downloaded again.
                if (file.exists() && !AdFileUtil.checkMd5(file, adData.videoMd5)) {
                    AdFileUtil.deleteRecursively(file);
                }
                if (!file.exists()) {
                    URL url = new URL(adData.videoInfo.imageUrl);
                    // The URL passes through MJServerInterceptor.redirect and is opened on the
                    // shared OkHttp client with a 5 second connect timeout.
                    httpURLConnection = new OkUrlFactory(RequestManagerCenter.getInstance().getClient()).open(MJServerInterceptor.redirect(url));
                    httpURLConnection.setConnectTimeout(5 * 1000);
                    httpURLConnection.setRequestMethod("GET");
                    int responseCode = httpURLConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        MJLogger.d(logTag, "HttpURLConnection.HTTP_OK");
                        is = httpURLConnection.getInputStream();
                        if (is != null) {
                            // A failed createNewFile is only logged; FileOutputStream then creates
                            // the file or throws into the catch block.
                            if (!file.exists()) {
                                if (!file.createNewFile())
                                    MJLogger.w(logTag, file.getPath() + " File create failed");
                            }
                            os = new FileOutputStream(file);
                            byte[] buf = new byte[512];
                            int len;
                            // Copies in 512-byte chunks until read returns -1 at end of stream.
                            while ((len = is.read(buf)) > 0) {
                                os.write(buf, 0, len);
                            }
                            os.flush();
                            MJLogger.i(logTag, file.getPath() + " " + "video下载成功");
                            // A file whose md5 does not match after the download is deleted, so
                            // only verified files stay on disk.
                            if (!AdFileUtil.checkMd5(file, adData.videoMd5)) {
                                MJLogger.i(logTag, file.getPath() + " " + "video下载成功  但校验失败");
                                AdFileUtil.deleteRecursively(file);
                            } else {
                                MJLogger.i(logTag, file.getPath() + " " + "video下载成功   校验成功");
                                success = true;
                                // The path is stored only for a file that passed the md5 check.
                                adData.videoFilePath = file.getPath();
                            }
                        } else {
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                } else {
                    MJLogger.v(logTag, adData.videoFilePath + "  文件已经存在，校验一致。无需下载.");
                    // The file passed the md5 check above, so its path is stored and success is
                    // reported with no request.
                    adData.videoFilePath = file.getPath();
                    success = true;
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            // Any exception deletes this single video file and reports failure.
            if (file.exists())
                AdFileUtil.deleteRecursively(file);
            MJLogger.e(logTag, e);
            success = false;
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
                // A failure on close also deletes the file, since the written data may be
                // incomplete.
                AdFileUtil.deleteRecursively(file);
                MJLogger.e(logTag, e);
            }
            try {
                if (os != null)
                    os.close();
            } catch (Exception e) {
                AdFileUtil.deleteRecursively(file);
                MJLogger.e(logTag, e);
            }
            if (httpURLConnection != null)
                httpURLConnection.disconnect();
            IAdPreloadCallback.AdDownLoadState status;
            if (success)
                status = IAdPreloadCallback.AdDownLoadState.SUCCESS;
            else
                status = IAdPreloadCallback.AdDownLoadState.ONFAILED;
            // The state is set before the manager is told, and the lock is released last, so the
            // next task for this URL sees the finished file.
            setState(status);
            AdMultiDownloadManager.getInstance().onTaskFinished(this);
            if (lock.isHeldByCurrentThread())
                lock.unlock();
        }
        return null;
    }

    /**
     * Synchronized on the task, while getState reads the field without synchronizing.
     */
    public synchronized void setState(IAdPreloadCallback.AdDownLoadState state) {
        this.state = state;
    }
}

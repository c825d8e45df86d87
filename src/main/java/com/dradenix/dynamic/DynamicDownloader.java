/*
 * A background task that installs one resource type. It skips work if the type already verifies,
 * waits out a concurrent download of the same type and caps attempts. It then gets the archive
 * from a cache copy or the network, checks its MD5 against the URL's md5 parameter, unpacks it,
 * and checks the Adler-32 of the unpacked payload against DynamicConstrains before copying it to
 * the install path. Progress and attempt state live in DynamicResultKeeper, so every instance in
 * the process shares them, and the listener is called only when the type ends up valid, on this
 * task's thread.
 */
package com.dradenix.dynamic;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dradenix.download.MJDownLoadManager;
import com.dradenix.download.MJDownloadRequest;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.FileTool;
import com.dradenix.tool.MD5Util;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.lang.ref.SoftReference;
import java.net.URL;

class DynamicDownloader extends Thread {

    /**
     * Soft reference so a queued task does not keep the context alive; run exits if it has been
     * cleared.
     */
    private SoftReference<Context> contextRef;
    private DynamicLoadType type;
    private DynamicLoadListener listener;
    /**
     * Shared by all instances, so only one archive of any type is processed at a time in this
     * process.
     */
    private static final Object LOCK = new Object();

    DynamicDownloader(Context context, DynamicLoadType type, DynamicLoadListener listener) {
        super("DynamicDownloader");
        this.contextRef = new SoftReference<>(context);
        this.type = type;
        this.listener = listener;
    }

    /**
     * Returns the md5 query value only when the whole query is one name=value pair named md5 (any
     * case) with a 32-character value, else "". Example: "md5=" plus 32 characters splits into two
     * parts and is returned, while adding a second parameter yields three parts and "". Parse
     * errors are logged and also give "".
     */
    private String getMd5FromUrl(String url) {
        String md5 = "";
        try {
            URL parsedUrl = new URL(url);
            String query = parsedUrl.getQuery();
            if (query != null) {
                String[] split = query.split("=");
                if (split.length == 2) {
                    if (split[0].equalsIgnoreCase("md5") && split[1].length() == 32) {
                        md5 = split[1];
                    }
                }
            }
        } catch (Exception e) {
            MJLogger.logException("DynamicDownloader", e);
        }
        return md5;
    }

    @Override
    public void run() {
        super.run();
        if (this.type == null || this.type == DynamicLoadType.ERROR) {
            MJLogger.logInfo("DynamicDownloader", "mType:" + this.type + " parameter not valid, exiting...");
            return;
        }
        Context context;
        if ((context = contextRef.get()) == null) {
            MJLogger.logInfo("DynamicDownloader", "context null, exiting...");
            return;
        }
        // The architecture is read once, so the checksum, URL and path below all refer to the same
        // payload.
        CPUArch cpuArch = DynamicLoadManager.getCpuArch();
        // 此动态库或者文件已经存在了就退出
        if (DynamicLoadManager.updateTypeValidity(context, type, cpuArch)) {
            // updateTypeValidity has also refreshed the shared ready flag, so isReady reflects the
            // disk state from here on.
            if (listener != null) {
                listener.onTypeLoaded(this.type);
            }
            MJLogger.logInfo("DynamicDownloader", "mType:" + this.type + ", cpu:" + cpuArch + " is valid, exiting...");
            return;
        }
        // wait for current download task to finish
        int count = 0;
        // Polls once a second; count++ >= 50 breaks after 50 sleeps, giving another download of
        // this type about 50 seconds.
        while (DynamicResultKeeper.downloadingFlags[this.type.ordinal()].get()) {
            if (count++ >= 50) {
                break;
            }
            SystemClock.sleep(1000L);
        }
        // Still set only after that timeout. The flag is read here and set later as separate
        // steps, so the LOCK block is what serializes the actual work.
        if (DynamicResultKeeper.downloadingFlags[this.type.ordinal()].get()) {
            MJLogger.logInfo("DynamicDownloader", "after waiting for long time still in download state, may be something wrong"
                            + " exiting...");
            return;
        }
        // too many download attempt
        if (DynamicResultKeeper.attemptCounts[this.type.ordinal()].incrementAndGet() > 5) {
            // incrementAndGet counts every task that gets this far, whether it later succeeds or
            // not, so the sixth such task for a type (6 > 5) exits here.
            MJLogger.logInfo("DynamicDownloader", "download time:" + DynamicResultKeeper.attemptCounts[this.type.ordinal()].get()
                    + " over max download times 5, exiting...");
            return;
        }
        String downloadUrl = DynamicConstrains.getDownloadUrl(type, cpuArch);
        // getDownloadUrl returns "UNKNOWN" for pairs without an archive, for example STL on x86.
        if (TextUtils.isEmpty(downloadUrl) || ("UNKNOWN".equalsIgnoreCase(downloadUrl))) {
            MJLogger.logInfo("DynamicDownloader", "download url:" + downloadUrl + " not valid, exiting...");
            return;
        }
        String targetPath = DynamicConstrains.getLocalPath(context, type, cpuArch);
        if (TextUtils.isEmpty(targetPath) || ("UNKNOWN".equalsIgnoreCase(targetPath))) {
            MJLogger.logInfo("DynamicDownloader", "targetPath :" + targetPath + " not valid, exiting...");
            return;
        }
        synchronized (LOCK) {
            // Lock file named after the type inside the cache directory; it may be null, so its
            // release below is guarded.
            FileTool.MJFileLock statusLock = FileTool.lockFile(new File(context.getCacheDir(), type.name() + ".lock"));
            // Set inside the lock so other tasks for this type wait in the polling loop; the
            // finally block clears it even when an exception is thrown.
            DynamicResultKeeper.downloadingFlags[this.type.ordinal()].set(true);
            try {
                MJLogger.logInfo("DynamicDownloader", "start processing type:" + this.type + ", cpu:" + cpuArch);
                //文件名md5是从url中获取,解析不成功时为""
                String currentFileMd5Url = getMd5FromUrl(downloadUrl);

                // The archive is stored under its MD5 as file name, both in the app cache and
                // under FilePathUtil's download path, so the same archive is recognized on later
                // runs.
                File cacheFile = new File(context.getCacheDir(), currentFileMd5Url);
                File cacheFileSdcard = new File(FilePathUtil.getMojiDownloadPath() + currentFileMd5Url);
                boolean needDownload = true;
                try {
                    // The second copy is reused only when its recomputed MD5 equals the URL's.
                    // needDownload turns false only if copying it into the app cache succeeded,
                    // and any exception falls back to downloading.
                    if (cacheFileSdcard.exists()) {
                        String sdcardCacheFileMd5 = MD5Util.fileMd5(cacheFileSdcard);
                        if (!TextUtils.isEmpty(currentFileMd5Url) && currentFileMd5Url.equalsIgnoreCase(sdcardCacheFileMd5)) {
                            if (FileTool.copyFile(cacheFileSdcard.getAbsolutePath(), cacheFile.getAbsolutePath())) {
                                needDownload = false;
                            }
                            MJLogger.logInfo("DynamicDownloader", "sdcard cache exist and md5 same try to use sdcard cache");
                        }
                    }
                } catch (Exception e) {
                    MJLogger.logInfo("DynamicDownloader", "get sdcard cache failed try download directly");
                }
                MJLogger.logInfo("DynamicDownloader", "needDownload:" + needDownload);
                // Starts true so the cache-reuse path counts as a successful fetch.
                boolean zipFileCacheDownloadSuccess = true;
                if (needDownload) {
                    MJDownLoadManager mjDownLoadManager = MJDownLoadManager.getInstance();
                    MJDownloadRequest downloadRequest = new MJDownloadRequest(downloadUrl, cacheFile.getAbsolutePath());
                    zipFileCacheDownloadSuccess = false;
                    try {
                        // startDownloadSync blocks this thread. After success the archive is also
                        // copied to the download path for later reuse, and a failed copy is only
                        // logged.
                        if ((zipFileCacheDownloadSuccess = mjDownLoadManager.startDownloadSync(downloadRequest))) {
                            boolean copySuccess = FileTool.copyFile(cacheFile.getAbsolutePath(), cacheFileSdcard.getAbsolutePath());
                            MJLogger.logInfo("DynamicDownloader", "download success try to save sdcard cache success:" + copySuccess);
                        }
                    } catch (Exception e) {
                        MJLogger.logException("DynamicDownloader", e);
                    }
                }
                MJLogger.logInfo("DynamicDownloader", "zip file downloadSuccess:" + zipFileCacheDownloadSuccess);
                if (zipFileCacheDownloadSuccess) {
                    // The MD5 is recomputed on the app-cache file in both the reused and the
                    // downloaded case; an empty URL MD5 never matches, so nothing is unpacked.
                    String downloadedFileMD5 = MD5Util.fileMd5(cacheFile);
                    MJLogger.logInfo("DynamicDownloader", "zip file calculated md5:" + downloadedFileMD5 + ", md5 in url:" + currentFileMd5Url);
                    boolean unzipSuccess = false;
                    if (!TextUtils.isEmpty(currentFileMd5Url) && (currentFileMd5Url.equalsIgnoreCase(downloadedFileMD5))) {
                        try {
                            // Unpacks into a sibling of the archive named with an "_unzip" suffix.
                            unzipSuccess = FileTool.unzipFile(cacheFile.getAbsolutePath(), cacheFile.getAbsolutePath() + "_unzip");
                        } catch (Exception e) {
                            MJLogger.logException("DynamicDownloader", e);
                        }
                    }
                    MJLogger.logInfo("DynamicDownloader", "zip file unzip success:" + unzipSuccess);
                    if (unzipSuccess) {
                        File cacheFileProcessed = new File(cacheFile.getAbsolutePath() + "_unzip");
                        File[] children = cacheFileProcessed.listFiles();
                        if (children != null && children.length > 0) {
                            long adler32;
                            // With several entries, the whole unpacked directory is the payload
                            // and its listed files are summed, matching how checksumMatches treats
                            // an installed directory. With one entry, that entry alone is the
                            // payload.
                            if (children.length > 1) {
                                adler32 = MD5Util.adler32Checksum(children);
                            } else {
                                cacheFileProcessed = children[0];
                                MJLogger.logInfo("DynamicDownloader", "cache file target:" + cacheFileProcessed.getAbsolutePath());
                                adler32 = MD5Util.adler32Checksum(cacheFileProcessed);
                            }
                            MJLogger.logInfo("DynamicDownloader", "cache calculated adler32:" + adler32
                                    + ", target adler32:" + DynamicConstrains.getExpectedAdler32(this.type, cpuArch));
                            // unzipped file valid, copy to target path
                            if ((adler32 != 0) && (adler32 != -1) && adler32 == DynamicConstrains.getExpectedAdler32(this.type, cpuArch)) {
                                // Reached only when the checksum is neither sentinel and equals
                                // the table value. The old target is removed first, and a failed
                                // delete is only logged, so the copy still proceeds.
                                File target = new File(targetPath);
                                if (target.exists()) {
                                    boolean success = FileTool.deleteFile(target.getAbsolutePath());
                                    if (!success) {
                                        MJLogger.logWarn("DynamicDownloader", "delete old target file failed");
                                    }
                                }
                                if (cacheFileProcessed.isDirectory()) {
                                    FileTool.copyDirectory(cacheFileProcessed, target);
                                } else {
                                    FileTool.copyFile(cacheFileProcessed, target);
                                }

                                // Re-verifies the installed copy from disk, which also sets the
                                // ready flag; the listener fires only if this passes, so a bad
                                // copy leaves the type not ready.
                                boolean valid = DynamicLoadManager.isTypeValid(context, this.type);
                                MJLogger.logInfo("DynamicDownloader", "Local file type:" + this.type.name() + ", cpu:" + cpuArch + ", valid:" + valid);
                                // copied to target path valid!
                                if (valid) {
                                    if (listener != null) {
                                        listener.onTypeLoaded(this.type);
                                    }
                                }
                            }
                        }
                    }
                }
                // delete  temp zip file
                if (!(cacheFile.delete() && FileTool.deleteFile(cacheFile.getAbsolutePath() + "_unzip"))) {
                    // Cleanup runs whether or not installation succeeded. Because of &&, the
                    // _unzip directory is deleted only after the archive deletion succeeds, and
                    // either failure is only logged.
                    MJLogger.logInfo("DynamicDownloader", "delete unused local cache file failed!");
                }
            } finally {
                // Clearing the flag lets waiting tasks of this type proceed; dropping the listener
                // means this instance cannot call it again.
                DynamicResultKeeper.downloadingFlags[this.type.ordinal()].set(false);
                listener = null;
            }
            // Releases the type's lock file after the shared flag is reset; lockFile may have
            // returned null.
            if (null != statusLock) {
                statusLock.release();
            }
        }

    }
}

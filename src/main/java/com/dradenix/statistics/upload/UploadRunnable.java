/*
 * Moves cached event lines into the event log file and uploads that file as a zip. run takes the
 * writer singleton, then copies and clears the cache under the cache's lock. Under the shared file
 * lock it writes the lines, zips lla.log into lla.zip in the upload folder and uploads it. On
 * success it deletes the log and records the upload time. The zip is deleted after each attempt,
 * whether or not the upload succeeded.
 */
package com.dradenix.statistics.upload;

import android.text.TextUtils;

import com.dradenix.http.upload.UploadLogFile;
import com.dradenix.statistics.AbsEventLogWriter;
import com.dradenix.statistics.EventWriterImpl;
import com.dradenix.statistics.fliter.LogConfigPreferences;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class UploadRunnable implements Runnable {
    private AbsEventLogWriter writer;

    @Override
    public void run() {
        writer = EventWriterImpl.getInstance();
        flushEventLog();
    }

    private void flushEventLog() {
        List<String> tempList;
        // Copying and then clearing under the cache lock lets writers keep appending while the
        // slow file work runs outside that lock.
        synchronized (writer.getCache()) {
            tempList = new ArrayList<>(writer.getCache());
            writer.getCache().clear();
        }
        synchronized (AbsEventLogWriter.FILE_LOCK) {
            // If the write fails, the lines go back into the cache so the next flush retries them;
            // an empty copy skips the write entirely.
            if (!tempList.isEmpty() && !writer.writeFile(tempList)) {//写入文件，若写入失败，数据归还给cache
                if (!tempList.isEmpty()) {
                    synchronized (writer.getCache()) {
                        writer.getCache().addAll(tempList);
                        tempList.clear();
                    }
                }
            }
            File oldEventLog;
            File oldEventLogZip = null;
            try {
                oldEventLog = new File(writer.getEventLogPath(), "lla.log");
                // A missing or empty log means there is nothing to upload; returning here skips
                // zipping, and no zip file is touched.
                if (!oldEventLog.exists()) {
                    return;
                }
                if (0 == oldEventLog.length()) {
                    return;
                }
                oldEventLogZip = new File(writer.getUploadEventLogPath(), "lla.zip");
                boolean isZipSuccess = writer.zip(oldEventLog, oldEventLogZip);
                if (isZipSuccess) {
                    // The log is deleted and the time recorded only after a non-empty response; if
                    // the upload fails, the log stays for the next run.
                    if (uploadZipFile(oldEventLogZip)) {
                        MJLogger.logInfo("UploadRunnable", "upload event log success");
                        boolean isDelete = oldEventLog.delete();
                        if (!isDelete) {
                            MJLogger.logWarn("UploadRunnable", "old event log file delete failed after upload success");
                        }
                        LogConfigPreferences logConfigPreferences =
                                new LogConfigPreferences(AppDelegate.getAppContext());
                        logConfigPreferences.setLastEventUploadTime(System.currentTimeMillis());
                    }
                }
                boolean isDelete = oldEventLogZip.delete();
                if (!isDelete) {
                    MJLogger.logWarn("UploadRunnable", "old event log zip file delete failed");
                }
            } catch (Exception e) {
                // After any exception the zip is removed, so no stale archive remains in the
                // upload folder.
                MJLogger.logException("UploadRunnable", e);
                if (oldEventLogZip != null && !oldEventLogZip.delete()) {
                    MJLogger.logWarn("UploadRunnable", "old event log zip file delete failed after exception:");
                }
            }
        }
    }

    private boolean uploadZipFile(File oldEventLogZip) throws Exception {
        /*=======================上传========================*/
        UploadLogFile logFileTask = new UploadLogFile(oldEventLogZip);
        String responString = logFileTask.executeSync();
        // Any non-empty response body counts as success; its content is not checked.
        return !TextUtils.isEmpty(responString);
    }

}

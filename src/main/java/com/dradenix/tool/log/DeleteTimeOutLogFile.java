/*
 * A background task that prunes .xlog files in one directory. It deletes any file last modified
 * more than 864000000 ms (ten days) before the task was built. It reports any file still larger
 * than 209715200 bytes (200 MiB) through MJLogger.reportException and deletes it. A failed
 * deletion is logged as a warning, and any throwable is caught and logged, so run never throws.
 */
package com.dradenix.tool.log;

import java.io.File;
import java.io.FileFilter;

public class DeleteTimeOutLogFile implements Runnable {
    /**
     * Captured when the task is constructed, not when run starts, so a file's age is measured from
     * construction time.
     */
    private Long startTime = System.currentTimeMillis();
    private String dirPath;

    DeleteTimeOutLogFile(String logDir) {
        this.dirPath = logDir;
    }

    @Override
    public void run() {
        try {
            File logFile = new File(this.dirPath);
            if (logFile.isDirectory()) {
                File[] files = logFile.listFiles(new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.isFile() && pathname.getName().endsWith(".xlog");
                    }
                });
                if (files != null && files.length > 0) {
                    for (File file : files) {
                        Long createTime = Long.valueOf(file.lastModified());
                        // The startTime > createTime test skips files whose timestamp lies after
                        // construction, so they are never treated as expired.
                        if (this.startTime > createTime
                                && this.startTime - createTime > 864000000L
                                && !file.delete()) {
                            MJLogger.logWarn("DeleteTimeOutFile", "delete expired log file failed, name:" + file.getName() + ", time:" + createTime);
                        }

                        // This check also runs on a file that was just deleted above. File.length
                        // reads 0 for a missing file, so such a file is not reported a second
                        // time.
                        if (file.length() > 209715200L) {
                            MJLogger.reportException(new RuntimeException("xlog file too large"
                                    + ",file name:"
                                    + file.getName()
                                    + " file size:"
                                    + file.length()));
                            if (!file.delete()) {
                                MJLogger.logWarn("DeleteTimeOutFile",
                                        "delete oversize log file failed, name:" + file.getName() + ", size:" + file.length());
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            MJLogger.logException("DeleteTimeOutFile", e);
        }

    }

    public interface ILargeLogFileUpdater {
    }
}

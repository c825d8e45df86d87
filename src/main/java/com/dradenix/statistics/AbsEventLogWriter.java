/*
 * Appends batches of event log lines to a file named lla.log in a directory each subclass
 * supplies, and zips files through FileTool. Subclasses provide the event sink, the cache and the
 * paths, while writeFile does the shared disk work. That work runs under one static lock, so
 * writers of every subclass append one batch at a time.
 */
package com.dradenix.statistics;

import com.dradenix.tool.FileTool;
import com.dradenix.tool.log.MJLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Vector;

public abstract class AbsEventLogWriter {
    private static final String TAG = "AbsEventLogWriter";

    /**
     * Shared by all writers, so batches from different subclasses or threads are not interleaved
     * in the same file.
     */
    public static final Object FILE_LOCK = new Object();

    public static final String USERLOG_FILE_NAME = "lla.log";

    public static final String USERLOG_ZIP_FILE_NAME = "lla.zip";

    abstract boolean checkShouldWriteFile();

    public abstract void onEvent(String log);

    public abstract Vector<String> getCache();

    public abstract String getEventLogPath();

    public abstract String getUploadEventLogPath();


    /**
     * Returns false when the directory or the file cannot be created, or when any write fails, and
     * true once every line is written and flushed. The list is cleared only after that, so on
     * failure the caller still holds its entries.
     */
    public boolean writeFile(List<String> list) {
        boolean isOK = true;
        FileOutputStream fos = null;
        OutputStreamWriter osw = null;
        try {
            synchronized (FILE_LOCK) {
                File logPath = new File(getEventLogPath());
                if (!logPath.exists() && !logPath.mkdirs()) {
                    MJLogger.logWarn(TAG, "EventLog Path not exist and create new Folder failed");
                    return false;
                }
                File fileEventLog = new File(logPath, USERLOG_FILE_NAME);
                if (!fileEventLog.exists() && !fileEventLog.createNewFile()) {
                    MJLogger.logWarn(TAG, "EventLog File not exist and create new File failed");
                    return false;
                }
                // Opens in append mode, so each call adds after what earlier calls wrote, and
                // every entry ends with a newline; for example, a list of "a" and "b" adds two
                // lines.
                fos = new FileOutputStream(fileEventLog, true);
                osw = new OutputStreamWriter(fos, "UTF-8");
                for (String aList : list) {
                    osw.write(aList);
                    osw.write("\n");
                }
                osw.flush();
                fos.flush();
                list.clear();
            }
        } catch (Exception e) {
            MJLogger.e(TAG, e);
            isOK = false;
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (Exception e) {
                    MJLogger.e(TAG, e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    MJLogger.e(TAG, e);
                }
            }
        }
        return isOK;
    }

    public boolean zip(File filePath, File zipFile) throws IOException {
        return FileTool.zipFiles(filePath, zipFile);
    }
}

/*
 * Keeps all sink state in static fields guarded by the Xlog class lock. open stores the level,
 * folder and file prefix, and every logX method funnels into write. write filters by level,
 * mirrors to logcat, then appends a formatted line to the writer for the current day, reopening it
 * when the day changes or after an I/O error. Until open gives a folder, only the logcat mirror
 * works.
 */
package com.dradenix.tool.log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log sink that writes each entry as a line of text to a daily "prefix_yyyyMMdd.xlog" file in the
 * log directory, and mirrors it to logcat while the console log is open. Entries below the level
 * given to open are dropped (0 verbose, 1 debug, 2 info, 3 warn, 4 error). The keys given to open
 * are not used: entries are written as plain text.
 */
public class Xlog implements Log.LogImp {

    private static final int LEVEL_VERBOSE = 0;
    private static final int LEVEL_DEBUG = 1;
    private static final int LEVEL_INFO = 2;
    private static final int LEVEL_WARN = 3;
    private static final int LEVEL_ERROR = 4;

    /**
     * Until open sets it, entries below info are dropped.
     */
    private static int level = LEVEL_INFO;
    private static boolean consoleLogOpen;
    private static String logDir;
    private static String namePrefix;
    private static Writer writer;
    private static String writerDay;

    public static synchronized void open(boolean isLoadLib, int level, int mode, String cacheDir, String logDir,
                                         String namePrefix, String pubKeyName, String publicKey, String debugKey) {
        Xlog.level = level;
        Xlog.logDir = logDir;
        Xlog.namePrefix = namePrefix;
        // Closing the writer makes the next write open a file under the new folder and prefix.
        closeWriter();
        new File(logDir).mkdirs();
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    private static synchronized void write(int entryLevel, char mark, String tag, String fileName, int pid,
                                           long tid, long mainTid, String log) {
        if (entryLevel < level) {
            return;
        }
        // The logcat mirror comes before the folder check, so it works even before open.
        if (consoleLogOpen) {
            android.util.Log.println(toAndroidPriority(entryLevel), tag, log);
        }
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        try {
            // The day is checked on every write, so the first entry after midnight closes the old
            // file and opens a new one. Append mode keeps earlier entries when the same day's file
            // is opened again.
            if (writer == null || !day.equals(writerDay)) {
                closeWriter();
                writer = new FileWriter(new File(logDir, namePrefix + "_" + day + ".xlog"), true);
                writerDay = day;
            }
            // Each line reads [mark][timestamp][pid, tid][tag][file] message, with * after tid
            // when tid equals mainTid.
            writer.write("[" + mark + "][" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now)
                    + "][" + pid + ", " + tid + (tid == mainTid ? "*" : "") + "][" + tag + "][" + fileName + "] "
                    + log + "\n");
        } catch (IOException e) {
            // After an I/O error the writer is dropped and the next write opens the file again, so
            // this entry is not written to the file.
            closeWriter();
        }
    }

    private static int toAndroidPriority(int entryLevel) {
        // Android's VERBOSE is 2, so levels 0 to 4 map to VERBOSE, DEBUG, INFO, WARN and ERROR,
        // which are 2 to 6.
        return android.util.Log.VERBOSE + entryLevel;
    }

    private static void closeWriter() {
        if (writer != null) {
            try {
                writer.close();
            } catch (IOException ignored) {
            }
            writer = null;
        }
    }

    @Override
    public void logD(String tag, String fileName, String functionName, int line, int pid, long tid, long mainTid, String log) {
        write(LEVEL_DEBUG, 'D', tag, fileName, pid, tid, mainTid, log);
    }

    @Override
    public void logE(String tag, String fileName, String functionName, int line, int pid, long tid, long mainTid, String log) {
        write(LEVEL_ERROR, 'E', tag, fileName, pid, tid, mainTid, log);
    }

    @Override
    public void logI(String tag, String fileName, String functionName, int line, int pid, long tid, long mainTid, String log) {
        write(LEVEL_INFO, 'I', tag, fileName, pid, tid, mainTid, log);
    }

    @Override
    public void logV(String tag, String fileName, String functionName, int line, int pid, long tid, long mainTid, String log) {
        write(LEVEL_VERBOSE, 'V', tag, fileName, pid, tid, mainTid, log);
    }

    @Override
    public void logW(String tag, String fileName, String functionName, int line, int pid, long tid, long mainTid, String log) {
        write(LEVEL_WARN, 'W', tag, fileName, pid, tid, mainTid, log);
    }

    @Override
    public void appenderClose() {
        // This is the lock the static synchronized methods hold, so closing can't interleave with
        // a write.
        synchronized (Xlog.class) {
            closeWriter();
        }
    }

    @Override
    public void appenderFlush(boolean isSync) {
        synchronized (Xlog.class) {
            if (writer != null) {
                try {
                    // FileWriter buffers encoded text, so entries may not reach the file until
                    // this flush or a close.
                    writer.flush();
                } catch (IOException e) {
                    closeWriter();
                }
            }
        }
    }
}

/*
 * A static logging front end. It formats each message and forwards it, with the process id, the
 * current thread id and the main thread id, to a pluggable LogImp. Until configure installs a real
 * implementation, a built-in LogImp discards all output. When console output is on, each call
 * walks the stack to find the caller and sends its method, file and line as a location string;
 * otherwise the location is empty. close and flush forward to the implementation and swallow any
 * throwable.
 */
package com.dradenix.tool.log;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Log {
    /**
     * Set by configure. It decides whether each *Format method pays for a stack walk to fill in
     * the caller location.
     */
    private static boolean consoleEnabled = false;

    // Used until a real implementation is configured; it discards every message.
    private static LogImp defaultLogImp = new LogImp() {
        private Handler mainHandler = new Handler(Looper.getMainLooper());

        @Override
        public void appenderClose() {
        }

        @Override
        public void appenderFlush(boolean isSync) {
        }

        @Override
        public void logD(String tag, String fileName, String functionName, int line, int pid, long tid, long mainTid, final String log) {
            int level = logLevel;
        }

        @Override
        public void logE(String tag, String fileName, String functionName, int line, int pid, long tid, long mainTid, final String log) {
            int level = logLevel;
        }

        @Override
        public void logI(String tag, String fileName, String functionName, int line, int pid, long tid, long mainTid, final String log) {
            int level = logLevel;
        }

        @Override
        public void logV(String tag, String fileName, String functionName, int line, int pid, long tid, long mainTid, final String log) {
            int level = logLevel;
        }

        @Override
        public void logW(String tag, String fileName, String functionName, int line, int pid, long tid, long mainTid, final String log) {
            int level = logLevel;
        }
    };

    /**
     * Starts as the discarding implementation, so messages logged before configure are dropped
     * instead of failing.
     */
    private static LogImp logImp = defaultLogImp;

    public static void close() {
        try {
            if (logImp != null) {
                logImp.appenderClose();
            }
        } catch (Throwable e) {

        }
    }

    /**
     * There is no null check here. Passing null turns every log call into a no-op through the
     * logImp != null guards.
     */
    public static void configure(LogImp imp, boolean debugMode) {
        logImp = imp;
        consoleEnabled = debugMode;
    }

    public static void flush(boolean isFlushSync) {
        try {
            if (logImp != null) {
                logImp.appenderFlush(isFlushSync);
            }
        } catch (Throwable thr) {
        }
    }

    private static int logLevel = 2;

    public static void logDebug(String tag, final String log) {
        // Passing null as the varargs makes args itself null, so the text skips String.format and
        // any % in it stays literal.
        logDebugFormat(tag, log, null);
    }

    public static void logDebugFormat(String tag, String format, Object... args) {
        if (logImp != null) {
            // When args is non-null, a malformed format or a missing argument makes String.format
            // throw to the caller; nothing here catches it.
            if (args != null) {
                format = String.format(format, args);
            }
            // A null message becomes an empty string. This only works when args is null, because
            // String.format would already have failed on a null format.
            if (format == null) {
                format = "";
            }
            String func;
            if (consoleEnabled) {
                func = callerLocation();
            } else {
                func = "";
            }
            // The location string goes in the fileName slot, while functionName and line stay
            // empty and zero. The last two ids are the current thread and the main looper's
            // thread.
            logImp.logD(tag, func, "", 0,
                    android.os.Process.myPid(), Thread.currentThread().getId(),
                    Looper.getMainLooper().getThread().getId(), format);
        }
    }

    public static void logError(String tag, final String log) {
        logErrorFormat(tag, log, null);
    }

    public static void logErrorFormat(String tag, String format, Object... args) {
        if (logImp != null) {
            if (args != null) {
                format = String.format(format, args);
            }
            if (format == null) {
                format = "";
            }
            String func;
            if (consoleEnabled) {
                func = callerLocation();
            } else {
                func = "";
            }
            logImp.logE(tag, func, "", 0,
                    android.os.Process.myPid(), Thread.currentThread().getId(),
                    Looper.getMainLooper().getThread().getId(), format);
        }
    }

    private static int findCallerIndex(StackTraceElement[] sts) {
        // Starts at index 3, past the lowest frames, then skips every frame from Log, MJLogger or
        // UserLog. A call made through MJLogger.logInfo therefore reports the app method that
        // called MJLogger.
        for (int i = 3; i < sts.length; i++) {
            if (!sts[i].getClassName().equals(Log.class.getName()) &&
                    !sts[i].getClassName().equals(MJLogger.class.getName()) &&
                    !sts[i].getClassName().equals(UserLog.class.getName())) {
                return i;
            }
        }
        // Returns 0 when every frame from index 3 on belongs to a logging class, so the location
        // then names the bottom frame of the trace.
        return 0;
    }

    private static String callerLocation() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        int i = findCallerIndex(sts);
        if (i >= sts.length) {
            i = sts.length - 1;
        }
        // Gives text such as onCreate(MainActivity.java:42).
        return sts[i].getMethodName() + "(" + sts[i].getFileName() + ":" + sts[i].getLineNumber() + ")";
    }

    public static void logInfo(String tag, final String log) {
        logInfoFormat(tag, log, null);
    }

    public static void logInfoFormat(String tag, String format, Object... args) {
        if (logImp != null) {
            if (args != null) {
                format = String.format(format, args);
            }
            if (format == null) {
                format = "";
            }
            String func;
            if (consoleEnabled) {
                func = callerLocation();
            } else {
                func = "";
            }
            logImp.logI(tag, func, "", 0,
                    android.os.Process.myPid(), Thread.currentThread().getId(),
                    Looper.getMainLooper().getThread().getId(), format);
        }
    }


    /**
     * Skips formatting, the null-to-empty rule and the caller lookup; msg is passed on as it is.
     */
    public static void logSysInfo(String msg) {
        if (logImp != null) {
            logImp.logI("SYSINFO", "", "", 0,
                    android.os.Process.myPid(), Thread.currentThread().getId(),
                    Looper.getMainLooper().getThread().getId(), msg);
        }
    }


    public static void logErrorWithThrowable(String tag, Throwable thr, String format, Object... args) {
        if (logImp != null) {
            if (args != null) {
                format = String.format(format, args);
            }
            if (format == null) {
                format = "";
            }
            // The stack trace of thr is added after two spaces. Android's getStackTraceString
            // returns an empty string for a null throwable.
            format = format + "  " + android.util.Log.getStackTraceString(thr);
            String func;
            if (consoleEnabled) {
                func = callerLocation();
            } else {
                func = "";
            }
            logImp.logE(tag, func, "", 0,
                    android.os.Process.myPid(), Thread.currentThread().getId(),
                    Looper.getMainLooper().getThread().getId(), format);
        }
    }

    public static void logVerbose(String tag, final String log) {
        logVerboseFormat(tag, log, null);
    }

    public static void logVerboseFormat(String tag, String format, Object... args) {
        if (logImp != null) {
            if (args != null) {
                format = String.format(format, args);
            }
            if (format == null) {
                format = "";
            }
            String func;
            if (consoleEnabled) {
                func = callerLocation();
            } else {
                func = "";
            }
            logImp.logV(tag, func, "", 0,
                    android.os.Process.myPid(), Thread.currentThread().getId(),
                    Looper.getMainLooper().getThread().getId(), format);
        }
    }

    public static void logWarn(String tag, final String log) {
        logWarnFormat(tag, log, null);
    }

    public static void logWarnFormat(String tag, String format, Object... args) {
        if (logImp != null) {
            if (args != null) {
                format = String.format(format, args);
            }
            if (format == null) {
                format = "";
            }
            String func;
            if (consoleEnabled) {
                func = callerLocation();
            } else {
                func = "";
            }
            logImp.logW(tag, func, "", 0,
                    android.os.Process.myPid(), Thread.currentThread().getId(),
                    Looper.getMainLooper().getThread().getId(), format);
        }
    }

    /**
     * Read by LogToastRunnable for its toast, so it must be set before such a toast runs.
     */
    public static Context context;

    /**
     * The back end contract. One method per level receives the tag, the location text, the
     * function name, the line, the pid, the thread id, the main thread id and the message. Two
     * more methods close and flush the output appender.
     */
    public static interface LogImp {
        public void logD(String tag, String fileName, String functionName, int line, int pid, long tid, long mainTid, String log);

        public void logE(String tag, String fileName, String functionName, int line, int pid, long tid, long mainTid, String log);

        public void logI(String tag, String fileName, String functionName, int line, int pid, long tid, long mainTid, String log);

        public void logV(String tag, String fileName, String functionName, int line, int pid, long tid, long mainTid, String log);


        public void logW(String tag, String fileName, String functionName, int line, int pid, long tid, long mainTid, String log);

        public void appenderClose();

        public void appenderFlush(boolean isSync);
    }
}

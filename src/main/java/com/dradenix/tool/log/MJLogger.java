/*
 * An app-wide logging facade. init works out a log directory for each process, opens the Xlog back
 * end when crash reporting and both keys are present, and installs it into Log. Each level method
 * writes through Log and, outside debug mode, also forwards to the optional LogCallback. The short
 * aliases at the end all route to these methods. All state is static, and until Xlog is opened Log
 * keeps its discarding implementation.
 */
package com.dradenix.tool.log;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.thread.MJPools;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MJLogger {
  private static boolean debugMode;
  /**
   * Root for .xlog output. Each process writes to the subpath named by its letter suffix, and the
   * main process, whose suffix is empty, writes straight into this directory.
   */
  public static final String xlogDir = FilePathUtil.getRootPath() + "/crash/xlog/";
  private static boolean isDevelop = false;
  /**
   * Set to true only after Xlog opens and Log is configured. It is an AtomicBoolean so other
   * threads see the change.
   */
  private static AtomicBoolean initialized = new AtomicBoolean(false);
  private static String cachePath = null;
  private static String logPath = null;
  private static String sysInfo = null;
  private static LogCallback callback = null;
  /**
   * Read by isConsoleMode as mode % 100, so 1, 101 and 201 all mean console mode.
   */
  private static int mode = 2;

  public static void close() {
    Log.close();
  }

  public static void logDebug(String tag, String log) {
    // Both branches write through Log; the only difference is that debug mode skips the callback.
    if (debugMode) {
      Log.logDebug(tag, log);
    } else {
      Log.logDebug(tag, log);
      if (callback != null) {
        callback.d(tag, log);
      }
    }
  }

  public static void logError(String tag, String log) {
    if (debugMode) {
      Log.logError(tag, log);
    } else {
      Log.logError(tag, log);
      if (callback != null) {
        callback.e(tag, log);
      }
    }
  }

  public static void logErrorWithThrowable(String tag, String msg, Throwable throwable) {
    if (debugMode) {
      // The args array is null, so msg is not passed through String.format.
      Log.logErrorWithThrowable(tag, throwable, msg, (Object[]) null);
    } else {
      Log.logErrorWithThrowable(tag, throwable, msg, (Object[]) null);
      if (callback != null) {
        callback.onErrorWithThrowable(tag, msg, throwable);
      }
    }
  }

  public static void logException(String tag, Throwable throwable) {
    if (debugMode) {
      // A one-element array holding null makes args non-null. The empty string therefore passes
      // through String.format, leaving an empty message followed by the stack trace.
      Log.logErrorWithThrowable(tag, throwable, "", new Object[]{null});
    } else {
      Log.logErrorWithThrowable(tag, throwable, "", new Object[]{null});
      if (callback != null) {
        // The callback gets only the stack trace text, and at error level.
        callback.e(tag, android.util.Log.getStackTraceString(throwable));
      }
    }
  }

  public static void flush() {
    // Asks the appender for a flush that is not synchronous.
    Log.flush(false);
  }

  private static String filterLetters(String string) {
    // Keeps only ASCII letters, so a suffix such as ":push2" becomes "push".
    Matcher matcher = Pattern.compile("[a-zA-Z]").matcher(string);
    StringBuilder letters = new StringBuilder();
    while (matcher.find()) {
      letters.append(matcher.group());
    }
    return letters.toString();
  }

  public static void logInfo(String tag, String log) {
    if (debugMode) {
      Log.logInfo(tag, log);
    } else {
      Log.logInfo(tag, log);
      if (callback != null) {
        callback.i(tag, log);
      }
    }
  }

  public static void init(Context context, boolean isDevelop, String processName,
                          boolean buglyCrashReport, String publicKey, String debugKey, String sysInfo, int mode) {
    // strip the package name and keep only the letters of the remaining process suffix
    processName = processName.replace(context.getPackageName(), "");
    processName = filterLetters(processName);

    MJLogger.sysInfo = sysInfo;

    // setup runs before debugMode and mode are stored. Its XlogInit message therefore uses the
    // previous debugMode to decide whether the callback sees it.
    setup(context, isDevelop, processName, buglyCrashReport, publicKey, debugKey);

    debugMode = isDevelop;
    MJLogger.mode = mode;
  }

  private static void setup(Context context, boolean isDevelop, String processName,
                            boolean buglyCrashReport, String publicKey, String debugKey) {
    if (isDevelop) {
      new GsonBuilder().setPrettyPrinting().create();
      new JsonParser();
    }
    MJLogger.isDevelop = isDevelop;
    // For processName "push", cachePath is the app files dir plus /xlog/push, and logPath is
    // xlogDir plus "push".
    cachePath = context.getFilesDir().getAbsolutePath() + "/xlog/" + processName;
    logPath = xlogDir + processName;
    openXlog(buglyCrashReport, publicKey, debugKey);
    // Only the main process, whose suffix is empty, starts the expired-file cleanup, so other
    // processes never start it.
    if (TextUtils.isEmpty(processName)) {
      MJPools.execute(new DeleteTimeOutLogFile(logPath));
    }
    logInfo("XlogInit",
        "isDevelop:" + isDevelop + ", processName:" + processName + ", cachePath:" + cachePath
            + ", logPath:" + logPath);
  }

  public static boolean isConsoleMode() {
    return (mode % 100) == 1;
  }

  public static boolean isDebugMode() {
    return debugMode;
  }

  public static boolean isInitialized() {
    return initialized.get();
  }

  public static void openXlog(boolean buglyCrashReport, String publicKey, String debugKey) {
    // If any input is missing, Log keeps its current implementation and initialized is not set.
    if (!buglyCrashReport || TextUtils.isEmpty(logPath) || TextUtils.isEmpty(cachePath)
        || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(debugKey)) {
      return;
    }
    try {
      // Develop mode passes 0 where release passes 2 and turns Xlog console output on; release
      // turns it off.
      if (isDevelop) {
        Xlog.open(true, 0, 0, cachePath, logPath, "MJLog", "YOUR_XLOG_PUBLIC_KEY", publicKey, debugKey);
        Xlog.setConsoleLogOpen(true);
      } else {
        Xlog.open(true, 2, 0, cachePath, logPath, "MJLog", "YOUR_XLOG_PUBLIC_KEY", publicKey, debugKey);
        Xlog.setConsoleLogOpen(false);
      }

      // Log switches to Xlog only once open has succeeded. A throwable from Xlog is swallowed and
      // leaves the earlier Log setup in place.
      Log.configure(new Xlog(), isDevelop);
      initialized.set(true);
      // Writes the sysInfo given to init under the tag SYSINFO, without formatting.
      Log.logSysInfo(sysInfo);
    } catch (Throwable throwable) {
    }
  }

  public static void reportException(Throwable throwable) {
    // Unlike the level methods, this forwards in debug mode too, and it writes nothing through
    // Log.
    if (callback != null) {
      callback.onThrowable(throwable);
    }
  }

  public static void logVerbose(String tag, String log) {
    if (debugMode) {
      Log.logVerbose(tag, log);
    } else {
      Log.logVerbose(tag, log);
      if (callback != null) {
        callback.v(tag, log);
      }
    }
  }

  public static void logWarn(String tag, String log) {
    if (debugMode) {
      Log.logWarn(tag, log);
    } else {
      Log.logWarn(tag, log);
      if (callback != null) {
        callback.w(tag, log);
      }
    }
  }

  // Short and older names the callers use, each handing on to the method above it.

  public static void e(String tag, Throwable throwable) {
    logException(tag, throwable);
  }

  public static void e(String tag, String log) {
    logError(tag, log);
  }

  public static void error(String tag, String log) {
    logError(tag, log);
  }

  public static void error(String tag, Throwable throwable) {
    logException(tag, throwable);
  }

  public static void error(String tag, String msg, Throwable throwable) {
    logErrorWithThrowable(tag, msg, throwable);
  }

  public static void d(String tag, String log) {
    logDebug(tag, log);
  }

  /**
   * Despite the name d, a call with a throwable logs at error level.
   */
  public static void d(String tag, String msg, Throwable throwable) {
    logErrorWithThrowable(tag, msg, throwable);
  }

  public static void debug(String tag, String log) {
    logDebug(tag, log);
  }

  public static void print(String tag, String log) {
    logDebug(tag, log);
  }

  public static void log(String tag, String log) {
    logDebug(tag, log);
  }

  public static void i(String tag, String log) {
    logInfo(tag, log);
  }

  public static void info(String tag, String log) {
    logInfo(tag, log);
  }

  public static void logMessage(String tag, String log) {
    logInfo(tag, log);
  }

  public static void w(String tag, String log) {
    logWarn(tag, log);
  }

  public static void warn(String tag, String log) {
    logWarn(tag, log);
  }

  public static void v(String tag, String log) {
    logVerbose(tag, log);
  }

  public static void verbose(String tag, String log) {
    logVerbose(tag, log);
  }

  /**
   * Returns the flag stored by setup, which init also copies into debugMode.
   */
  public static boolean isDevelopMode() {
    return isDevelop;
  }
}

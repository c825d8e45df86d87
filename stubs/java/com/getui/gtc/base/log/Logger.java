package com.getui.gtc.base.log;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Getui SDK's logger: writes to logcat under its tag when logcat is on; file
 * logging is not kept.
 */
public class Logger {
    private String tag = "gtc";
    private boolean logcat = true;

    public Logger(Context context) {
    }

    public void setGlobalTag(String tag) {
        this.tag = tag;
    }

    public void setFileEnableProperty(String property) {
    }

    public void setLogcatEnable(boolean enable) {
        this.logcat = enable;
    }

    public void setLogFileNameSuffix(String suffix) {
    }

    public void setStackOffset(int offset) {
    }

    public void d(Object msg) {
        if (logcat) Log.d(tag, String.valueOf(msg));
    }

    public void d(String subTag, Object msg) {
        if (logcat) Log.d(tag, subTag + msg);
    }

    public void w(Object msg) {
        if (logcat) Log.w(tag, String.valueOf(msg));
    }

    public void e(Object msg) {
        if (logcat) Log.e(tag, String.valueOf(msg));
    }

    public void e(String subTag, Throwable t) {
        if (logcat) Log.e(tag, subTag, t);
    }

    public void filelog(int level, String subTag, String msg, Throwable t) {
    }
}

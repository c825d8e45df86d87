/*
 * Handles uncaught throwables from pool threads. Every crash is logged first. When debug and
 * console mode are both off and a stack frame's class name starts with "androidx" or
 * "android.app.job", the throwable is only reported and goes no further. In every other case the
 * handler the thread had before runs, if one is set. Any error that handler throws is logged and
 * swallowed.
 */
package com.dradenix.tool.thread.factory;

import android.text.TextUtils;
import android.util.Log;

import com.dradenix.tool.log.MJLogger;

public class ThreadPoolExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previousHandler;

    ThreadPoolExceptionHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    /**
     * Skips null frames and empty class names, and returns false for a null or empty array.
     */
    private boolean isFrameworkStack(StackTraceElement[] currentStack) {
        if (currentStack != null && currentStack.length > 0) {
            for (StackTraceElement stack : currentStack) {
                if (stack == null) {
                    continue;
                }
                String  className = stack.getClassName();
                if (!TextUtils.isEmpty(className) && (className.startsWith("androidx") || className.startsWith("android.app.job"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        MJLogger.logError("crash", "Thread:" + (t == null ? "null" : t.getName()) + "\n Throwable:" + e + "\n stack:" + Log.getStackTraceString(e));
        // Outside debug and console mode, a throwable whose stack holds such a frame is only
        // reported. The previous handler is never called for it.
        if (!MJLogger.isDebugMode() && !MJLogger.isConsoleMode() && e != null) {
            StackTraceElement[] currentStack = e.getStackTrace();
            if (isFrameworkStack(currentStack)) {
                MJLogger.reportException(e);
                return;
            }
        }
        if (previousHandler != null) {
            try {
                previousHandler.uncaughtException(t, e);
            } catch (Throwable handlerError) {
                MJLogger.logException("ThreadPoolExceptionHand", handlerError);
            }
        }
    }
}

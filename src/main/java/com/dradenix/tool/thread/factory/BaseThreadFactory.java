/*
 * Builds threads named prefix plus a running number from 1, each with a ThreadPoolExceptionHandler
 * wrapped around the handler the thread had.
 */
package com.dradenix.tool.thread.factory;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseThreadFactory implements ThreadFactory {
    private final AtomicInteger threadNumber = new AtomicInteger(1);
    /**
     * Subclass constructors overwrite this before any thread is made.
     */
    String threadNamePrefix = "BaseThread";

    @Override
    public Thread newThread(final Runnable runnable) {
        Thread result = new Thread(runnable, threadNamePrefix + " #" + threadNumber.getAndIncrement());
        result.setUncaughtExceptionHandler(new ThreadPoolExceptionHandler(result.getUncaughtExceptionHandler()));
        return result;
    }
}

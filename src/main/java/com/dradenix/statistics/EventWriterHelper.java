/*
 * Delivers event log strings to the IEventWrite that APIManager supplies asynchronously, and keeps
 * any string that could not be delivered in a shared failedCache. Each time the writer is
 * obtained, the cache is replayed and entries are removed as they are written. When obtaining the
 * writer fails, the log is cached. In debug mode with codes 3 and 5 the writer is re-registered;
 * in release mode the thread sleeps two seconds instead. A second request for the writer is then
 * made, only to replay the cache.
 */
package com.dradenix.statistics;

import android.os.SystemClock;

import com.dradenix.api.APIListener;
import com.dradenix.api.APIManager;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.util.Iterator;
import java.util.Vector;

public class EventWriterHelper {

    /**
     * Guards every add to failedCache and the whole replay loop, so no entry can be added while
     * resendFailedCache is iterating over the list.
     */
    private static final Object lock = new Object();

    private static Vector<String> failedCache = new Vector<String>();

    static void sendEventLog(final String eventLog) {
        try {
            APIManager.getAPIAsync(IEventWrite.class, new APIListener<IEventWrite>() {

                @Override
                public void onSuccess(IEventWrite write) {
                    // A failed write is cached before the replay, so the replay immediately tries
                    // that same entry once more.
                    boolean writeSucc = true;
                    try {
                        write.onEvent(eventLog);
                    } catch (Exception e) {
                        MJLogger.logErrorWithThrowable("EventWriterHelper", "send event log failed:" + eventLog, e);
                        writeSucc = false;
                    }
                    if (!writeSucc) {
                        synchronized (lock) {
                            failedCache.add(eventLog);
                        }
                    }
                    resendFailedCache(write);
                }

                @Override
                public void onError(int code) {
                    MJLogger.logError("EventWriterHelper", "onAPIAcquireFailed:" + code + ", event log:" + eventLog);
                    synchronized (lock) {
                        failedCache.add(eventLog);
                    }
                    try {
                        // In debug mode, codes other than 3 and 5 take neither branch and retry at
                        // once.
                        if ((code == 3 || code == 5) && AppDelegate.isDebugMode()) {
                            EventWriterImpl.register();
                        } else {
                            if (!AppDelegate.isDebugMode()) {
                                // SystemClock.sleep blocks whichever thread delivers onError.
                                SystemClock.sleep(2000);// 休眠两秒后再重试
                            }
                        }
                        try {
                            APIManager.getAPIAsync(IEventWrite.class, new APIListener<IEventWrite>() {
                                @Override
                                public void onSuccess(IEventWrite write) {
                                    MJLogger.logInfo("EventWriterHelper", "onAPIAcquired after re-register write failed cache");
                                    resendFailedCache(write);
                                }

                                @Override
                                public void onError(int code) {
                                    MJLogger.logInfo("EventWriterHelper", "onAPIAcquireFailed after re-register code:" + code);
                                }
                            });
                        } catch (Throwable e) {
                            MJLogger.logException("EventWriterHelper", e);
                        }
                    } catch (Exception e) {
                        MJLogger.logException("EventWriterHelper", e);
                    }

                }
            });
        } catch (Exception e) {
            // An exception thrown by getAPIAsync itself also caches the log, but no replay is
            // attempted from here.
            MJLogger.logException("EventWriterHelper", e);
            synchronized (lock) {
                failedCache.add(eventLog);
            }
        }
    }

    private static void resendFailedCache(IEventWrite write) {
        synchronized (lock) {
            if (!failedCache.isEmpty()) {
                // An entry whose write throws stays in place for the next replay, and the loop
                // still goes on to the entries after it.
                Iterator<String> iterator = failedCache.iterator();
                String event = null;
                while (iterator.hasNext()) {
                    try {
                        event = iterator.next();
                        MJLogger.logInfo("EventWriterHelper", "resend event log in failed cache:" + event);
                        write.onEvent(event);
                        iterator.remove();
                    } catch (Exception e) {
                        MJLogger.logErrorWithThrowable("EventWriterHelper", "resend failed cache event log failed:" + event, e);
                    }
                }
            }
        }
    }

}

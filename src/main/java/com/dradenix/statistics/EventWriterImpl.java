/*
 * Singleton IEventWrite that buffers event log strings in a static Vector and hands them to
 * writeFile from AbsEventLogWriter in batches. register() first asks an INotifyAPI that is already
 * ready to start notifying, then registers the singleton with APIManager, after which
 * EventWriterHelper can obtain it. Both log paths point at the app cache directory.
 */
package com.dradenix.statistics;

import com.dradenix.api.APIManager;
import com.dradenix.api.annotation.WorkOnSubThread;
import com.dradenix.iapi.notify.INotifyAPI;
import com.dradenix.preferences.ActivityLifePrefer;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class EventWriterImpl extends AbsEventLogWriter implements IEventWrite {

    private static final Vector<String> EventCache = new Vector<String>();

    private ActivityLifePrefer mPrefer;

    private EventWriterImpl() {

    }

    public static EventWriterImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private ActivityLifePrefer getPrefer() {
        if (mPrefer == null) {
            mPrefer = ActivityLifePrefer.getInstance();
        }
        return mPrefer;
    }

    public static void register() {
        //开启通知
        try {
            INotifyAPI notifyApi = APIManager.getAPIIfReady(INotifyAPI.class);
            if (notifyApi != null) {
                notifyApi.startNotify();
            }
        } catch (Throwable e) {
            MJLogger.logException("StartNotify", e);
        }

        APIManager.register(IEventWrite.class, getInstance());
    }

    @Override
    boolean checkShouldWriteFile() {
        // Java monitors are reentrant, so onEvent can call this while already holding the same
        // monitor.
        synchronized (EventCache) {
            // start > stop is read as the app being in the foreground; then only a cache of 41 or
            // more entries triggers a write, otherwise every event triggers one.
            int start = getPrefer().getStartCount();
            int stop = getPrefer().getStopCount();
            if (start > stop) {// 如果在前台，超过40条才写入文件
                if (EventCache.size() > 40) {
                    return true;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    public Vector<String> getCache() {
        return EventCache;
    }

    @Override
    public String getEventLogPath() {
        return AppDelegate.getAppContext().getCacheDir().getAbsolutePath();
    }

    @Override
    public String getUploadEventLogPath() {
        return AppDelegate.getAppContext().getCacheDir().getAbsolutePath();
    }

    @Override
    @WorkOnSubThread
    public void onEvent(String log) {
        // 每一次向Cache中增加一个事件，判断一次是否需要开启写文件
        synchronized (EventCache) {
            EventCache.add(log);
        }
        if (checkShouldWriteFile()) {
            List<String> writeData = new ArrayList<String>();
            synchronized (EventCache) {
                // Checked again under the lock because another thread may have taken the batch
                // since the first check; copying and clearing in one block puts each entry in
                // exactly one batch.
                if (checkShouldWriteFile()) {
                    writeData.addAll(EventCache);
                    EventCache.clear();
                }
            }
            if (!writeData.isEmpty()) {
                boolean success = writeFile(writeData);
                // On a failed write the batch is appended back to the cache, after any events
                // added meanwhile, so it goes out with a later write.
                if (!success) {
                    if (!writeData.isEmpty()) {
                        synchronized (EventCache) {
                            EventCache.addAll(writeData);
                            writeData.clear();
                        }
                    }
                }
            }
        }
    }

    private static final class InstanceHolder {

        private static final EventWriterImpl INSTANCE = new EventWriterImpl();

    }

}

/*
 * Deletes cached files under the app root folder on a worker thread, then tells the callback
 * through a Handler after a 1.5 s delay. Only top-level folders whose lowercased name contains
 * "cache" or "download" and not "imgnotdelete" are walked. Inside them every file is deleted
 * except those whose name contains a fixed marker, and the folders themselves are kept. The
 * Handler binds to the looper of the thread that builds the task, so the task must be created on a
 * thread that has a looper.
 */
package com.dradenix.mjweather.setting.task;

import android.os.Handler;
import android.os.Message;

import com.dradenix.mjweather.setting.task.callback.ClearCacheCallBack;
import com.dradenix.tool.FilePathUtil;
import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.task.MJAsyncTask;

import java.io.File;

/**
 * @描述 清除缓存异步线程
 */
public class ClearCacheTask extends MJAsyncTask<Object, Long, Object> {

    /**
     * A message with what 1 is the only signal that reaches callback.onCacheCleared; other values
     * are ignored.
     */
    private final Handler handler3 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                callback.onCacheCleared();
            }
        }
    };
    private File cacheDir;
    private ClearCacheCallBack callback;

    /*-------------------------constructors-------------------------*/
    public ClearCacheTask(ThreadPriority priority, ClearCacheCallBack callback) {
        super(priority);
        this.cacheDir = new File(FilePathUtil.getRootPath());
        this.callback = callback;
    }

    private void deleteFile(File val) {
        if (val.getName().contains("com.tencent.qqpimsecure")) {
            return;
        }
        if (!val.delete()) {
            MJLogger.warn("AsyncClearCacheTask", "File delete failed");
        }
    }

    /**
     * Non-directories and empty or unreadable folders return at once; the recursion removes files
     * only, leaving the folder tree in place.
     */
    private void deleteCacheRecursive(File fileOrDirectory) {
        if (!fileOrDirectory.isDirectory()) {
            return;
        }
        File[] FileLists = fileOrDirectory.listFiles();
        if (FileLists == null || FileLists.length == 0) {
            return;
        }
        for (File child : FileLists) {
            if (!child.isDirectory()) {
                deleteFile(child);
            } else {
                deleteCacheRecursive(child);
            }
        }
    }


    @Override
    protected Object doInBackground(Object... params) {
        // When the root folder is missing, the signal is queued here as well as in onPostExecute.
        if (!cacheDir.exists()) {
            handler3.sendEmptyMessageDelayed(1, 1500);
        }
        if (cacheDir.isDirectory()) {
            File[] files = cacheDir.listFiles();
            if (files != null && files.length != 0) {
                for (File file : files) {
                    if (file.getName().toLowerCase().contains("cache") || file.getName().toLowerCase().contains("download")) {
                        if (!file.getName().toLowerCase().contains("imgnotdelete")) {
                            deleteCacheRecursive(file);
                        }
                    }
                }
            }

        }
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        // doInBackground always returns null, so the callback fires 1.5 s after the task
        // finishes.
        if (o == null) {
            handler3.sendEmptyMessageDelayed(1, 1500);
        }
    }
}

/*
 * Rejection policy in which the parent discard-oldest logic drops the queue's head and retries the
 * task. In debug mode a long toast then names the pool and the task.
 */
package com.dradenix.tool.thread.params;

import android.widget.Toast;

import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

import java.util.concurrent.ThreadPoolExecutor;

public class MJDiscardOldestPolity extends ThreadPoolExecutor.DiscardOldestPolicy {
    /**
     * Used only to label the debug toast.
     */
    private String poolName;

    public MJDiscardOldestPolity(String poolName) {
        this.poolName = poolName;
    }

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
        super.rejectedExecution(r, e);
        if (MJLogger.isDebugMode()) {
            Toast.makeText(AppDelegate.getAppContext(), poolName + " DiscardOldest:" + r, Toast.LENGTH_LONG).show();
        }
    }
}

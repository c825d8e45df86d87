/*
 * A process-wide singleton. add and remove lock on the instance, so calls from different threads
 * change the list one at a time.
 */
package com.dradenix.base;

import android.app.Activity;

import com.dradenix.dialog.MJDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities alive in this process, oldest first, kept by MJLifecycleHandler; and the one
 * app-wide dialog that helpers dismiss before showing another.
 */
public class MJActivityStack {

    public static MJDialog currentDialog;

    private final List<Activity> activities = new ArrayList<>();

    /**
     * Holder is loaded on the first getInstance call, so the instance is created lazily and once,
     * with the JVM's class initialisation guarding it without locks.
     */
    private static final class Holder {
        static final MJActivityStack INSTANCE = new MJActivityStack();
    }

    public static MJActivityStack getInstance() {
        return Holder.INSTANCE;
    }

    private MJActivityStack() {
    }

    public synchronized void addActivity(Activity activity) {
        // There is no duplicate check, and removeActivity takes out only the first matching entry.
        activities.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}

package com.dradenix.tool.thread;

/**
 * Short entry points to MJThreadManager for plain runnables.
 */
public final class MJPools {

    private MJPools() {
    }

    public static void execute(Runnable runnable) {
        executeDefault(runnable);
    }

    public static void executeDefault(Runnable runnable) {
        MJThreadManager.getInstance().execute(runnable, ThreadType.NORMAL_THREAD, ThreadPriority.NORMAL);
    }

    public static void execute(Runnable runnable, ThreadType type, ThreadPriority priority) {
        MJThreadManager.getInstance().execute(runnable, type, priority);
    }
}

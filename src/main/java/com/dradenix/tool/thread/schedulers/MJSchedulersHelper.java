/*
 * Redirects RxJava's computation, io, new-thread and single schedulers to one scheduler built on
 * the manager's IO_THREAD executor. Both handler functions ignore their input and return that
 * shared scheduler. installSchedulerHandlers registers them both for the first creation and for
 * each later lookup of all four schedulers.
 */
package com.dradenix.tool.thread.schedulers;

import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadType;

import io.reactivex.Scheduler;
import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

public class MJSchedulersHelper {

    /**
     * Ignores the default scheduler it is given; each lookup returns the shared IO scheduler.
     */
    private static volatile Function<Scheduler, Scheduler> schedulerHandler =
            new Function<Scheduler, Scheduler>() {
                @Override
                public Scheduler apply(Scheduler scheduler) throws Exception {
                    return MainHolder.ioScheduler;
                }
            };

    /**
     * Used when the default schedulers are initialized; the callable passed in is never called.
     */
    private static volatile Function<Callable<Scheduler>, Scheduler> callableSchedulerHandler =
            new Function<Callable<Scheduler>, Scheduler>() {
                @Override
                public Scheduler apply(Callable<Scheduler> schedulerCallable) throws Exception {
                    return MainHolder.ioScheduler;
                }
            };

    private MJSchedulersHelper() {
        throw new AssertionError("No instances.");
    }

    /**
     * Call this before Schedulers is first touched, since the init handlers only apply when its
     * defaults are created.
     */
    public static void installSchedulerHandlers() {
        RxJavaPlugins.setComputationSchedulerHandler(schedulerHandler);
        RxJavaPlugins.setInitComputationSchedulerHandler(callableSchedulerHandler);
        RxJavaPlugins.setIoSchedulerHandler(schedulerHandler);
        RxJavaPlugins.setInitIoSchedulerHandler(callableSchedulerHandler);
        RxJavaPlugins.setNewThreadSchedulerHandler(schedulerHandler);
        RxJavaPlugins.setInitNewThreadSchedulerHandler(callableSchedulerHandler);
        RxJavaPlugins.setSingleSchedulerHandler(schedulerHandler);
        RxJavaPlugins.setInitSingleSchedulerHandler(callableSchedulerHandler);
    }

    /**
     * Holder class, so the executor is fetched and the scheduler created only on first access.
     */
    private final static class MainHolder {
        final static Scheduler ioScheduler = Schedulers.from(MJThreadManager.getInstance().getExecutorService(ThreadType.IO_THREAD));
    }

}

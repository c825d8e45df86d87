package com.dradenix.tool.thread;

import com.dradenix.tool.thread.factory.BaseThreadFactory;
import com.dradenix.tool.thread.factory.EventThreadFactory;
import com.dradenix.tool.thread.factory.IOThreadFactory;
import com.dradenix.tool.thread.params.MJDiscardOldestPolity;
import com.dradenix.tool.thread.params.ThreadPoolParams;
import com.dradenix.tool.thread.wrapper.MJFutureTask;
import com.dradenix.tool.thread.wrapper.MJPriorityComparable;
import com.dradenix.tool.thread.wrapper.MJRunnable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One priority-ordered pool per ThreadType. Every task is queued as an MJFutureTask, so the queue
 * can order it and its failure is logged when it is done.
 */
public class MJThreadManager {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();

    private final Map<ThreadType, ExecutorService> executors = new ConcurrentHashMap<>();
    /**
     * Tasks handed to a pool and not done yet, by task id.
     */
    private final Map<Integer, MJFutureTask<?>> runningTasks = new ConcurrentHashMap<>();
    private final AtomicInteger nextTaskId = new AtomicInteger();

    private static final class Holder {
        static final MJThreadManager INSTANCE = new MJThreadManager();
    }

    public static MJThreadManager getInstance() {
        return Holder.INSTANCE;
    }

    private MJThreadManager() {
    }

    public void execute(MJRunnable runnable) {
        execute(runnable, ThreadType.NORMAL_THREAD);
    }

    public void execute(Runnable runnable, ThreadType type) {
        ThreadPriority priority = runnable instanceof MJPriorityComparable
                ? ((MJPriorityComparable) runnable).getThreadPriority() : ThreadPriority.NORMAL;
        execute(runnable, type, priority);
    }

    public void execute(Runnable runnable, ThreadType type, ThreadPriority priority) {
        if (runnable == null) {
            return;
        }
        MJFutureTask<Object> task = new MJFutureTask<>(runnable, null,
                priority == null ? ThreadPriority.NORMAL : priority);
        int taskId = nextTaskId.getAndIncrement() & Integer.MAX_VALUE;
        task.setTaskId(taskId);
        runningTasks.put(taskId, task);
        getExecutorService(type == null ? ThreadType.NORMAL_THREAD : type).execute(task);
    }

    public ExecutorService getExecutorService(ThreadType type) {
        ExecutorService executor = executors.get(type);
        if (executor == null) {
            synchronized (executors) {
                executor = executors.get(type);
                if (executor == null) {
                    executor = createExecutor(type);
                    executors.put(type, executor);
                }
            }
        }
        return executor;
    }

    public void onTaskDone(int taskId) {
        runningTasks.remove(taskId);
    }

    private static ExecutorService createExecutor(ThreadType type) {
        ThreadPoolParams params = new ThreadPoolParams();
        params.keepAliveTime = 30;
        ThreadFactory factory;
        switch (type) {
            case IO_THREAD:
                params.corePoolSize = 4;
                params.maximumPoolSize = 16;
                params.queueCapacity = 256;
                factory = new IOThreadFactory();
                break;
            case CPU_THREAD:
                params.corePoolSize = CPU_COUNT + 1;
                params.maximumPoolSize = CPU_COUNT * 2 + 1;
                params.queueCapacity = 128;
                factory = new BaseThreadFactory();
                break;
            case EVENT:
                params.corePoolSize = 1;
                params.maximumPoolSize = 2;
                params.queueCapacity = 512;
                factory = new EventThreadFactory();
                break;
            case NORMAL_THREAD:
            default:
                params.corePoolSize = Math.max(2, CPU_COUNT);
                params.maximumPoolSize = CPU_COUNT * 2 + 2;
                params.queueCapacity = 256;
                factory = new BaseThreadFactory();
                break;
        }
        PriorityThreadPool pool = new PriorityThreadPool(params, factory,
                new MJDiscardOldestPolity(type.name()));
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * Wraps what others hand in directly (RxJava's scheduler, MJAsyncTask) so the priority queue
     * can compare every element.
     */
    private static final class PriorityThreadPool extends ThreadPoolExecutor {
        PriorityThreadPool(ThreadPoolParams params, ThreadFactory factory, RejectedExecutionHandler handler) {
            super(params.corePoolSize, params.maximumPoolSize, params.keepAliveTime, TimeUnit.SECONDS,
                    new BoundedPriorityQueue(params.queueCapacity), factory, handler);
        }

        @Override
        public void execute(Runnable command) {
            if (command != null && !(command instanceof MJPriorityComparable)) {
                command = new MJFutureTask<Object>(command, null, ThreadPriority.NORMAL);
            }
            super.execute(command);
        }
    }

    /**
     * Refuses offers beyond its capacity, so the pool grows to its maximum and then rejects.
     */
    private static final class BoundedPriorityQueue extends PriorityBlockingQueue<Runnable> {
        private final int capacity;

        BoundedPriorityQueue(int capacity) {
            this.capacity = capacity;
        }

        @Override
        public boolean offer(Runnable runnable) {
            return size() < capacity && super.offer(runnable);
        }
    }
}

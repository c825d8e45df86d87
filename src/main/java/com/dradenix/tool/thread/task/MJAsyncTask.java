/*
 * Runs one background job per instance on an executor chosen by thread type. execute calls
 * onPreExecute on the calling thread, then queues a prioritized future around the worker. The
 * worker runs doInBackground and posts its result to a shared main-looper handler, which calls
 * finish. finish picks onPostExecute or onCancelledWithResult by the cancelled flag and marks the
 * task FINISHED. publishProgress goes through the same handler to onProgressUpdate, and status
 * only moves PENDING, RUNNING, FINISHED, so a task starts at most once.
 */
package com.dradenix.tool.thread.task;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;
import com.dradenix.tool.thread.ThreadType;
import com.dradenix.tool.thread.wrapper.MJFutureTask;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 线程池管理借鉴AsyncTask模型
 */
public abstract class MJAsyncTask<Params, Progress, Result> {
    /**
     * The class mirrors the AsyncTask model. doInBackground runs on a pool thread; every other
     * callback runs on the main looper.
     */
    private static final MJThreadManager threadManager = MJThreadManager.getInstance();

    /**
     * Created on first use by getHandler and shared by all tasks; bound to the main looper, so any
     * thread may create it.
     */
    private static InternalHandler handler;

    private final WorkerRunnable<Params, Result> worker;
    private final MJFutureTask<Result> future;

    private volatile Status status = Status.PENDING;

    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set when the worker starts; done() posts a result only while this is still false, so finish
     * runs once per task.
     */
    private final AtomicBoolean taskInvoked = new AtomicBoolean();

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }

    public MJAsyncTask(ThreadPriority priority) {
        if (priority == null) {
            priority = ThreadPriority.NORMAL;
        }
        worker = new WorkerRunnable<Params, Result>() {
            @Override
            public Result call() throws Exception {
                taskInvoked.set(true);
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                //noinspection unchecked
                Result result = doInBackground(params);
                // Flushes Binder commands queued by this thread before the result is posted.
                Binder.flushPendingCommands();
                return postResult(result);
            }
        };

        // Overrides done without calling super, so MJFutureTask's logging, error handler and
        // onTaskDone call do not run for this future.
        future = new MJFutureTask<Result>(worker, priority) {
            @Override
            protected void done() {
                try {
                    // After a normal run taskInvoked is true, so nothing is posted here; the
                    // worker already posted it.
                    postResultIfNotInvoked(get());
                } catch (InterruptedException e) {
                    MJLogger.logException("MJAsyncTask", e);
                } catch (ExecutionException e) {
                    // A throw from doInBackground is rethrown unchecked, with its cause, on the
                    // pool thread.
                    throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    // Cancelled before the worker ran: null is posted so
                    // onCancelledWithResult(null) still runs.
                    postResultIfNotInvoked(null);
                }
            }
        };
    }

    /**
     * The flag is set first, so a result still waiting on the main looper goes to
     * onCancelledWithResult even if the future had already completed.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onCancelled() {
    }

    protected void onCancelledWithResult(Result result) {
        onCancelled();
    }

    public final Status getStatus() {
        return status;
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * A null type becomes NORMAL_THREAD. With no executor for the type, the task comes back still
     * PENDING and onPreExecute is not called.
     */
    public final MJAsyncTask<Params, Progress, Result> execute(ThreadType type, Params... params) {
        if (type == null) {
            type = ThreadType.NORMAL_THREAD;
        }
        ExecutorService executorService = threadManager.getExecutorService(type);
        if (executorService != null) {
            return executeOnExecutor(executorService, params);
        }
        return this;
    }

    private MJAsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec,
                                                                    Params... params) {
        // Only a PENDING task may start; later calls throw for RUNNING or FINISHED.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }

        status = Status.RUNNING;

        // Runs on the thread that called execute, before queueing.
        onPreExecute();

        // Set before the future is handed over so call sees the parameters.
        worker.params = params;
        exec.execute(future);

        return this;
    }

    protected final void publishProgress(Progress... values) {
        if (!isCancelled()) {
            // Dropped once cancelled; otherwise the main-looper handler calls onProgressUpdate
            // with the values.
            getHandler().obtainMessage(InternalHandler.MESSAGE_POST_PROGRESS, new AsyncTaskResult<Progress>(this, values)).sendToTarget();
        }
    }

    /**
     * Runs on the main looper, so the flag as it stands when the message arrives decides the
     * callback.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelledWithResult(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    /**
     * Class-level lock so racing first calls build only one handler.
     */
    private static Handler getHandler() {
        synchronized (MJAsyncTask.class) {
            if (handler == null) {
                handler = new InternalHandler();
            }
            return handler;
        }
    }

    /**
     * Returns the result so the worker's call can also return it.
     */
    private Result postResult(Result result) {
        @SuppressWarnings("unchecked")
        Message message = getHandler().obtainMessage(InternalHandler.MESSAGE_POST_RESULT,
                new AsyncTaskResult<Result>(this, result));
        message.sendToTarget();
        return result;
    }

    private void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = taskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    private abstract static class WorkerRunnable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    private static class AsyncTaskResult<Data> {
        final MJAsyncTask task;
        final Data[] data;

        AsyncTaskResult(MJAsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    private static class InternalHandler extends Handler {
        static final int MESSAGE_POST_RESULT = 0x1;
        static final int MESSAGE_POST_PROGRESS = 0x2;

        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @SuppressWarnings({"unchecked", "RawUseOfParameterizedType"})
        @Override
        public void handleMessage(Message msg) {
            AsyncTaskResult result = (AsyncTaskResult) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // A result message wraps its single value in an array, so element 0 is that
                    // value.
                    result.task.finish(result.data[0]);
                    break;
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }
}

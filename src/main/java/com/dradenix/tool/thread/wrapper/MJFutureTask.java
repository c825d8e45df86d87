/*
 * A FutureTask that carries a ThreadPriority and a task id. Natural ordering follows the
 * priority's numeric value, lower values first. On completion done() logs any interruption,
 * failure or cancellation. A failure's cause also goes to the shared ExecutionExceptionHandler
 * when one is set, and done() always reports the task id to MJThreadManager.
 */
package com.dradenix.tool.thread.wrapper;

import com.dradenix.tool.log.MJLogger;
import com.dradenix.tool.thread.MJThreadManager;
import com.dradenix.tool.thread.ThreadPriority;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class MJFutureTask<V> extends FutureTask<V> implements MJPriorityComparable {
    private ThreadPriority priority = ThreadPriority.LOW;
    /**
     * Shared by all instances; while null, failures are only logged.
     */
    private static ExecutionExceptionHandler exceptionHandler;
    /**
     * 当前任务所属TaskId，-1表示没有分配
     */
    private int taskId = -1;

    public MJFutureTask(Runnable runnable, V result, ThreadPriority priority) {
        super(runnable, result);
        this.priority = priority;
    }

    public MJFutureTask(Callable<V> callable, ThreadPriority priority) {
        super(callable);
        this.priority = priority;
    }

    @Override
    public int compareTo(MJPriorityComparable other) {
        if (other == null) {
            return 1;
        }
        // Subtracts priority values: for example, 3 against 5 gives -2, so this task sorts first.
        // A null other makes this compare greater.
        return getThreadPriority().getPriorityValue() - other.getThreadPriority().getPriorityValue();
    }

    @Override
    public ThreadPriority getThreadPriority() {
        return this.priority;
    }

    /**
     * Negative ids are ignored, so the id keeps -1 or its last valid value.
     */
    public void setTaskId(int taskId) {
        if (taskId >= 0) {
            this.taskId = taskId;
        }
    }

    public void setPriority(ThreadPriority priority) {
        this.priority = priority;
    }

    @Override
    protected void done() {
        try {
            get();
        } catch (InterruptedException e) {
            MJLogger.logErrorWithThrowable("MJFutureTask", "Task interrupted", e);
            // Restores the interrupt flag that the caught exception cleared.
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            Throwable throwable = e.getCause();
            MJLogger.logErrorWithThrowable("MJFutureTask", "Execution error", throwable);
            if (exceptionHandler != null) {
                exceptionHandler.onExecutionError(throwable);
            }
        } catch (CancellationException e) {
            MJLogger.logErrorWithThrowable("MJFutureTask", "Task cancelled", e);
        } finally {
            // Runs on every outcome, passing -1 when no id was assigned.
            MJThreadManager.getInstance().onTaskDone(taskId);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof MJPriorityComparable) {
            MJPriorityComparable other = (MJPriorityComparable) o;
            // Needs the same priority and, through Object's equals, the same instance, so in
            // effect this is identity.
            return other.getThreadPriority() == getThreadPriority() && super.equals(o);
        }
        return false;
    }

}

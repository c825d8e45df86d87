/*
 * Callback that receives the cause of a failed MJFutureTask.
 */
package com.dradenix.tool.thread.wrapper;

public interface ExecutionExceptionHandler {
    void onExecutionError(Throwable e);
}

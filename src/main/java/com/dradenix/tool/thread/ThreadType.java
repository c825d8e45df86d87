package com.dradenix.tool.thread;

/**
 * The pool a task runs in; MJThreadManager keeps one executor per type.
 */
public enum ThreadType {
    IO_THREAD,
    NORMAL_THREAD,
    CPU_THREAD,
    EVENT
}

/*
 * Lets runnables, threads and futures be ordered by their ThreadPriority.
 */
package com.dradenix.tool.thread.wrapper;

import com.dradenix.tool.thread.ThreadPriority;

public interface MJPriorityComparable extends Comparable<MJPriorityComparable> {
    ThreadPriority getThreadPriority();
}

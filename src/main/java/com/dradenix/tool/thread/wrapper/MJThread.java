/*
 * Thread base class that carries a ThreadPriority and orders by its value. Its setPriority
 * overload only stores that value and leaves Thread's own int priority unchanged.
 */
package com.dradenix.tool.thread.wrapper;

import com.dradenix.tool.thread.ThreadPriority;

public abstract class MJThread extends Thread implements MJPriorityComparable {
    private ThreadPriority priority = ThreadPriority.LOW;

    public MJThread(ThreadPriority priority) {
        this.priority = priority;
    }

    @Override
    public int compareTo(MJPriorityComparable other) {
        if (other == null) {
            return 1;
        }
        // Negative when this priority value is smaller; a null other makes this compare greater.
        return getThreadPriority().getPriorityValue() - other.getThreadPriority().getPriorityValue();
    }

    @Override
    public ThreadPriority getThreadPriority() {
        return priority;
    }

    public void setPriority(ThreadPriority priority) {
        this.priority = priority;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof MJPriorityComparable) {
            MJPriorityComparable other = (MJPriorityComparable) o;
            // super.equals is Thread's inherited identity test, so only this same thread can be
            // equal.
            return other.getThreadPriority() == getThreadPriority() && super.equals(o);
        }
        return false;
    }

}

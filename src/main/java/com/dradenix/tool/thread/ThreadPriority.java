package com.dradenix.tool.thread;

/**
 * Order of queued tasks: a smaller value runs first.
 */
public enum ThreadPriority {
    REAL_TIME(1),
    HIGH(2),
    NORMAL(3),
    LOW(4),
    BACKGROUND(5);

    private final int priorityValue;

    ThreadPriority(int priorityValue) {
        this.priorityValue = priorityValue;
    }

    public int getPriorityValue() {
        return priorityValue;
    }
}

/*
 * Mutable holder for a pool's thread counts, keep-alive time and queue capacity.
 */
package com.dradenix.tool.thread.params;

public class ThreadPoolParams {
    public int corePoolSize;
    public int maximumPoolSize;
    public int keepAliveTime;
    public int queueCapacity;
}

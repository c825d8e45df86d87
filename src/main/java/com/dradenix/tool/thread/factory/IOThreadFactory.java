/*
 * Same as the base factory, but threads are named "IOThread #n".
 */
package com.dradenix.tool.thread.factory;

public class IOThreadFactory extends BaseThreadFactory {
    public IOThreadFactory() {
        threadNamePrefix = "IOThread";
    }
}

/*
 * Same as the base factory, but threads are named "EventThread #n".
 */
package com.dradenix.tool.thread.factory;

public class EventThreadFactory extends BaseThreadFactory {
    public EventThreadFactory() {
        threadNamePrefix = "EventThread";
    }
}

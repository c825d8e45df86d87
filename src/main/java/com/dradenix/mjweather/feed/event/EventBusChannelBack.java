/*
 * Event object holding one public int position, which only the constructor sets.
 */
package com.dradenix.mjweather.feed.event;

/**
 * 页面返回，需要刷新
 *
 */
public class EventBusChannelBack {
    public EventBusChannelBack(int position) {
        this.position = position;
    }

    public int position;

}

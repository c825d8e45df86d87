/*
 * Event describing one channel-list change, where moveType tells readers which fields are filled:
 * 0 uses fromPosition and toPosition, 1 uses fromPosition and item, and 2 uses only fromPosition.
 * Fields a constructor does not set keep Java defaults of 0 or null.
 */
package com.dradenix.mjweather.feed.event;

import com.dradenix.http.fdsapi.entity.FeedManagerSubscribeItem;

/**
 * 频道移动、删除、添加事件
 */
public class EventBusChannelMove {
    //频道移动
    public EventBusChannelMove(int fromPosition, int toPosition) {
        moveType = 0;
        this.fromPosition = fromPosition;
        this.toPosition = toPosition;
    }

    //我的频道删除
    public EventBusChannelMove(int position) {
        moveType = 2;
        this.fromPosition = position;
    }

    //推荐频道添加
    public EventBusChannelMove(int position, FeedManagerSubscribeItem item) {
        moveType = 1;
        this.fromPosition = position;
        this.item = item;
    }

    public int fromPosition;
    public int toPosition;
    public FeedManagerSubscribeItem item;
    public int moveType;
}

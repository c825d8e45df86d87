package com.dradenix.mjweather.event;

/**
 * @Description: Push消息
 **/
public class MessagePushEvent {
}

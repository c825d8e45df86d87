package com.dradenix.mjweather.event;

/**
 * @Description: 商业化使用时间
 **/
public class CommerceTimeEvent {
}

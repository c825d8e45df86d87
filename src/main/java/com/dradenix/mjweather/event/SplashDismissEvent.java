package com.dradenix.mjweather.event;

/**
 * @Description: 闪屏页消失
 **/
public class SplashDismissEvent {
}

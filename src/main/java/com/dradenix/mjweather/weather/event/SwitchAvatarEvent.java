package com.dradenix.mjweather.weather.event;

/**
 * 切换面板
 *
 */

public class SwitchAvatarEvent {
}

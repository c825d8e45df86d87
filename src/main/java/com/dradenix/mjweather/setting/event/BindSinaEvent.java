package com.dradenix.mjweather.setting.event;

/**
 * @描述 绑定新浪
 */
public class BindSinaEvent {
}

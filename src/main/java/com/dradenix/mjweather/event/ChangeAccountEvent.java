package com.dradenix.mjweather.event;

/**
 * @Description: 切换账号
 **/
public class ChangeAccountEvent {
}

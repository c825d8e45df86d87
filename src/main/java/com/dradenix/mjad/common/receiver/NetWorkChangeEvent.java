/*
 * Empty event type marking a network state change; it carries no data.
 */
package com.dradenix.mjad.common.receiver;

public class NetWorkChangeEvent {
    //网络状态改变事件
}

/*
 * Event that carries the key of the top tab that should be refreshed.
 */
package com.dradenix.mjad.tab.event;

/**
 * 通知顶部tab更新
 */
public class UpdateTopTabEvent {
    public UpdateTopTabEvent(String key) {
        tabKey = key;
    }

    //tab的key
    public String tabKey;
}

/*
 * Stateless event type with only a no-argument constructor.
 */
package com.dradenix.webview.event;

public class YouzanEvent {

    public YouzanEvent() {

    }
}

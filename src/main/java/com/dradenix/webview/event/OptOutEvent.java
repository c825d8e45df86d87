/*
 * Stateless event type that listeners tell apart by its class alone.
 */
package com.dradenix.webview.event;

public class OptOutEvent {
    public OptOutEvent() {
    }
}

/*
 * Carries one public reason string, set by the constructor and writable afterwards.
 */
package com.dradenix.postcard.domian;

public class OrderDisabledEvent {
    public String reason;

    public OrderDisabledEvent(String reason) {
        this.reason = reason;
    }
}

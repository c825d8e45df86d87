/*
 * Event pairing a success flag with a message, both public and set by the one constructor.
 */
package com.dradenix.account.data.event;

public class VipUserLoginEvent {
    public boolean success;
    public String message;

    public VipUserLoginEvent(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}

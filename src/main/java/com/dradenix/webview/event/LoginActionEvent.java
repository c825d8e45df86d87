/*
 * Event type whose constructor accepts an int but keeps no state.
 */
package com.dradenix.webview.event;

public class LoginActionEvent{
    public LoginActionEvent(int loginaction) {
    }
}

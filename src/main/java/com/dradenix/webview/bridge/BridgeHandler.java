/*
 * A native handler for bridge messages from the page; handle receives the data and replies through
 * function.
 */
package com.dradenix.webview.bridge;

public interface BridgeHandler {
    void handle(String data, CallBackFunction function);
}

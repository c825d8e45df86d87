/*
 * An empty marker interface that BridgeWebView implements; it declares no methods.
 */
package com.dradenix.webview.bridge;

public interface WebViewJavascriptBridge {
}

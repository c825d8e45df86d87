/*
 * Fallback handler for messages with no handler name: it logs the data and answers every non-null
 * callback with a fixed text reply.
 */
package com.dradenix.webview.bridge;

import com.dradenix.tool.log.MJLogger;

public class DefaultHandler implements BridgeHandler {

    String tag = "DefaultHandler";

    @Override public void handle(String data, CallBackFunction function) {
        MJLogger.logInfo(tag,"receive data" + data);
        if (function != null) {
            function.callBack("DefaultHandler response data");
        }
    }
}

/*
 * Routes the base class's response hooks into one HttpCallback: an error status or an exception
 * reports null, and a response is passed as a map of headers and UTF-8 body text.
 */
package com.getui.gtc.extension.distribution.gbd.http.defaults;

import com.getui.gtc.extension.distribution.gbd.http.HttpCallback;
import com.getui.gtc.extension.distribution.gbd.http.HttpPluginBase;
import com.getui.gtc.extension.distribution.gbd.util.ErrorLogger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 默认Http客户端
 */
public final class DefaultHttpPlugin extends HttpPluginBase {
    public static final String HEADER_KEY = "header";
    public static final String DATA_KEY = "data";
    private static final String LOG_TAG = "GBD_DefaultHttpPlugin";

    /**
     * 构造函数
     *
     * @param callback 结果回调
     */
    public DefaultHttpPlugin(HttpCallback callback) {
        // Sets the inherited field directly; no url is stored and the base no-argument constructor
        // adds no Content-Type header.
        this.callback = callback;
    }

    @Override
    public final void onError(int statusCode) {
        // Error status and exception both pass null, so the callback cannot tell them apart; the
        // catch keeps a throwing callback from escaping the hook.
        try {
            if (callback != null) {
                callback.onResult(null);
            }
        } catch (Throwable e) {
            ErrorLogger.error(e);
        }
    }

    @Override
    public final void onException(Throwable throwable) {
        try {
            if (callback != null) {
                callback.onResult(null);
            }
        } catch (Throwable e) {
            ErrorLogger.error(e);
        }
    }

    @Override
    public final void onResponse(Map<String, List<String>> responseHeaders, byte[] data) {
        try {
            if (callback != null) {
                HashMap<String, Object> response = new HashMap<String, Object>();
                response.put(HEADER_KEY, responseHeaders);
                // If data is null the String constructor throws, the catch logs it, and the
                // callback is never called.
                response.put(DATA_KEY, new String(data, ENCODING));
                callback.onResult(response);
            }
        } catch (Throwable e) {
            ErrorLogger.error(e);
        }
    }
}

package com.getui.gtc.extension.distribution.gbd.http;

import java.util.Map;

/**
 * Stand-in for the Getui SDK's HTTP result callback (null when the request failed).
 */
public interface HttpCallback {
    void onResult(Map<String, Object> response);
}

/*
 * Receives fetched settings JSON on success, or a bare error.
 */
package com.bytedance.sdk.openadsdk.core.config;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public interface ConfigCallback {
    void onSuccess(@NonNull JSONObject configJSON);

    void onError();
}

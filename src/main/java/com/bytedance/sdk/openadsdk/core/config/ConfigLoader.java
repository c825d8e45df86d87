/*
 * Fetches SDK settings over HTTP on a background thread and reports the result through a
 * ConfigCallback. A single shared instance is created lazily, and load() hands run() to a cached
 * thread pool. run() checks network access, the app id and a ten-minute throttle kept in the
 * static lastRequestTime, then makes an asynchronous JSON request whose outcome goes to onSuccess
 * or onError.
 */
package com.bytedance.sdk.openadsdk.core.config;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bytedance.sdk.openadsdk.core.AppManager;
import com.bytedance.sdk.openadsdk.core.SdkGlobals;
import com.bytedance.sdk.openadsdk.utils.Logger2;
import com.bytedance.sdk.openadsdk.utils.NetworkUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

public class ConfigLoader implements Runnable {
    private static final String TAG = ConfigLoader.class.getSimpleName();
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ConfigLoader instance;
    /**
     * Static, so the throttle applies across the whole process; 0 lets the first run always
     * proceed.
     */
    public static AtomicLong lastRequestTime = new AtomicLong(0);

    private Context context;
    private Executor executor;
    private ConfigCallback callback;

    private ConfigLoader(ConfigCallback callback) {
        // Fixed by whichever getInstance call creates the instance; a null argument falls back to
        // the global callback.
        this.callback = callback == null ? SdkGlobals.getConfigCallback() : callback;
        this.context = SdkGlobals.getContext();
        this.executor = Executors.newCachedThreadPool();
    }

    @Override
    public void run() {
        // Without network it fails before the throttle timestamp is touched, so a later call can
        // retry at once.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            callback.onError();
            return;
        }
        String appId = AppManager.getInstance().getAppId();
        // A missing app id ends the run silently, with neither callback invoked.
        if (TextUtils.isEmpty(appId))
            return;
        long currentTime = System.currentTimeMillis();

        // request the settings at most once every ten minutes
        if ((currentTime - lastRequestTime.get()) < 10 * 60 * 1000)
            return;
        // Recorded before the request is sent, so a failed request still blocks retries; with the
        // last request at 0 ms, a run at 599,999 ms returns early and one at 600,000 ms proceeds.
        lastRequestTime.set(currentTime);

        String api = "https://i.adsdk.example/api/ad/union/sdk/config/?app_id=" + appId;

        AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                super.callback(url, json, status);
                // Success needs both HTTP 200 and a parsed body; a 200 with unparseable JSON goes
                // to onError.
                if (status.getCode() == 200 && json != null) {
                    ConfigLoader.this.callback.onSuccess(json);
                } else {
                    ConfigLoader.this.callback.onError();
                }
            }
        };
        AQuery aq = new AQuery(context);
        aq.ajax(api, JSONObject.class, cb);
    }

    /**
     * Once the instance exists, the callback argument is ignored.
     */
    public static ConfigLoader getInstance(ConfigCallback callback) {
        if (null == instance) {
            synchronized (ConfigLoader.class) {
                if (instance == null) {
                    instance = new ConfigLoader(callback);
                }
            }
        }
        return instance;
    }

    public void load() {
        try {
            this.executor.execute(this);
        } catch (Exception e) {
            Logger2.error(TAG, "load sdk settings error: ", e);
        }
    }
}

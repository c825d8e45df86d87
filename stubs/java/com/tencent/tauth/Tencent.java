package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's entry point (no registry serves the QQ SDK). Share and login hand the
 * request to the QQ app by an intent; without the app the listener hears an error.
 */
public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    static final String EXTRA_RESULT = "tencent_result";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        // The context goes unused here, but the QQ SDK uses it to set itself up.
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        send(activity, "share", params, listener);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Bundle params = new Bundle();
        params.putString("scope", scope);
        return send(activity, "login", params, listener) ? 0 : -1;
    }

    private boolean send(Activity activity, String action, Bundle params, IUiListener listener) {
        Intent intent = new Intent("com.tencent.qq." + action).setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        intent.putExtra("appid", appId);
        // Without QQ installed, this stub only reports an error, but the QQ SDK's login opens a
        // web page instead.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            if (listener != null) {
                listener.onError("QQ is not installed");
            }
            return false;
        }
        activity.startActivityForResult(intent, 10100);
        return true;
    }

    /**
     * An answer of the QQ app: its result extra when it has one, else a cancel.
     */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (data != null && data.hasExtra(EXTRA_RESULT)) {
            listener.onComplete(data.getStringExtra(EXTRA_RESULT));
        } else {
            listener.onCancel();
        }
        return true;
    }
}

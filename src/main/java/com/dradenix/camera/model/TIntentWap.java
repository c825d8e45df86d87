/*
 * Pairs an Intent with its request code; the no-arg constructor leaves the intent null and the
 * request code 0.
 */
package com.dradenix.camera.model;

import android.content.Intent;

public class TIntentWap {
    private int requestCode;
    private Intent intent;

    public TIntentWap() {
        super();
    }

    public TIntentWap(Intent intent, int requestCode) {
        super();
        this.intent = intent;
        this.requestCode = requestCode;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getRequestCode() {
        return requestCode;
    }
}

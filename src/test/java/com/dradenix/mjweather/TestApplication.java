package com.dradenix.mjweather;

import android.app.Application;
import android.content.Context;

import com.dradenix.tool.AppDelegate;

/**
 * The tests' application until MJApplication is in the build: it does what
 * MJApplication.attachBaseContext does first, so that AppDelegate holds the context before the
 * manifest's receivers and providers are created.
 */
public class TestApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppDelegate.init(base, true);
    }
}

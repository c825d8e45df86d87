package com.dradenix.mjweather;

/**
 * Build switches of the app module: a release build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final boolean DEVELOP_MODE = false;
    public static final boolean DEBUG_MODE = false;
}

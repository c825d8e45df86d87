/*
 * Wraps a native parameter-encoding routine from the "encrypt" library, which ReLinker loads once
 * when the class initializes. Load or call failures are only logged, and encodeParams then returns
 * an empty string, so callers must handle that result.
 */
package com.dradenix.mjweather.library;

import com.getkeepsafe.relinker.ReLinker;
import com.dradenix.tool.AppDelegate;
import com.dradenix.tool.log.MJLogger;

public class Digest {
    static {
        try {
            ReLinker.loadLibrary(AppDelegate.getAppContext(), "encrypt");
        } catch (Throwable e) {
            MJLogger.e("Digest", e);
        }
    }

    public static synchronized String encodeParams(String params) {
        try {
            return nativeEncodeParams(params);
        } catch (Throwable e) {
            MJLogger.e("Digest", e);
        }
        return "";
    }

    private static native String nativeEncodeParams(String params);
}

package com.sijla.core;

import android.content.Context;

/**
 * Stand-in for the Sijla SDK setup step (no registry serves it): does nothing.
 */
public class CoreSetup {
    public static void setUp(Context context) {
    }
}

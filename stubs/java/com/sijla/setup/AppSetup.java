package com.sijla.setup;

import android.content.Context;

/**
 * Stand-in for the Sijla SDK setup step (no registry serves it): does nothing.
 */
public class AppSetup {
    public static void setUp(Context context) {
    }
}

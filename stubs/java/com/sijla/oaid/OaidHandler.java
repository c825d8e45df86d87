package com.sijla.oaid;

import android.content.Context;

/**
 * Stand-in for the Sijla SDK oaid handler (no registry serves it): sends nothing.
 */
public class OaidHandler {
    public static void handle(Context context, String oaid, int type) {
    }
}

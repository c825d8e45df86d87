/* Stand-in for the Baidu ads SDK, which no registry serves: only the members the app calls; every request reports no fill. */
package com.baidu.mobads;

import android.content.Context;

public class AdView {
    private static String sAppSid;

    public static void setAppSid(Context context, String appSid) {
        sAppSid = appSid;
    }
}

/*
 * Holds two feedback status code strings and an init hook whose body is empty.
 */
package com.getui.gtc.extension.distribution.gbd.util;

public final class FeedbackUtils {

    public static final String CODE_FEEDBACK_SENT = "20010";

    public static final String CODE_FEEDBACK_RESULT = "20011";

    private static String TAG = "GBD-FeedbackUtils";

    public static void init() {
    }

}

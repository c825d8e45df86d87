/*
 * Static logging facade that forwards each call to one IAPILogger held in a private static field,
 * sending error to error or e, info to i and warn to w, and skipping the call when that field is
 * null.
 */
package com.dradenix.api.log;

public class APILogger {

    private static IAPILogger logger = new IAPILogger() {
        @Override
        public void error(String tag, String msg, Throwable tr) {

        }

        @Override
        public void e(String tag, String msg) {

        }

        @Override
        public void e(String tag, Throwable tr) {

        }

        @Override
        public void i(String tag, String msg) {

        }

        @Override
        public void w(String tag, String msg) {

        }
    };

    /**
     * Send an error log message.
     *
     */
    public static void error(String tag, String msg) {
        // The two-string form goes to e, not to the interface's three-argument error method.
        if (logger != null){
            logger.e(tag, msg);
        }
    }

    /**
     * Send an error log message and log the exception.
     */
    public static void error(String tag, String msg, Throwable tr) {
        if (logger != null){
            logger.error(tag, msg, tr);
        }
    }

    public static void error(String tag, Throwable tr) {
        if (logger != null){
            logger.e(tag, tr);
        }
    }

    public static void info(String tag, String msg) {
        if (logger != null){
            logger.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (logger != null){
            logger.w(tag, msg);
        }
    }
}

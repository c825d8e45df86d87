/*
 * Callbacks behind APILogger: one three-argument error plus short-named error, info and warn
 * variants.
 */
package com.dradenix.api.log;

public interface IAPILogger {

    void error(String tag, String msg, Throwable tr);

    void e(String tag, String msg);

    void e(String tag, Throwable tr);

    void i(String tag, String msg);

    void w(String tag, String msg);
}

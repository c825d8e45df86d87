/*
 * Receives each log level, errors with their throwable, and reported throwables. MJLogger forwards
 * the levels only outside debug mode, but reportException always forwards.
 */
package com.dradenix.tool.log;

public interface LogCallback {
	   void d(String tag, String msg);

	   void e(String tag, String msg);

	   void i(String tag, String msg);

	   void v(String tag, String msg);

	   void w(String tag, String msg);

	   void onErrorWithThrowable(String tag, String msg, Throwable throwable);

	   void onThrowable(Throwable throwable);
}

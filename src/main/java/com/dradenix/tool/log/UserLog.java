/*
 * Info-level logging that turns a null message into an empty one.
 */
package com.dradenix.tool.log;

public class UserLog {
  public static void userInfo(String tag, String msg) {
    Log.logInfo(tag, msg == null ? "" : msg);
  }
}

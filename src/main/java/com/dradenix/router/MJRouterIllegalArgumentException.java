/*
 * Signals an unusable start context; green-channel launches rethrow it rather than log it.
 */
package com.dradenix.router;

public class MJRouterIllegalArgumentException extends IllegalArgumentException {

  public MJRouterIllegalArgumentException(String msg) {
    super(msg);
  }
}

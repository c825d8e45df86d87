/*
 * Names the dialog action a tap reports: positive, negative or close.
 */
package com.dradenix.dialog.type;

public enum ETypeAction {
  POSITIVE, NEGATIVE, CLOSE
}

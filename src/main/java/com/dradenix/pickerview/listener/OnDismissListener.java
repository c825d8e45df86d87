/*
 * Declares an empty listener interface that has no callback methods.
 */
package com.dradenix.pickerview.listener;

public interface OnDismissListener {
}

/*
 * Empty interface that declares no methods.
 */
package com.dradenix.base.orientation;

public interface OrientationChangeListener {
}

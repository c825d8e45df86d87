/*
 * Declares a listener interface that has no methods.
 */
package com.dradenix.dorsaren.sceneegg;

public interface SceneEggStateChangeListener {
}

/*
 * Subtype of the visibility observer that declares no methods of its own.
 */
package com.dradenix.mjad.common.view.multi.interfaces;

public interface IMultiAdViewShownListener extends IMultiVisibilityObserver {
}

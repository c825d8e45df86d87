/*
 * Single hook through which the home list learns the bottom ad's placement.
 */
package com.dradenix.newliveview.home.presenter;

/**
 * Tells the home list where the loaded bottom ad goes: a 1-based section position, or 0 and less
 * when there is none.
 */
public interface IBottomAdNotifyCallback {
    void onBottomAdNotify(int position);
}

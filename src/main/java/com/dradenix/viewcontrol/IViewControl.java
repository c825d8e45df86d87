/*
 * Declares the onDestroy teardown hook that MJViewControl implements; T is unused here.
 */
package com.dradenix.viewcontrol;

public interface IViewControl<T> {
    void onDestroy();
}

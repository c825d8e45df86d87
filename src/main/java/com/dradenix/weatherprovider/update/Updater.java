/*
 * Single entry point that runs one weather refresh.
 */
package com.dradenix.weatherprovider.update;

public interface Updater {
    void update();
}

/*
 * Shared static sensor state; filteredValues is volatile because the filter thread replaces it.
 */
package com.dradenix.dorsaren.screen;

public class SensorHolder {
    public static boolean ready = false;
    static volatile float[] filteredValues = new float[3];
}

/*
 * Contract for filters that turn raw sensor vectors into smoothed ones.
 */
package com.dradenix.dorsaren.fsensor;

public interface BaseFilter {
    float[] filter(float[] inputValues);

    void reset();
}

/*
 * Immutable event carrying a single city index, read straight from its public final field.
 */
package com.garvenia.area.event;

public class ChangeCityEvent {
    public final int cityIndex;

    public ChangeCityEvent(int index) {
        this.cityIndex = index;
    }
}

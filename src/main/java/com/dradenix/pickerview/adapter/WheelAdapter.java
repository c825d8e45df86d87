/*
 * Contract through which a wheel reads its item count, values, texts and positions.
 */
package com.dradenix.pickerview.adapter;

/**
 * Items of one picker wheel.
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    String getItemText(int index);

    int indexOf(Object o);
}

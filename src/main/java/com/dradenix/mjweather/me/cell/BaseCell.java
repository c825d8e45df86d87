/*
 * Cell base that stores its bound data and leaves onDetached empty.
 */
package com.dradenix.mjweather.me.cell;

public abstract class BaseCell<T> implements Cell {
    protected T data;

    public BaseCell(T data) {
        this.data = data;
    }

    @Override
    public void onDetached() {

    }
}

/*
 * Holds one data item for a cell subclass and gives an empty onViewDetached default.
 */
package com.dradenix.newliveview.dynamic.base;

public abstract class BaseCell<T> implements Cell {
    protected T data;

    public BaseCell(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    @Override
    public void onViewDetached() {
    }
}

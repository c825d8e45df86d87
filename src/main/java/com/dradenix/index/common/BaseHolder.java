/*
 * Row holder contract: pick a layout per view type, find child views once, then bind each item.
 */
package com.dradenix.index.common;

import android.view.View;

import androidx.annotation.LayoutRes;

public abstract class BaseHolder<T> {
    @LayoutRes
    public abstract int getLayoutId(int viewType);


    public abstract void initViews(View convertView);


    public abstract void bindData(T data, int position);
}

/*
 * Supplies the base status view delegate with a SingleStatusLoadingImpl, built from the context
 * that getMJContext returns when the base asks createStatusLoad for its status view.
 */
package com.dradenix.mjweather.common;

import android.content.Context;

import com.dradenix.mjweather.me.SingleStatusLoadingImpl;
import com.dradenix.mvpframe.delegate.AbsStatusViewDelegate;

public class SingleStatusLoadingDelegate extends AbsStatusViewDelegate<SingleStatusLoadingImpl> {

    public SingleStatusLoadingDelegate(Context context) {
        super(context);
    }

    @Override
    protected SingleStatusLoadingImpl createStatusLoad() {
        return new SingleStatusLoadingImpl(getMJContext());
    }
}

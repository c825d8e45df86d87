/*
 * Supplies the base status view delegate with a MultipleStatusLayoutImpl, which is built with a
 * null argument rather than the delegate's context.
 */
package com.dradenix.mjweather.common;

import android.content.Context;

import com.dradenix.mjweather.me.MultipleStatusLayoutImpl;
import com.dradenix.mvpframe.delegate.AbsStatusViewDelegate;

public class MultipleStatusViewDelegate extends AbsStatusViewDelegate<MultipleStatusLayoutImpl> {

    public MultipleStatusViewDelegate(Context context) {
        super(context);
    }

    @Override
    protected MultipleStatusLayoutImpl createStatusLoad() {
        return new MultipleStatusLayoutImpl(null);
    }
}

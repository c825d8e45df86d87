/*
 * Two-ad builder for the icon style, which shows the divider line between the two ads.
 */
package com.dradenix.mjad.common.view.multi.builder;

import android.content.Context;
import android.view.View;

import com.dradenix.mjad.common.view.multi.interfaces.IMultiVisibilityObserver;

public class DoubleIconAdViewBuilder extends AbsDoubleAdViewBuilder {


    public DoubleIconAdViewBuilder(Context context) {
        super(context);
    }

    @Override
    public void bindViews(View rootView, IMultiVisibilityObserver observer) {
        super.bindViews(rootView, observer);
        // The divider exists only after super.bindViews has looked it up, so this step has to come
        // after that call.
        if (dividerLine != null) {
            dividerLine.setVisibility(View.VISIBLE);
        }
    }


}

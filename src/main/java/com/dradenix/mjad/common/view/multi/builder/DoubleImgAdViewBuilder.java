/*
 * Two-ad builder for the image style, which hides the divider line between the two ads.
 */
package com.dradenix.mjad.common.view.multi.builder;

import android.content.Context;
import android.view.View;

import com.dradenix.mjad.common.view.multi.interfaces.IMultiVisibilityObserver;

public class DoubleImgAdViewBuilder extends AbsDoubleAdViewBuilder {

    public DoubleImgAdViewBuilder(Context context) {
        super(context);
    }

    @Override
    public void bindViews(View rootView, IMultiVisibilityObserver observer) {
        super.bindViews(rootView, observer);
        // The divider exists only after super.bindViews has looked it up, so hiding it has to come
        // after that call.
        if (dividerLine != null) {
            dividerLine.setVisibility(View.GONE);
        }
    }


}

/*
 * A LinearLayout subclass that adds no behaviour; its two constructors pass the attributes
 * straight through so the class can be declared in layout XML.
 */
package com.dradenix.mjweather.ipc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScrollMakerLinearLayout extends LinearLayout {

    public ScrollMakerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollMakerLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}

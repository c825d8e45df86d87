/*
 * Larger tag variant: after the base constructor inflates the layout, it raises the logo height to
 * 10dp and the tag text to 11. Both values are read at refresh.
 */
package com.dradenix.mjad.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 广告标签尺寸较大的AdTagView
 */
public class AdTagViewResize extends AdTagView {
    public AdTagViewResize(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public AdTagViewResize(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        logoSize=10;
        tagTextSize=11;
    }
}

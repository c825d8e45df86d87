/*
 * Declares the weather page's bottom ad view, a CommonAdView subclass that adds nothing beyond two
 * constructors passing straight to the superclass.
 */
package com.dradenix.mjad.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * @Description 天气页面底部广告
 */
public class WeatherBottomAdView extends CommonAdView {


    /**
     * There is no single-argument constructor, so callers must pass an AttributeSet argument.
     */
    public WeatherBottomAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherBottomAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

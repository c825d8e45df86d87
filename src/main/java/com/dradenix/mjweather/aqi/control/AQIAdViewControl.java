/*
 * Wraps a single ad view, built in code, in the view-control interface, so the layout id is 0 and
 * the create and bind callbacks do nothing. createView builds the view at most once and returns
 * the same instance afterwards. getView returns null until createView has run.
 */
package com.dradenix.mjweather.aqi.control;

import android.content.Context;
import android.view.View;

import com.dradenix.mjad.common.view.AqiMiddleAdView;
import com.dradenix.viewcontrol.MJViewControl;

/**
 * Controller AQI页广告
 */

public class AQIAdViewControl extends MJViewControl<Object> {
    private AqiMiddleAdView adView;

    public AQIAdViewControl(Context context) {
        super(context);
    }

    @Override
    protected int getResLayoutId() {
        return 0;
    }

    @Override
    protected void onCreatedView(View inflate) {

    }

    @Override
    protected void onBindViewData(Object data) {


    }

    @Override
    public AqiMiddleAdView createView() {
        if (adView == null) {
            adView = new AqiMiddleAdView(getContext());
        }
        return adView;
    }

    @Override
    public AqiMiddleAdView getView() {
        return adView;
    }
}

/*
 * Records splash ad shows and clicks through the inherited click-data control, and sends a splash
 * material stat for each: true marks a show, false a click.
 */
package com.dradenix.mjad.splash.control;

import android.content.Context;

import com.dradenix.mjad.base.AdClickDataControl;
import com.dradenix.mjad.splash.data.AdSplashVideo;
import com.dradenix.mjad.statistics.AdMaterialStat;

public class SplashAdControl extends AdClickDataControl<AdSplashVideo> {
    public SplashAdControl(Context context) {
        super(context);
    }

    @Override
    public void recordShow() {
        if(isNeedRecordShow) {
            // Cleared first so later calls on this control skip recording.
            isNeedRecordShow = false;
            super.recordShow();
            new AdMaterialStat().sendSplashAdStat(true, getAdInfo());
        }
    }

    @Override
    public void recordClick() {
        super.recordClick();
        new AdMaterialStat().sendSplashAdStat(false, getAdInfo());
    }
}

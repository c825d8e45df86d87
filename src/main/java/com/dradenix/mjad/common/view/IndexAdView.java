/*
 * Shows a home-page ad for a city and ad position: with no position it hides itself, otherwise it
 * keeps the position, creates its style control on first use and asks it to load for the city.
 */
package com.dradenix.mjad.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.control.CommonAdStyleViewControl;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;

public class IndexAdView extends CommonAdView {

    public IndexAdView(Context context) {
        super(context);
    }

    public IndexAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showAd(int cityId, AdCommonInterface.AdPosition position, AbsCommonViewVisibleListenerImpl listener) {
        // A missing position or context hides the view instead of loading, and the stored position
        // is then left unchanged.
        if (position == null || context == null) {
            setVisibility(GONE);
            return;
        }
        // Stored even when the control already exists, so each call loads for the latest position
        // given.
        this.position = position;
        // Built once, so the listener argument only takes effect on the call that creates the
        // control.
        if (adControl == null) {
            adControl = new CommonAdStyleViewControl(context);
            adControl.setOnAdViewVisibleListener(this);
            if (listener != null) {
                adControl.setOnAdViewVisibleListener(listener);
            }
        }
        adControl.loadAd(cityId, -1, this.position);
    }
}

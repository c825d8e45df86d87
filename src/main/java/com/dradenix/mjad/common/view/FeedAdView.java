/*
 * Shows a feed ad from an AdCommon already in hand: with no ad it hides itself, otherwise it
 * creates its style control once and asks it to load that ad for the page tag.
 */
package com.dradenix.mjad.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradenix.mjad.common.control.CommonAdStyleViewControl;
import com.dradenix.mjad.common.data.AdCommon;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;

public class FeedAdView extends CommonAdView {

    public FeedAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void showAd(AdCommon adCommon, AbsCommonViewVisibleListenerImpl listener, String pageTag) {
        // With no ad or no context there is nothing to load, so the view is set GONE and drops out
        // of the layout.
        if (adCommon == null || context == null) {
            setVisibility(GONE);
            return;
        }

        // The control is created on the first call only, so a listener passed to any later call is
        // never registered.
        if (adControl == null) {
            adControl = new CommonAdStyleViewControl(context);
            adControl.setOnAdViewVisibleListener(this);
            if (listener != null) {
                adControl.setOnAdViewVisibleListener(listener);
            }
        }
        // The reset-intent handler and the load run on every call, including calls that reuse the
        // existing control.
        adControl.setIResetIntentParams(this);
        adControl.loadAd(adCommon, pageTag);
    }

}

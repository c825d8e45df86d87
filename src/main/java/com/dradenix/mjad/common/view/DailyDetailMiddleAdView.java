/*
 * Specialises the common ad view for the lower daily-details slot, with a single load entry point.
 */
package com.dradenix.mjad.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;

public class DailyDetailMiddleAdView extends CommonAdView {

    public DailyDetailMiddleAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DailyDetailMiddleAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 加载广告
     */
    public  void loadLowerDailyDetailAd(AbsCommonViewVisibleListenerImpl builder) {
        // Passes the fixed lower daily-details position and the caller's listener to the inherited
        // showAdWithListener.
        showAdWithListener(AdCommonInterface.AdPosition.POS_LOWER_DAILY_DETAILS, builder);
    }
}

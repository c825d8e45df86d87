/*
 * Ad view placed below the city selection list; both constructors take attributes, so it is
 * created only from a layout. Its visible listener is registered by bindTopOffset, not by a
 * constructor, so that method must be called before any visibility check runs. On a visible
 * callback the view is shown when topOffset plus the ad height fits within the maximum screen
 * side, and hidden otherwise.
 */
package com.dradenix.mjad.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dradenix.launchserver.AdCommonInterface;
import com.dradenix.mjad.common.listener.AbsCommonViewVisibleListenerImpl;
import com.dradenix.mjad.enumdata.MojiAdGoneType;
import com.dradenix.tool.DeviceTool;

public class CityMangerAdView extends CommonAdView {

    /**
     * Offset passed to bindTopOffset; it is read again each time the listener fires.
     */
    private int topOffset;

    public CityMangerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bindTopOffset(int topOffset){
        this.topOffset = topOffset;
        super.setVisibleListener(AdCommonInterface.AdPosition.POS_BELOW_CITY_SELECTION, new AbsCommonViewVisibleListenerImpl(this){
            @Override
            public void onVisible() {
                // Example: an offset of 1500 and an ad height of 300 give 1800, which is under a
                // 1920 side, so the ad shows. An offset of 1700 gives 2000 and hides it. A sum
                // equal to the side also counts as not fitting.
                if(CityMangerAdView.this.topOffset+CityMangerAdView.this.adHeight < DeviceTool.getMaxScreenSide()) {
                    CityMangerAdView.this.setVisibility(VISIBLE);
                    CityMangerAdView.this.refreshShowState(true, true);
                } else {
                    CityMangerAdView.this.setVisibility(GONE);
                    CityMangerAdView.this.refreshShowState(false, true);
                }
            }

            @Override
            public void onGone(MojiAdGoneType goneType) {

            }
        });
    }

    /**
     * Loads the ad below the city list again for the city.
     */
    public void updateAd(int cityId) {
        refreshAd(cityId, null);
    }

    public CityMangerAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/*
 * Row holder for feed lists that can ask its control to recompute its layout.
 */
package com.dradenix.mjweather.weather.viewholder;

import com.dradenix.mjweather.weather.control.FeedsListViewControl;
import com.dradenix.mjweather.weather.control.FeedsSingleChannelControl;

public class FeedsListViewHolder extends BaseWeatherViewHolder {
    public void refreshLayout() {
        // Dispatches on the control's runtime type; a control of any other type is left untouched.
        if (control instanceof FeedsListViewControl) {
            ((FeedsListViewControl) control).updateLayout();
        }else if(control instanceof FeedsSingleChannelControl){
            ((FeedsSingleChannelControl) control).updateLayout();

        }
    }

    protected FeedsListViewHolder() {
        super(null);
    }

    public FeedsListViewHolder(FeedsListViewControl control) {
        super(control);
    }
}

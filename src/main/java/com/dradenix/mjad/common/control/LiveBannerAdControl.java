/*
 * Inherits all ad view behaviour unchanged and adds only a public isAvailable flag.
 */
package com.dradenix.mjad.common.control;

import android.content.Context;

public class LiveBannerAdControl extends CommonAdStyleViewControl {
    public boolean isAvailable;

    public LiveBannerAdControl(Context context) {
        super(context);
    }
}

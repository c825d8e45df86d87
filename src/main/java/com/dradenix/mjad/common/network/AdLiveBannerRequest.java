/*
 * The city id is passed to the base constructor in the slot the other requests use for the request
 * scene.
 */
package com.dradenix.mjad.common.network;

import android.content.Context;

import com.dradenix.launchserver.AdCommonInterface;

/**
 * A banner or icon ad of the live-view pages, for a city.
 */
public class AdLiveBannerRequest extends MjAdCommonRequest {

    public AdLiveBannerRequest(int cityId, Context context, AdCommonInterface.AdPosition position) {
        super(cityId, context, position);
    }
}

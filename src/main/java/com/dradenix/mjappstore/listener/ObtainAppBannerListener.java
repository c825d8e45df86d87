/*
 * Callback for a banner list request. The default onBannersLoaded and onBannersFailed only forward
 * to onSuccess and onFailure, so an implementer writes just those two.
 */
package com.dradenix.mjappstore.listener;

import com.dradenix.http.appmoji001.data.TopBannerResult;

import java.util.List;

/**
 * The answer of a banner list request.
 */
public interface ObtainAppBannerListener {

    void onSuccess(List<TopBannerResult.TopBannerInfo> banners);

    void onFailure(Exception e);

    default void onBannersLoaded(List<TopBannerResult.TopBannerInfo> banners) {
        onSuccess(banners);
    }

    default void onBannersFailed(Exception e) {
        onFailure(e);
    }
}

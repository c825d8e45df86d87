/*
 * Requests the live-view pictures near a position, sending only lon and lat; the answer is
 * SakuraLiveResp.
 */
package com.dradenix.http.sakura;

import com.dradenix.http.sakura.entity.SakuraLiveResp;

/**
 * Live-view pictures taken near a spot.
 */
public class SakuraLiveViewRequest extends SakuraBaseRequest<SakuraLiveResp> {
    public SakuraLiveViewRequest(double lon, double lat) {
        super("live_view");
        addKeyValue("lon", lon);
        addKeyValue("lat", lat);
    }
}

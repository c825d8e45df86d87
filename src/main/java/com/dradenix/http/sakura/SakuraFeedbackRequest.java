/*
 * Sends the bloom state a user reports for a spot, together with the user's position, city and
 * tab; the answer carries only the base response fields.
 */
package com.dradenix.http.sakura;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * The bloom state (1-5) a user sees at a spot.
 */
public class SakuraFeedbackRequest extends SakuraBaseRequest<MJBaseRespRc> {
    public SakuraFeedbackRequest(Long poiId, int state, double lon, double lat, int cityId, int tabCode) {
        super("feedback");
        // The poiId argument goes out under the spot_id key.
        addKeyValue("spot_id", poiId);
        addKeyValue("state", state);
        addKeyValue("lon", lon);
        addKeyValue("lat", lat);
        addKeyValue("city_id", cityId);
        addKeyValue("tab_code", tabCode);
    }
}

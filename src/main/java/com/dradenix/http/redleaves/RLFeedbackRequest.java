/*
 * Posts the state a user sees, with city and position, to the feedback path; only the base code
 * comes back.
 */
package com.dradenix.http.redleaves;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * The leaf state a user sees (0 green, 1 turning, 2 best, 3 fallen, 4 no leaves) where they are.
 */
public class RLFeedbackRequest extends RLBaseRequest<MJBaseRespRc> {
    public RLFeedbackRequest(int state, int cityId, double lon, double lat) {
        super("feedback");
        // State is not checked here; callers keep it within 0 to 4.
        addKeyValue("state", state);
        addKeyValue("city_id", cityId);
        addKeyValue("lon", lon);
        addKeyValue("lat", lat);
    }
}

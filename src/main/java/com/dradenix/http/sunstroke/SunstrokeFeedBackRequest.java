/*
 * Posts one feedback answer: city_id and feed_id as longs, plus the group type and the chosen
 * position, and expects only the base response.
 */
package com.dradenix.http.sunstroke;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * How a user feels about today's level: city, group type, the chosen answer and the feedback item.
 */
public class SunstrokeFeedBackRequest extends SunstrokeBaseRequest<MJBaseRespRc> {
    public SunstrokeFeedBackRequest(long cityId, int type, int position, long feedId) {
        super("feedback");
        addKeyValue("city_id", cityId);
        addKeyValue("type", type);
        addKeyValue("position", position);
        addKeyValue("feed_id", feedId);
    }
}

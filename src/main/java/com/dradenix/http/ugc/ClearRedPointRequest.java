/*
 * Sends the sns id, and redPointId under the key type, with putParam and expects only the base
 * response; redPointId picks which red point is cleared.
 */
package com.dradenix.http.ugc;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Tells the server that the red point of one id has been read, so that it counts only newer items.
 */
public class ClearRedPointRequest extends MJToEntityRequest<MJBaseRespRc> {

    public ClearRedPointRequest(String snsId, int redPointId) {
        super("https://ugc.api.weather.example/sns/json/redpoint/clear");
        putParam("sns_id", snsId);
        putParam("type", redPointId);
    }
}

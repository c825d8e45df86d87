/*
 * Sends a single like for a picture by its long id; activity_id is always included in the request.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.ClickPraiseResult;

/**
 * Likes a picture, within a promotion when activityId is not 0.
 */
public class ClickPraiseRequest extends BaseNewLiveRequest<ClickPraiseResult> {

    public ClickPraiseRequest(long pictureId, long activityId) {
        super("forum/picture/json/praise");
        addKeyValue("picture_id", pictureId);
        addKeyValue("activity_id", activityId);
    }
}

/*
 * Fetches a promotion by id together with a type value sent unchanged; PromotionWinListRequest
 * fetches its full award list.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.PromotionDetailResult;

/**
 * A promotion with its rules and its awarded pictures.
 */
public class PromotionDetailRequest extends BaseNewLiveRequest<PromotionDetailResult> {

    public PromotionDetailRequest(long activityId, int type) {
        super("forum/activity/json/activity_detail");
        addKeyValue("activity_id", activityId);
        addKeyValue("type", type);
    }
}

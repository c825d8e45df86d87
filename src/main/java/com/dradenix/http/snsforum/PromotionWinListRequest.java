/*
 * Fetches the whole award list of one promotion in one call, with no paging keys.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.PromotionWinListResult;

/**
 * Every awarded picture of a promotion, where its detail holds only the first few.
 */
public class PromotionWinListRequest extends BaseNewLiveRequest<PromotionWinListResult> {

    public PromotionWinListRequest(long activityId) {
        super("forum/activity/json/award_picture_list");
        addKeyValue("activity_id", activityId);
    }
}

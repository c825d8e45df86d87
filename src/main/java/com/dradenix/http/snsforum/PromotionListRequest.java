/*
 * Pages the promotion list with only a cursor, so no page length is sent.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.PromotionListResult;

/**
 * The promotions of the live view, newest first, a page from the cursor.
 */
public class PromotionListRequest extends BaseNewLiveRequest<PromotionListResult> {

    public PromotionListRequest(String pageCursor) {
        super("forum/activity/json/activity_list");
        addKeyValue("page_cursor", pageCursor);
    }
}

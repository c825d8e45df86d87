/*
 * Pages a promotion's hot pictures; the generic id is sent as activity_id, matching
 * PromotionDetailRequest.
 */
package com.dradenix.http.snsforum;


/**
 * Hot pictures of a promotion.
 */
public class PromotionHotPictureRequest extends AbsWaterFallPictureRequest {

    public PromotionHotPictureRequest(long id, int pageIndex, int pageSize, String pageCursor) {
        super("forum/activity/json/hot_picture_list");
        addKeyValue("activity_id", id);
        addKeyValue("page_past", pageIndex);
        addKeyValue("page_length", pageSize);
        addKeyValue("page_cursor", pageCursor);
    }
}

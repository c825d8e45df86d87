/*
 * Pages a promotion's newest pictures; only the path differs from PromotionHotPictureRequest, so
 * both parse into WaterFallPictureResult.
 */
package com.dradenix.http.snsforum;


/**
 * Newest pictures of a promotion.
 */
public class PromotionNewPictureRequest extends AbsWaterFallPictureRequest {

    public PromotionNewPictureRequest(long id, int pageIndex, int pageSize, String pageCursor) {
        super("forum/activity/json/new_picture_list");
        addKeyValue("activity_id", id);
        addKeyValue("page_past", pageIndex);
        addKeyValue("page_length", pageSize);
        addKeyValue("page_cursor", pageCursor);
    }
}

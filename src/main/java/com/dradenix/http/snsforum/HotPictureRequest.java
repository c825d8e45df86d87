/*
 * Pages a user's hot pictures by index, length and cursor, with snsId choosing the user.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.HotPictureResult;

/**
 * A user's pictures that became hot; 0 is the signed-in user.
 */
public class HotPictureRequest extends BaseNewLiveRequest<HotPictureResult> {

    /**
     * Unlike InformationRequest, the user id comes last in the argument list, after the paging
     * values.
     */
    public HotPictureRequest(int pageIndex, int pageLength, String pageCursor, long snsId) {
        super("user/personal/json/hot_picture_list");
        addKeyValue("page_past", pageIndex);
        addKeyValue("page_length", pageLength);
        addKeyValue("page_cursor", pageCursor);
        addKeyValue("sns_id", snsId);
    }
}

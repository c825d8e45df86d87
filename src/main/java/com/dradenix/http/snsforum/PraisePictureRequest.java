/*
 * Pages a user's liked pictures with the same four keys and argument order as HotPictureRequest,
 * differing only in path and answer type.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.PraisePictureResult;

/**
 * A user's pictures others liked; 0 is the signed-in user.
 */
public class PraisePictureRequest extends BaseNewLiveRequest<PraisePictureResult> {

    public PraisePictureRequest(int pageIndex, int pageLength, String pageCursor, long snsId) {
        super("user/personal/json/praise_picture_list");
        addKeyValue("page_past", pageIndex);
        addKeyValue("page_length", pageLength);
        addKeyValue("page_cursor", pageCursor);
        addKeyValue("sns_id", snsId);
    }
}

/*
 * Lists one month of a user's pictures in pages; the month string is sent as given, so its format
 * is up to the caller.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.UserPhotoListResult;

/**
 * One month's pictures of a user.
 */
public class CurrentMothPictureRequest extends BaseNewLiveRequest<UserPhotoListResult> {

    public CurrentMothPictureRequest(String month, long userId, int pageIndex, int pageSize, String pageCursor) {
        super("user/personal/json/month_picture_list");
        addKeyValue("month", month);
        // userId is sent as sns_id, the key the other user requests use.
        addKeyValue("sns_id", userId);
        addKeyValue("page_past", pageIndex);
        addKeyValue("page_length", pageSize);
        addKeyValue("page_cursor", pageCursor);
    }
}

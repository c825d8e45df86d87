/*
 * Adds a comment to a feed via card/comment/add, with picture URL and size sent in every case.
 */
package com.dradenix.http.fdsapi;

import android.text.TextUtils;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * 新增动态评论
 *
 */
public class FeedCommentAddRequest extends FdsApiBaseRequest<MJBaseRespRc> {

    public FeedCommentAddRequest(long feedId, long commentId, String comment, String picUrl, int picWidth, int picHeight, int cityId, String cityName) {
        super("card/comment/add");
        addKeyValue("feed_id", feedId);
        addKeyValue("comment", comment);
        addKeyValue("pic_url", picUrl);
        addKeyValue("pic_width", picWidth);
        addKeyValue("pic_height", picHeight);
        // Only a positive commentId is sent, so 0 or any negative value leaves comment_id out.
        if (commentId > 0) {
            addKeyValue("comment_id", commentId);
        }
        // Only -1 drops city_id, so 0 is still sent; city_name is dropped independently when the
        // name is null or empty.
        if (cityId != -1) {
            addKeyValue("city_id", cityId);
        }
        if (!TextUtils.isEmpty(cityName)) {
            addKeyValue("city_name", cityName);
        }
    }
}

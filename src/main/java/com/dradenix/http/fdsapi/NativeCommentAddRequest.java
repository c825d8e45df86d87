/*
 * Adds a comment, with picture URL and size, against an H5 page URL via comment/add.
 */
package com.dradenix.http.fdsapi;

import android.text.TextUtils;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * 新增评论
 */

public class NativeCommentAddRequest extends FdsApiBaseRequest<MJBaseRespRc> {
    public NativeCommentAddRequest(String hrefUrl, long commentId, String comment, String picUrl, int picWidth, int picHeight, int cityId, String cityName) {
        super("comment/add");
        addKeyValue("h5_url", hrefUrl);
        // Unlike the feed variant, comment_id is sent in every case, even 0; city_id is skipped
        // only for -1, and city_name when null or empty.
        addKeyValue("comment_id", commentId);
        addKeyValue("comment", comment);
        addKeyValue("pic_url", picUrl);
        addKeyValue("pic_width", picWidth);
        addKeyValue("pic_height", picHeight);
        if (cityId != -1) {
            addKeyValue("city_id", cityId);
        }
        if (!TextUtils.isEmpty(cityName)) {
            addKeyValue("city_name", cityName);
        }
    }
}

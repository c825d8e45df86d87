/*
 * Posts a comment or a reply on a picture named by a string id, unlike the dynamic requests, which
 * use long ids.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.PictureAddCommentResult;

/**
 * Adds a comment, or a reply to one, to a picture, with the place it is written from.
 */
public class AddPictureCommentRequest extends BaseNewLiveRequest<PictureAddCommentResult> {

    public AddPictureCommentRequest(String pictureId, long commentId, long replyId, String content, double latitude, double longitude) {
        super("forum/comment/json/add_comment");
        addKeyValue("picture_id", pictureId);
        addKeyValue("comment_id", commentId);
        addKeyValue("reply_id", replyId);
        addKeyValue("content", content);
        // The writer's position goes under the latitude and longitude keys, not the lat and lon
        // keys the snow requests use.
        addKeyValue("latitude", latitude);
        addKeyValue("longitude", longitude);
    }
}

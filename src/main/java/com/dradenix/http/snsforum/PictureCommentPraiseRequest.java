/*
 * Likes a picture comment; the picture id is a long here, while the comment list takes a string
 * id.
 */
package com.dradenix.http.snsforum;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Likes a comment of a picture.
 */
public class PictureCommentPraiseRequest extends BaseNewLiveRequest<MJBaseRespRc> {

    public PictureCommentPraiseRequest(long pictureId, long commentId) {
        super("forum/comment/json/praise");
        addKeyValue("picture_id", pictureId);
        addKeyValue("comment_id", commentId);
    }
}

/*
 * Deletes a picture comment or reply; the picture is named by a string id, as in
 * AddPictureCommentRequest, and both comment ids are longs.
 */
package com.dradenix.http.snsforum;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Deletes a comment, or a reply, of a picture.
 */
public class DeletePictureCommentRequest extends BaseNewLiveRequest<MJBaseRespRc> {

    public DeletePictureCommentRequest(String pictureId, long commentId, long replyId) {
        super("forum/comment/json/delete_comment");
        addKeyValue("picture_id", pictureId);
        addKeyValue("comment_id", commentId);
        addKeyValue("reply_id", replyId);
    }
}

/*
 * Response holding either the added picture comment or the added reply, each under its own field.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.requestcore.entity.MJBaseRespRc;

public class PictureAddCommentResult extends MJBaseRespRc {

    public PictureComment add_picture_comment_bean;
    public PictureReplyComment add_picture_comment_reply_bean;
}

/*
 * Lets the comment lists treat comments of different sources alike; getReplyCommentList returns
 * replies typed as R, and the expand flag is the only value with a setter.
 */
package com.dradenix.http.snsforum;

import java.util.List;

/**
 * A comment, or a reply to one, as the comment lists and the comment input show it. R is the
 * type of its replies.
 */
public interface ILiveViewComment<R> {
    long getCommentId();

    String getNick();

    String getLocation();

    String getComment();

    List<R> getReplyCommentList();

    long getSnsId();

    String getFace();

    long getCreateTime();

    /**
     * getExpandMoreComment reads back what setExpandMoreComment stores.
     */
    boolean getExpandMoreComment();

    void setExpandMoreComment(boolean expand);

    int getOfficialType();

    long getReplyCommentId();

    long getReplyedCommentId();

    String getReplyedNick();

    long getToSnsId();

    int getCommentPtaiseNum();

    boolean getCommentPraised();
}

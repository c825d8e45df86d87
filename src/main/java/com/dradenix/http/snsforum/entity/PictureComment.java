/*
 * Holds one top-level comment on a picture with its nested replies, and serves its snake_case
 * fields through the getters LiveViewCommentImpl declares so shared comment views can show it. It
 * is Serializable, so every field, including the reply list, goes with the object when it is
 * serialized. Besides server data it carries view-side flags: whether the reply list is expanded,
 * whether the comment has been recorded, whether it is an ad, and an insert index.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.http.snsforum.LiveViewCommentImpl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The type argument ties getReplyCommentList to PictureReplyComment items.
 */
public class PictureComment extends LiveViewCommentImpl<PictureReplyComment> implements Serializable {
    public String comment;
    public long comment_id;
    public long sns_id;
    public String nick;
    public String location;
    public long create_time;
    public String face;
    public String sign;
    public String offical_title;
    public int offical_type;
    public boolean is_praise;
    public int praise_num;
    /**
     * getReplyCommentList hands out this same list object, so changes made through it alter this
     * comment's replies; it stays null until assigned.
     */
    public ArrayList<PictureReplyComment> reply_comment_list;
    /**
     * Only the overridden getExpandMoreComment and setExpandMoreComment read or write this flag.
     */
    public boolean expandMoreComment;
    private boolean hasRecorded;

    private int insertIndex;

    private boolean isAd;

    public boolean isAd() {
        return isAd;
    }

    public void setAd(boolean ad) {
        isAd = ad;
    }

    public int getInsertIndex() {
        return insertIndex;
    }

    public void setInsertIndex(int index) {
        insertIndex = index;
    }

    @Override
    public String getComment() {
        return comment;
    }

    @Override
    public long getCommentId() {
        return comment_id;
    }

    @Override
    public long getSnsId() {
        return sns_id;
    }

    @Override
    public String getNick() {
        return nick;
    }

    @Override
    public String getLocation() {
        return location;
    }

    @Override
    public long getCreateTime() {
        return create_time;
    }

    @Override
    public String getFace() {
        return face;
    }

    @Override
    public int getOfficialType() {
        return offical_type;
    }


    @Override
    public boolean getCommentPraised() {
        return is_praise;
    }

    @Override
    public int getCommentPtaiseNum() {
        return praise_num;
    }

    @Override
    public List<PictureReplyComment> getReplyCommentList() {
        return reply_comment_list;
    }

    @Override
    public boolean getExpandMoreComment() {
        return expandMoreComment;
    }

    @Override
    public void setExpandMoreComment(boolean isExpand) {
        expandMoreComment = isExpand;
    }

    public boolean isHasRecorded() {
        return hasRecorded;
    }

    public void setHasRecorded(boolean hasRecorded) {
        this.hasRecorded = hasRecorded;
    }

    /**
     * These four reply-only getters return 0L or null, because a top-level comment carries no
     * reply id, replied-to comment, replied-to nick or target user.
     */
    @Override
    public long getReplyCommentId() {
        return 0L;
    }

    @Override
    public long getReplyedCommentId() {
        return 0L;
    }

    @Override
    public String getReplyedNick() {
        return null;
    }

    @Override
    public long getToSnsId() {
        return 0L;
    }

}

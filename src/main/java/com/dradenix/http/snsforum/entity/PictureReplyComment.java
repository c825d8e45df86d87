/*
 * Holds a reply under a picture comment and fits it to LiveViewCommentImpl, so the same comment
 * views can show it; it also records reply_id, to_sns_id and to_nick. A reply is a leaf: it
 * reports no nested reply list and cannot be expanded. It is Serializable so it can travel inside
 * a serialized PictureComment's reply list.
 */
package com.dradenix.http.snsforum.entity;

import com.dradenix.http.snsforum.LiveViewCommentImpl;

import java.io.Serializable;
import java.util.List;

/**
 * Extends the raw LiveViewCommentImpl, so getReplyCommentList returns an untyped List.
 */
public class PictureReplyComment extends LiveViewCommentImpl implements Serializable {
    public long id;
    public String comment;
    public long comment_id;
    public long reply_id;
    public long create_time;
    public long sns_id;
    public String nick;
    public String location;
    public String face;
    public String sign;
    public String offical_title;
    public int offical_type;
    public long to_sns_id;
    public String to_nick;

    @Override
    public long getReplyCommentId() {
        // The reply's own id is the id field, kept apart from comment_id, which getCommentId
        // returns.
        return id;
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


    /**
     * These three make the reply a leaf: expansion is always false, the reply list is null, and
     * setExpandMoreComment ignores its argument, so callers must cope with a null list.
     */
    @Override
    public boolean getExpandMoreComment() {
        return false;
    }

    @Override
    public List getReplyCommentList() {
        return null;
    }

    @Override
    public void setExpandMoreComment(boolean isExpand) {

    }

    /**
     * These getters expose reply_id, to_nick and to_sns_id, while PictureComment answers the same
     * getters with 0 or null.
     */
    @Override
    public long getReplyedCommentId() {
        return reply_id;
    }

    @Override
    public String getReplyedNick() {
        return to_nick;
    }

    @Override
    public long getToSnsId() {
        return to_sns_id;
    }
}

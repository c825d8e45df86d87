/*
 * Carries one change to a friend's dynamic's comments: the comment itself, whether it was added or
 * deleted, and whether a top-level comment was added or deleted.
 */
package com.dradenix.newliveview.dynamic;

import com.dradenix.http.snsforum.entity.DynamicComment;

/**
 * A comment of a friend's dynamic was added (isAdd) or deleted. isAddFirstLevel: a top-level
 * comment was added; isDeleteFirstLevel: a top-level comment was deleted.
 */
public class EventDynamicComment {
    public boolean isAdd;
    public DynamicComment comment;
    public boolean isAddFirstLevel;
    public boolean isDeleteFirstLevel;

    public EventDynamicComment(boolean isAdd, DynamicComment comment, boolean isAddFirstLevel, boolean isDeleteFirstLevel) {
        this.isAdd = isAdd;
        this.comment = comment;
        this.isAddFirstLevel = isAddFirstLevel;
        this.isDeleteFirstLevel = isDeleteFirstLevel;
    }
}

/*
 * Holds a comment id and its position in a list as two public, mutable fields.
 */
package com.dradenix.newliveview.subject;

public class EventSubjectComment {
    public long commentId;
    public int position;

    public EventSubjectComment(long commentId, int position) {
        this.commentId = commentId;
        this.position = position;
    }
}

/*
 * Holds the id of one picture in a single public, mutable field.
 */
package com.dradenix.newliveview.subject;

public class EventSubjectPraise {
    public long pictureId;

    public EventSubjectPraise(long pictureId) {
        this.pictureId = pictureId;
    }
}

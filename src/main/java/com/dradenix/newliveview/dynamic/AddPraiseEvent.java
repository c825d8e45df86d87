/*
 * Wraps one praise identifier as a long, set by the constructor.
 */
package com.dradenix.newliveview.dynamic;

public class AddPraiseEvent {

    public long praiseId;

    public AddPraiseEvent(long praiseId) {
        this.praiseId = praiseId;
    }
}

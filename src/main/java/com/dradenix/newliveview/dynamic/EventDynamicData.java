/*
 * Plain holder pairing a timestamp and count with a list of DynamicComment, all public and set
 * once by the constructor.
 */
package com.dradenix.newliveview.dynamic;

import com.dradenix.http.snsforum.entity.DynamicComment;

import java.util.ArrayList;

public class EventDynamicData {
    public long timestamp;
    public int count;
    public ArrayList<DynamicComment> comments;

    public EventDynamicData(long timestamp, int count, ArrayList<DynamicComment> comments){
        this.timestamp = timestamp;
        this.count = count;
        this.comments = comments;
    }
}

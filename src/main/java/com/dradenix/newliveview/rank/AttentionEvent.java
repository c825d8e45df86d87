/*
 * Value object pairing a user id with a follow flag; PictureRankAdapter matches snsId against its
 * cached ranks.
 */
package com.dradenix.newliveview.rank;

/**
 * 用户关注状态变化
 */
public class AttentionEvent {
    public long snsId;
    public boolean concerned;

    public AttentionEvent(long sns_id, boolean is_concern) {
        this.snsId = sns_id;
        this.concerned = is_concern;
    }
}

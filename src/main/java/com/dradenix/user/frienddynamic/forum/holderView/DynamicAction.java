/*
 * Event posted on EventBus after a follow, topic praise or dynamic like, pairing the affected id
 * with a numeric actionType.
 */
package com.dradenix.user.frienddynamic.forum.holderView;

public class DynamicAction {

    public DynamicAction(String targetId, int actionType) {
        this.targetId = targetId;
        this.actionType = actionType;
    }


    public String targetId;
    public int actionType;
}

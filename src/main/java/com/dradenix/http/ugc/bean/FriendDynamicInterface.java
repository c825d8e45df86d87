/*
 * Declares only the enum that topic and live-view dynamic entries return from their getType
 * methods.
 */
package com.dradenix.http.ugc.bean;

public interface FriendDynamicInterface {

    public enum FRIEND_DYNAMIC_TYPE {
        LIVEVIEW, TOPIC
    }

}

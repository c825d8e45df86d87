/*
 * Sets only the friends' dynamic path and adds no keys; it shares its answer type with
 * PictureDynamicListRequest.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.PictureDynamicListResult;

/**
 * Pictures the user's friends posted; the list presenter adds the paging.
 */
public class FriendDynamicListRequest extends BaseNewLiveRequest<PictureDynamicListResult> {

    public FriendDynamicListRequest() {
        super("forum/dynamic/json/friend_dynamic_list");
    }
}

/*
 * Sets only the follow-list path and adds no keys; it shares PictureDynamicListResult with
 * FriendDynamicListRequest.
 */
package com.dradenix.http.snsforum;

import com.dradenix.http.snsforum.entity.PictureDynamicListResult;

/**
 * Pictures the people the user follows posted; the list presenter adds the paging.
 */
public class PictureDynamicListRequest extends BaseNewLiveRequest<PictureDynamicListResult> {

    public PictureDynamicListRequest() {
        super("forum/dynamic/json/attention_dynamic_list");
    }
}

/*
 * Fetches one subscription by its push id; its SubPush is what SnowCancelSubscribeRequest later
 * needs to switch the pushes off.
 */
package com.dradenix.http.snow;

import com.dradenix.http.snow.bean.SnowPushDetail;

/**
 * The subscribed place and whether its pushes are on.
 */
public class SnowSubscribeDetailRequest extends SnowBaseRequest<SnowPushDetail> {
    public SnowSubscribeDetailRequest(int cityId, int pushId) {
        super("push/detail");
        addKeyValue("city_id", cityId);
        addKeyValue("push_id", pushId);
    }
}

/*
 * Asks whether the device already has a snow subscription for a city; the is_sub_push field of
 * SnowPushInfo carries the answer.
 */
package com.dradenix.http.snow;

import com.dradenix.http.snow.bean.SnowPushInfo;

/**
 * Whether this device has a snow subscription, and the page that explains it.
 */
public class SnowIsSubscribeRequest extends SnowBaseRequest<SnowPushInfo> {
    public SnowIsSubscribeRequest(int cityId) {
        super("push/is_sub");
        addKeyValue("city_id", cityId);
    }
}

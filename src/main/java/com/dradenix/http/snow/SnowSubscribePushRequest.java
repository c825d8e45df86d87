/*
 * Sends a new snow subscription for a coordinate; unlike the other snow requests, it carries no
 * city id, only a type, the point and two strings.
 */
package com.dradenix.http.snow;

import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Subscribes (or switches on again) snow pushes for a place: title is the place's address,
 * content the device's push token.
 */
public class SnowSubscribePushRequest extends SnowBaseRequest<MJBaseRespRc> {
    /**
     * Latitude and longitude are sent as given, with no range check.
     */
    public SnowSubscribePushRequest(int type, double latitude, double longitude, String title, String content) {
        super("push/sub");
        addKeyValue("type", type);
        addKeyValue("lat", latitude);
        addKeyValue("lon", longitude);
        addKeyValue("title", title);
        addKeyValue("content", content);
    }
}

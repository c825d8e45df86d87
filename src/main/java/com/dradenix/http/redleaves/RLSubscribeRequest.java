/*
 * Posts one spot id to subscribe/add; the reply is RLSubscribeResult.
 */
package com.dradenix.http.redleaves;

import com.dradenix.http.redleaves.entity.RLSubscribeResult;

/**
 * Subscribes to a spot's leaf news.
 */
public class RLSubscribeRequest extends RLBaseRequest<RLSubscribeResult> {
    public RLSubscribeRequest(long attractionId) {
        super("subscribe/add");
        addKeyValue("attraction_id", attractionId);
    }
}

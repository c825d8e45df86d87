/*
 * Posts one spot id to subscribe/cancel, the reverse of RLSubscribeRequest.
 */
package com.dradenix.http.redleaves;

import com.dradenix.http.redleaves.entity.RLUnSubscribeResult;

/**
 * Cancels the subscription of a spot.
 */
public class RLUnSubscribeRequest extends RLBaseRequest<RLUnSubscribeResult> {
    public RLUnSubscribeRequest(long attractionId) {
        super("subscribe/cancel");
        addKeyValue("attraction_id", attractionId);
    }
}

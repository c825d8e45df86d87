/*
 * Adds no parameters; the subscribe/list path alone selects the list.
 */
package com.dradenix.http.redleaves;

import com.dradenix.http.redleaves.entity.RLGetSubscribeResult;

/**
 * The spots the user subscribes to.
 */
public class RLGetSubscribeRequest extends RLBaseRequest<RLGetSubscribeResult> {
    public RLGetSubscribeRequest() {
        super("subscribe/list");
    }
}

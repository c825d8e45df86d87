/*
 * Sends a praise action of the given type for a feed to card/praise/add, parsed as FeedPraise.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.http.fdsapi.entity.FeedPraise;

public class FeedPraiseRequest extends FdsApiBaseRequest<FeedPraise> {
    public FeedPraiseRequest(long feedId, int type) {
        super("card/praise/add");
        addKeyValue("feed_id", feedId);
        addKeyValue("type", type);
    }
}

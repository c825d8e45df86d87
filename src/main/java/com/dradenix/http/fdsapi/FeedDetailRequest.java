/*
 * Fetches one feed's details from card/detail, passing the rec_json string and source type
 * unchanged.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.http.fdsapi.entity.FeedDetails;

public class FeedDetailRequest extends FdsApiBaseRequest<FeedDetails> {

    public FeedDetailRequest(long feedId, String recJson, int fromType) {
        super("card/detail");
        addKeyValue("feed_id", feedId);
        addKeyValue("rec_json", recJson);
        addKeyValue("from_type", fromType);
    }
}

/*
 * Fetches subscription data from card/subscribe, passing the three int flags unchanged and parsing
 * the reply as FeedManagerSubscribe.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.http.fdsapi.entity.FeedManagerSubscribe;

public class GetSubscribeRequest extends FdsApiBaseRequest<FeedManagerSubscribe> {

    public GetSubscribeRequest(int onlyFeed, int isPoint, int fromType) {
        super("card/subscribe");
        addKeyValue("only_feed", onlyFeed);
        addKeyValue("is_point", isPoint);
        addKeyValue("from_type", fromType);
    }
}

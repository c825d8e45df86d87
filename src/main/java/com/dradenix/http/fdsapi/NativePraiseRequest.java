/*
 * Sends a praise action of the given type for an H5 page URL to comment/praise.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.http.fdsapi.entity.FeedPraise;

/**
 * 点赞
 *
 */
public class NativePraiseRequest extends FdsApiBaseRequest<FeedPraise> {
    public NativePraiseRequest(String hrefUrl, int type) {
        super("comment/praise");
        addKeyValue("h5_url", hrefUrl);
        addKeyValue("type", type);
    }
}

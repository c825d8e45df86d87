/*
 * Extends MJToStringRequest directly and passes a null URL from its protected constructor.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.requestcore.MJToStringRequest;

public class FeedMoreRequest extends MJToStringRequest {
    protected FeedMoreRequest() {
        super(null);
    }
}

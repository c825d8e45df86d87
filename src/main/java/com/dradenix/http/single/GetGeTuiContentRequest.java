/*
 * Fetches the URL the caller passes, unchanged, with a GET and no added parameters, and gives the
 * body back as text.
 */
package com.dradenix.http.single;

import com.dradenix.requestcore.MJToStringRequest;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

/**
 * Fetches the skin shop content a push message points at (a banner XML) from the URL it carries.
 */
public class GetGeTuiContentRequest extends MJToStringRequest {
    public GetGeTuiContentRequest(String url) {
        super(url);
    }

    @Override
    protected MJMethod method() {
        return new GET();
    }
}

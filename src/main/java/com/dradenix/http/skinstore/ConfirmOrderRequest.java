/*
 * Confirms an order through a path that already carries its query, sent as a GET.
 */
package com.dradenix.http.skinstore;

import com.dradenix.http.payload.PayloadBaseRequestV2;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

/**
 * Confirms an order; the path carries its query.
 */
public class ConfirmOrderRequest extends PayloadBaseRequestV2 {

    public ConfirmOrderRequest(String path) {
        // Strips one leading slash, as SkinStoreBaseRequest does, so "/a?b" and "a?b" give the
        // same request.
        super(path.startsWith("/") ? path.substring(1) : path);

    }

    @Override
    protected MJMethod method() {
        return new GET();
    }
}

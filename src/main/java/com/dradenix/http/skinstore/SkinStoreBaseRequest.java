/*
 * Base of the skin store requests: each subclass gives a path relative to the store host, and the
 * answer is raw text, fetched by GET.
 */
package com.dradenix.http.skinstore;

import com.dradenix.requestcore.MJToStringRequest;
import com.dradenix.requestcore.method.GET;
import com.dradenix.requestcore.method.MJMethod;

/**
 * Requests of the skin store: paths relative to its host, answered as text (xml or json).
 */
public abstract class SkinStoreBaseRequest extends MJToStringRequest {

    protected SkinStoreBaseRequest(String path) {
        // One leading slash is dropped, so "/skin/X" and "skin/X" give the same URL; a null path
        // throws NullPointerException here.
        super("https://skinstore.example/" + (path.startsWith("/") ? path.substring(1) : path));
    }

    @Override
    protected MJMethod method() {
        return new GET();
    }
}

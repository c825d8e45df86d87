/*
 * Every forum request builds its address through this constructor, so the host is written only
 * here.
 */
package com.dradenix.http.snsforum;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Base for the live-view forum endpoints (forum/..., user/...): the path, with or without its
 * leading slash, is joined onto the forum host. M is the response entity.
 */
public abstract class BaseNewLiveRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    protected BaseNewLiveRequest(String path) {
        // The slash is added only when it is missing: "forum/x" and "/forum/x" both end as the
        // host plus "/forum/x", and a null path throws.
        super("https://snsforum.api.weather.example" + (path.startsWith("/") ? "" : "/") + path);
    }
}

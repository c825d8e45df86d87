/*
 * Base of the typhoon requests; subclasses give only a path and keys, and the request method is
 * not overridden here.
 */
package com.dradenix.http.show;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * The typhoon requests: apiPath is appended to the show host's typhoon path.
 */
abstract class ShowBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    protected ShowBaseRequest(String apiPath) {
        super("https://show.api.dradenix.com/json/typhoon/" + apiPath);
    }
}

/*
 * Base for requests to the FDS host; the given path is appended to the base URL and the reply is
 * parsed into M.
 */
package com.dradenix.http.fdsapi;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public abstract class FdsApiBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {
    /**
     * @param url url
     */
    protected FdsApiBaseRequest(String url) {
        super("https://ffds.api.weather-app.example/" + url);
    }
}

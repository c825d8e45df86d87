/*
 * Base for requests to the CS host; the given path is appended to the base URL and the reply is
 * parsed into M.
 */
package com.dradenix.http.cs;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public abstract class CSBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M>
{
    protected CSBaseRequest(String path) {
        super("https://ccs.api.weather-app.example/" + path);
    }
}

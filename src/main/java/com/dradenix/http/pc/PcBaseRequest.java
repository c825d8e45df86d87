/*
 * Base for push-service requests: the constructor prepends one fixed host address to each sub-path
 * it is given.
 */
package com.dradenix.http.pc;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public abstract class PcBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {
    protected PcBaseRequest(String subUrl) {
        super("https://pc.weather.example/" + subUrl);
    }
}

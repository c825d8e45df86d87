package com.dradenix.http.lbs;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Package-private, abstract base for location requests. M is the response entity type.
 */
abstract class LBSBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    LBSBaseRequest(String apiPath) {
        super("https://lbs.weather-service.example/" + apiPath);
    }

    /**
     * Hook for the location requests before they are sent; nothing to do here.
     */
    public void prepare() {
    }

}

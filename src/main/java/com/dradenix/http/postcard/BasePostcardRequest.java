/*
 * Base for postcard-service requests; its constructor prepends one fixed host address to each
 * sub-path.
 */
package com.dradenix.http.postcard;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public class BasePostcardRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {
    public BasePostcardRequest(String subUrl) {
        super("https://pcd.api.weather.example/" + subUrl);
    }
}

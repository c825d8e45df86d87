/*
 * Base for card-service requests: each relative path is appended to one fixed HTTPS JSON prefix,
 * and responses are typed as M.
 */
package com.dradenix.http.card;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public class CardBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {
    public CardBaseRequest(String relativeUrl) {
        super("https://wcard.api.weather.example/json/" + relativeUrl);
    }
}

/*
 * Base for allergy article requests; the given path is appended to a fixed base URL.
 */
package com.dradenix.http.allergy;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

public class AllergyArticleBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    public AllergyArticleBaseRequest(String path) {
        super("https://idx.api.weather.example/" + path);
    }
}

/*
 * Package-private base for allergy requests; each subclass's path is appended to a fixed allergy
 * JSON URL.
 */
package com.dradenix.http.allergy;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * @Description 过敏
 */

class AllergyBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {
    AllergyBaseRequest(String path) {
        super("https://alrg.api.weather.example/json/allergy/" + path);
    }

}

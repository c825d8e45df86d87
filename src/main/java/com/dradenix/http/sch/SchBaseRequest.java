/*
 * Package-private abstract base that appends the given path, as is with no slash added, to the sch
 * host URL before passing it to MJToEntityRequest.
 */
package com.dradenix.http.sch;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

abstract class SchBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {

    protected SchBaseRequest(String apiPart) {
        super("https://ssch.api.dradenix.com/" + apiPart);
    }
}

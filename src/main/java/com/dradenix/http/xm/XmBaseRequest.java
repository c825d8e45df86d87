/*
 * Abstract base for XM requests that passes null to the MJToEntityRequest constructor on behalf of
 * every subclass.
 */
package com.dradenix.http.xm;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.AbsBaseEntity;

public abstract class XmBaseRequest<M extends AbsBaseEntity> extends MJToEntityRequest<M> {

    protected XmBaseRequest() {
        super(null);
    }
}

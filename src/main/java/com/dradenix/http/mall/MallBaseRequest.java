/*
 * Base for the mall requests: a subclass passes a relative path, such as "json/pay/sign", which
 * becomes the full url on the mall host.
 */
package com.dradenix.http.mall;

import com.dradenix.requestcore.MJToEntityRequest;
import com.dradenix.requestcore.entity.MJBaseRespRc;

/**
 * Requests of the mall and payment service; path is appended to its host.
 */
public abstract class MallBaseRequest<M extends MJBaseRespRc> extends MJToEntityRequest<M> {
    protected MallBaseRequest(String path) {
        super("https://mall.api.example/" + path);
    }
}
